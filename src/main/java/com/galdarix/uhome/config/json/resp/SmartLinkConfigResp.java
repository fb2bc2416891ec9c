/*
 * Response to a SmartLink configuration request. It adds the configured device's ID to the sn and
 * errNo it inherits from BasicResp, and toString prints all three.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.base.json.BasicResp;

/**
 * SmartLink配网应答，devId 为配网成功的设备ID
 */
public class SmartLinkConfigResp extends BasicResp {

	@JsonKey(name = "devId")
	private String devId;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	@Override
	public String toString() {
		return "SmartLinkConfigResp{sn=" + getSn() + ", errNo=" + getErrNo() + ", devId=" + devId + "}";
	}
}
