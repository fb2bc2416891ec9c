/*
 * Five device connection states, with a lookup by name and an online test.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 设备连接状态
 */
public enum uSDKDeviceStatusConst {
    STATUS_UNCONNECT, STATUS_OFFLINE, STATUS_CONNECTING, STATUS_CONNECTED, STATUS_READY;

    /**
     * 按名称查找，未知名称返回 STATUS_UNCONNECT
     */
    public static uSDKDeviceStatusConst getInstance(String name) {
        for (uSDKDeviceStatusConst status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return STATUS_UNCONNECT;
    }

    /**
     * 已连接或就绪即为在线
     */
    public boolean isOnline() {
        // For example, STATUS_READY.isOnline() is true, while STATUS_CONNECTING, STATUS_OFFLINE
        // and STATUS_UNCONNECT all give false.
        return this == STATUS_CONNECTED || this == STATUS_READY;
    }
}
