/*
 * Holds the reply to a bind-window request, pairing the request's sequence number with a device
 * id; it does not extend BaseSmartRsp and has no result code.
 */
package com.galdarix.uhome.smart.model;

/**
 * 绑定窗口的请求响应消息
 */
public class SmartBindWindowRsp {
	private String mDevId;

	private int mReqSn;

	public SmartBindWindowRsp(int reqSn) {
		mReqSn = reqSn;
	}

	public int getReqSn() {
		return mReqSn;
	}

	public void setReqSn(int reqSn) {
		mReqSn = reqSn;
	}

	public String getDevId() {
		return mDevId;
	}

	public void setDevId(String devId) {
		mDevId = devId;
	}

	@Override
	public String toString() {
		return "SmartBindWindowRsp{" +
				"mReqSn=" + mReqSn+
				", mDevId=" + mDevId +
				'}';
	}
}
