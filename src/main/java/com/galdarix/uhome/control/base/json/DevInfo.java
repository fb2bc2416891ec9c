/*
 * JSON-mapped device record holding a device id, an online state and an end-user id. The
 * three-argument constructor goes through the setters, so a record built by hand passes the same
 * checks. The no-argument constructor leaves all three fields null.
 */
package com.galdarix.uhome.control.base.json;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonField;

public class DevInfo {
    /**
     * 设备唯一标识
     */
    @JsonField(name = "devId")
    private String devId;
    /**
     * 设备当前在线状态
     */
    @JsonField(name = "state")
    private String state;

    /**
     * 终端用户ID
     */
    @JsonField(name = "uplusId")
    private String uplusId;

    public DevInfo(){}
    /**
     * Setters run in this order, so a bad devId throws before uplusId or state is checked.
     */
    public DevInfo(String devId,String uplusId,String state){
        setDevId(devId);
        setUplusId(uplusId);
        setState(state);
    }


    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        // String.matches needs the whole string to match DEV_INFO_STATE_PATTERN, so only OFFLINE
        // or ONLINE pass. For example, "ONLINE" is stored, while "online" or null throws
        // IllegalArgumentException.
        if (TextUtils.isEmpty(state) || (!state.matches(ProtocolConst.DEV_INFO_STATE_PATTERN))) {
            throw new IllegalArgumentException("Invalid device state:" + state);
        }
        this.state = state;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        // TextUtils.isEmpty is true for both null and "", and either one throws.
        if (TextUtils.isEmpty(devId)) {
            throw new IllegalArgumentException("devId is nut null");
        }
        this.devId = devId;
    }

    public String getUplusId() {
        return this.uplusId;
    }

    public void setUplusId(String uplusId) {
        // Same rule as devId: null or an empty id is rejected with IllegalArgumentException.
        if (TextUtils.isEmpty(uplusId)) {
            throw new IllegalArgumentException("uplusid should not be null");
        }
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        return "Device{" +
                "devId=" + devId +
                ", uplusId=" + uplusId +
                ", state=" + state +
                '}';
    }
}
