/*
 * Holds the device ID and sub-device list shared by device notifications, filled through their
 * JsonField names. Subclasses extend it with their own payload and supply the handler that
 * processes the notification.
 */
package com.galdarix.uhome.control.base.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.control.base.json.SubDev;

import java.util.ArrayList;

public abstract class BasicDeviceNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;              // 设备 ID，不可为空

    @JsonField(name = "subDev")
    private ArrayList<SubDev> subDev;  // 子设备节点
    
    protected BasicDeviceNotify() {
    	
    }
    
    public String getDevId() {
        return devId;
    }

    /**
     * Throws IllegalArgumentException on null or empty input, so an ID set through here is
     * non-empty; a devId left unset stays null.
     */
    public void setDevId(String devId) {
        if (TextUtils.isEmpty(devId)) {
            throw new IllegalArgumentException("devId should not be null");
        }
        this.devId = devId;
    }

	/**
	 * Unlike BasicDeviceReq, no null check is made here, so getSubDev can return null and callers
	 * must allow for it.
	 */
	public void setSubDev(ArrayList<SubDev> subDev) {
		this.subDev = subDev;
	}

	public ArrayList<SubDev> getSubDev() {
		return subDev;
	}
	
}
