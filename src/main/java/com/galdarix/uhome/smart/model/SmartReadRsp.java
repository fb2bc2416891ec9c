/*
 * Response to a device read, adding a single string value, null until setValue, to the base
 * sequence number and result.
 */
package com.galdarix.uhome.smart.model;

/**
 * 设备数据读取操作的响应
 */
public class SmartReadRsp extends BaseSmartRsp {
	private String mValue;
	
	public SmartReadRsp(int reqSn) {
		super(reqSn);
	}
	
	public String getValue() {
		return mValue;
	}
	
	public void setValue(String value) {
		mValue = value;
	}

	@Override
	public String toString() {
		return "SmartReadRsp{" +
				"mValue='" + mValue + '}';
	}
}
