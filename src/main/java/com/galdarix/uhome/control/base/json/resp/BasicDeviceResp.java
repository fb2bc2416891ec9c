/*
 * JSON response for device requests. To the inherited response fields it adds a device id, an
 * optional list of sub-devices and an integer reason, each bound to the JSON key given in its
 * JsonField annotation. The subclasses in this package add no fields and differ only in what their
 * toString prints.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicResp;
import com.galdarix.uhome.control.base.json.SubDev;

import java.util.ArrayList;

public class BasicDeviceResp extends BasicResp {

	@JsonField(name = "devId")
	private String devId;

	/**
	 * Starts as null rather than empty, so callers of getSubDev must handle null when the response
	 * carried no sub-devices.
	 */
	@JsonField(name = "subDev")
	private ArrayList<SubDev> subDev = null;
	
	@JsonField(name = "reason")
	private int reason;

	public BasicDeviceResp() {
		super();
	}

	/**
	 * Sets only the device id; reason keeps its default of 0 until a setter or deserialization
	 * fills it.
	 */
	public BasicDeviceResp(String id) {
		this.devId = id;
		this.subDev = null;
	}

	/**
	 * @return devId
	 */
	public String getDevId() {
		return devId;
	}

	/**
	 * @param devId 要设置的 devId
	 */
	public void setDevId(String devId) {
		this.devId = devId;
	}


	/**
	 * @return reason
	 */
	public int getReason() {
		return reason;
	}

	/**
	 * @param reason 要设置的 reason
	 */
	public void setReason(int reason) {
		this.reason = reason;
	}
	/**
	 * @return subDev
	 */
	public ArrayList<SubDev> getSubDev() {
		return subDev;
	}

	/**
	 * @param subDev 要设置的 subDev
	 */
	public void setSubDev(ArrayList<SubDev> subDev) {
		this.subDev = subDev;
	}

	@Override
	public String toString() {
		return "BasicDeviceResp{" +
				"devId=" + devId +
				", subDev=" + subDev +
				", reason=" + reason +
				'}';
	}
}
