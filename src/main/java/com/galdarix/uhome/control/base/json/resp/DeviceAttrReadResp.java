/*
 * Response to an attribute read. It carries the value that was read, as a string, next to the sn,
 * devId and errNo inherited from BasicDeviceResp.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 读属性应答，value 为读到的属性值
 */
public class DeviceAttrReadResp extends BasicDeviceResp {

	@JsonField(name = "value")
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "DeviceAttrReadResp{" +
				"sn=" + getSn() +
				", devId=" + getDevId() +
				", errNo=" + getErrNo() +
				", value=" + value +
				'}';
	}
}
