/*
 * Carries a device's online state, error code and sub-devices from a notification and routes it to
 * the StateNotifyHandler singleton. It extends BasicNotify directly, so it declares its own devId
 * and subDev with the same checks as BasicDeviceNotify. setState normalises the raw state before
 * storing it, so getState returns the stored form rather than the received one.
 */
package com.galdarix.uhome.control.base.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.control.base.notify.StateNotifyHandler;
import com.galdarix.uhome.control.base.json.ProtocolConst;
import com.galdarix.uhome.control.base.json.SubDev;

import java.util.ArrayList;

public class DeviceStateNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;     // 设备 ID，不可为空

    @JsonField(name = "state")
    private String state; // 设备状态，保存时加 STATUS_ 前缀，CONNECT_FAILED 记为 OFFLINE

    @JsonField(name = "errNo")
    private int errNo;    // 错误码

    @JsonField(name = "subDev")
    private ArrayList<SubDev> subDev;  // 子设备节点

    protected DeviceStateNotify() {
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
    	if (TextUtils.isEmpty(devId)) {
    		throw new IllegalArgumentException("devId should not be null");
    	}
        this.devId = devId;
    }

    public String getState() {
        return state;
    }

    /**
     * Input must be non-empty and match ProtocolConst.ONLINE_STATE_PATTERN as a whole, since
     * String.matches anchors both ends; otherwise it throws and the old state is kept.
     * "CONNECT_FAILED" is stored as "STATUS_OFFLINE", and any other accepted value X becomes
     * "STATUS_X".
     */
    public void setState(String onlineState) {
    	if (TextUtils.isEmpty(onlineState) || !onlineState.matches(ProtocolConst.ONLINE_STATE_PATTERN)) {
    		throw new IllegalArgumentException("Invalid device onlineState:" + onlineState);
    	}
		// The mapping runs before the prefix is added, which yields STATUS_OFFLINE rather than
		// STATUS_CONNECT_FAILED.
		state = onlineState.equals("CONNECT_FAILED") ? "OFFLINE" : onlineState;
		state = "STATUS_" + state;
    }

    public int getErrNo() {
        return errNo;
    }

    /**
     * Not range-checked; stays 0 when never set.
     */
    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

	public void setSubDev(ArrayList<SubDev> subDev) {
		this.subDev = subDev;
    }
    public ArrayList<SubDev> getSubDev() {
        return subDev;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return StateNotifyHandler.getInstance();
    }

    @Override
    public String toString() {
        // subDev is left out of this string.
        return "DeviceStateNotify{" + "devId=" + devId + ", state=" + state + ", errNo=" + errNo + '}';
    }
}
