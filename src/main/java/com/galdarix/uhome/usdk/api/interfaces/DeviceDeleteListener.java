/*
 * Callback that receives the ID of a device that has been deleted.
 */
package com.galdarix.uhome.usdk.api.interfaces;

/**
 * 设备删除监听
 */
public interface DeviceDeleteListener {
    void onDeviceDeleted(String deviceId);
}
