/*
 * Serializable record of a device's ID, uplusId and online flag. getDeviceMac returns the same
 * field as getDeviceId.
 */
package com.galdarix.uhome.usdk.api;

import java.io.Serializable;

/**
 * 设备基本信息：设备ID（即MAC）、uplusId、是否在线
 */
public class uSDKDeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String uplusId;
    /**
     * Set only by the three-argument constructor. No setter exists, and the no-argument
     * constructor leaves it false.
     */
    private boolean online;

    public uSDKDeviceInfo() {
    }

    public uSDKDeviceInfo(String deviceId, String uplusId, boolean online) {
        this.deviceId = deviceId;
        this.uplusId = uplusId;
        this.online = online;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设备MAC，与设备ID相同
     */
    public String getDeviceMac() {
        return deviceId;
    }

    public String getUplusId() {
        return uplusId;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * The protected setters let subclasses and this package change the ID and uplusId after
     * construction, while online keeps its constructed value.
     */
    protected void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    protected void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    @Override
    public String toString() {
        return "uSDKDeviceInfo{deviceId=" + deviceId + ", uplusId=" + uplusId + ", online=" + online + "}";
    }
}
