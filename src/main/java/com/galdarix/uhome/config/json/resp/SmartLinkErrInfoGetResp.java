/*
 * Carries the SmartLink error number read from the JSON key smartlinkErrNo, alongside the serial
 * and error number inherited from BasicResp; toString prints all three.
 */
package com.galdarix.uhome.config.json.resp;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.base.json.BasicResp;

public class SmartLinkErrInfoGetResp extends BasicResp {
	
	@JsonKey(name = "smartlinkErrNo")
	private int smartlinkErrNo;
	
	public int getSmartlinkErrNo() {
		return smartlinkErrNo;
	}

	public void setSmartlinkErrNo(int smartlinkErrNo) {
		this.smartlinkErrNo = smartlinkErrNo;
	}

	public SmartLinkErrInfoGetResp() {
		super();
	}

	@Override
	public String toString() {
		return "SmartLinkErrInfoGetResp{" +
				"sn=" + getSn() + 
				", errNo=" + getErrNo() + 
				", smartlinkErrNo=" + smartlinkErrNo +
				"}";
	}

}
