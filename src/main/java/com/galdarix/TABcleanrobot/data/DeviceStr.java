/*
 * Wraps the device array so the bind request body has a top-level devices key.
 */
package com.galdarix.TABcleanrobot.data;

/**
 * 绑定请求：设备列表
 */
public class DeviceStr {

    private Device[] devices;

    public Device[] getDevices() {
        return devices;
    }

    public void setDevices(Device[] devices) {
        this.devices = devices;
    }
}
