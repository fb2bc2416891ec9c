/*
 * Base response to a numbered request: the sequence number is fixed at construction, while the
 * result code starts at 0 and is set later through setResult.
 */
package com.galdarix.uhome.smart.model;

/**
 * 请求的响应对象基类
 */
public class BaseSmartRsp {
	private int mReqSn;
	private int mResult;
	
	public BaseSmartRsp(int reqSn) {
		mReqSn = reqSn;
	}
	
	public int getReqSn() {
		return mReqSn;
	}
	
	public int getResult() {
		return mResult;
	}
	
	public void setResult(int result) {
		mResult = result;
	}
	
	@Override
	public String toString() {
		return "BaseSmartRsp{" +
				", mReqSn=" + mReqSn +
				", mResult=" + mResult +
				'}';
	}
}
