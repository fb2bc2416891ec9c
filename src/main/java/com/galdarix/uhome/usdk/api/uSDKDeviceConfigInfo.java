/*
 * Wrapper around one DeviceConfigInfo that exposes its MAC, AP list, SSID and password. Every
 * getter and setter reads or writes that wrapped object directly, so changes also show through
 * getDeviceConfigInfo.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.config.api.DeviceConfigInfo;
import com.galdarix.uhome.config.api.WifiApInfo;

import java.util.ArrayList;

/**
 * SoftAp配网信息：设备上报的热点列表，以及要下发的热点名称和密码
 */
public class uSDKDeviceConfigInfo {

    private final DeviceConfigInfo deviceConfigInfo;

    public uSDKDeviceConfigInfo(DeviceConfigInfo deviceConfigInfo) {
        // A null argument is replaced by a new DeviceConfigInfo, so the field is never null and
        // the delegating methods need no null checks.
        this.deviceConfigInfo = deviceConfigInfo == null ? new DeviceConfigInfo() : deviceConfigInfo;
    }

    public DeviceConfigInfo getDeviceConfigInfo() {
        return deviceConfigInfo;
    }

    public String getDeviceMac() {
        return deviceConfigInfo.getMac();
    }

    public ArrayList<WifiApInfo> getApList() {
        return deviceConfigInfo.getApList();
    }

    public String getApSsid() {
        return deviceConfigInfo.getApSsid();
    }

    public void setApSsid(String apSsid) {
        deviceConfigInfo.setApSsid(apSsid);
    }

    public String getApPassword() {
        return deviceConfigInfo.getApPassword();
    }

    public void setApPassword(String apPassword) {
        deviceConfigInfo.setApPassword(apPassword);
    }
}
