/*
 * Response to an attribute write. It adds no fields, and its toString also prints the inherited sn
 * and errNo beside the device fields.
 */
package com.galdarix.uhome.control.base.json.resp;

public class DeviceAttrWriteResp extends BasicDeviceResp {

	@Override
	public String toString() {
		return "DeviceAttrWriteResp{" +
				"sn=" + getSn() +
				", devId=" + getDevId() +
				", errNo=" + getErrNo() +
				", subDev=" + getSubDev() +
				", reason=" + getReason() +
				'}';
	}
}
