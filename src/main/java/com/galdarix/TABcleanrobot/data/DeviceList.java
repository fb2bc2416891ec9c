/*
 * One row of the device list, holding the device's display name, its id and a numeric connection
 * status.
 */
package com.galdarix.TABcleanrobot.data;

/**
 * 设备列表中的一行：名称、设备ID、连接状态（1 连接中，2 已连接，3 离线，4 就绪，5 未连接）
 */
public class DeviceList {

    private String name;
    private String deviceId;
    /**
     * An int, so a row that never had a status set reads 0, which lies outside the listed codes.
     */
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
