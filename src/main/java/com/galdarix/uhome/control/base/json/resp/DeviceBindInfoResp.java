/*
 * Response to a bind-info request. It carries the device's bind information as one string next to
 * the sn, devId and errNo inherited from BasicDeviceResp.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 绑定信息应答，info 为设备返回的绑定信息
 */
public class DeviceBindInfoResp extends BasicDeviceResp {

	@JsonField(name = "info")
	private String info;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public String toString() {
		return "DeviceBindInfoResp{" +
				"sn=" + getSn() +
				", devId=" + getDevId() +
				", errNo=" + getErrNo() +
				", info=" + info +
				'}';
	}
}
