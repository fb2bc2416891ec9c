/*
 * Receives the cloud state as an int, and device add and remove events as device IDs.
 */
package com.galdarix.uhome.usdk.api.interfaces;

/**
 * 手机作为设备时的服务事件：云端连接状态、设备添加与删除
 */
public interface IUSmartDeviceManagerListener {
    void onCloudState(int state);

    void onDeviceAdd(String deviceId);

    void onDeviceRemove(String deviceId);
}
