/*
 * Response to a device operation, adding a list of key/value pairs to the base sequence number and
 * result; the list stays null until setPairList is called.
 */
package com.galdarix.uhome.smart.model;

import java.util.ArrayList;

/**
 * 设备操作的响应消息
 */
public class SmartOpRsp extends BaseSmartRsp {
	private ArrayList<KeyValue> mPairList;
	
	public SmartOpRsp(int reqSn) {
		super(reqSn);
	}
	
	public ArrayList<KeyValue> getPairList() {
		return mPairList;
	}
	
	public void setPairList(ArrayList<KeyValue> pairList) {
		mPairList = pairList;
	}
	
	@Override
	public String toString() {
		return "SmartOpRsp{" +
				"mPairList=" + mPairList +
				'}';
	}
}
