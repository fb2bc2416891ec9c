/*
 * Holds the target device ID and sub-device list shared by device requests. Subclasses add their
 * own payload and implement buildJson.
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicReq;
import com.galdarix.uhome.control.base.json.SubDev;

import java.util.ArrayList;

public abstract class BasicDeviceReq extends BasicReq {

    @JsonField(name = "devId")
    private String devId;              // 要操作的设备 ID，不可为空

    @JsonField(name = "subDev")
    private ArrayList<SubDev> subDev;  // 子设备节点
    
    protected BasicDeviceReq() {
    	
    }


    public String getDevId() {
        return devId;
    }

    /**
     * Null or empty input throws IllegalArgumentException, so devId stays valid once it has been
     * set.
     */
    public void setDevId(String devId) {
        if (TextUtils.isEmpty(devId)) {
            throw new IllegalArgumentException("BasicDeviceReq devId is empty");
        }
        this.devId = devId;
    }

	/**
	 * Only null throws; an empty list is accepted. A subDev left unset stays null, so getSubDev
	 * can still return null.
	 */
	public void setSubDev(ArrayList<SubDev> subDev) {
		if (null == subDev) {
			throw new IllegalArgumentException("BasicDeviceReq subDev is null");
		}
		this.subDev = subDev;
	}
	public ArrayList<SubDev> getSubDev() {
	    	return subDev;
	}

}
