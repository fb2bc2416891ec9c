/*
 * Manager-level callbacks: added or removed devices arrive as lists, bind and unbind arrive as a
 * device ID string, and cloud connection changes arrive as a uSDKCloudConnectionState.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

/**
 * 设备列表、绑定与云连接状态监听，回调在主线程
 */
public interface IuSDKDeviceManagerListener {
    void onDevicesAdd(List<uSDKDevice> devices);

    void onDevicesRemove(List<uSDKDevice> devices);

    void onDeviceBind(String deviceId);

    void onDeviceUnBind(String deviceId);

    void onCloudConnectionStateChange(uSDKCloudConnectionState state);
}
