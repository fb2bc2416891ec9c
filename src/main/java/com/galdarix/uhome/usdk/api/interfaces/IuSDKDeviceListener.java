/*
 * Per-device event callbacks, each naming the uSDKDevice it concerns. They cover online status
 * changes with an int code, attribute and alarm lists, base info changes and sub-device list
 * changes.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备事件监听，回调在主线程
 */
public interface IuSDKDeviceListener {
    void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int code);

    void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void onDeviceBaseInfoChange(uSDKDevice device);

    /**
     * Takes an ArrayList, unlike the List parameters of the other methods.
     */
    void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);
}
