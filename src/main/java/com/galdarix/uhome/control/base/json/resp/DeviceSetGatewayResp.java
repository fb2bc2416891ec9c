/*
 * Response to a set-gateway request. Its toString prints only sn, devId and errNo, leaving out
 * subDev and reason.
 */
package com.galdarix.uhome.control.base.json.resp;

public class DeviceSetGatewayResp extends BasicDeviceResp {

	@Override
	public String toString() {
		return "DeviceSetGatewayResp{" +
				"sn=" + getSn() +
				", devId=" + getDevId() +
				", errNo=" + getErrNo() +
				'}';
	}
}
