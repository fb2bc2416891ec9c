/*
 * Combined internal event interface. It covers device status, attribute, alarm and sub-device
 * changes, device list changes, bind and unbind, session exceptions, business messages, cloud
 * state and shutdown.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK内部事件，由 ListenerDispatcher 分发给各接收方
 */
public interface IuSDKEventListener {
    void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst newStatus, int code);

    void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);

    void onDevicesAdd(List<uSDKDevice> devices);

    void onDevicesRemove(List<uSDKDevice> devices);

    /**
     * Takes a list of devices, whereas IuSDKDeviceListener.onDeviceBaseInfoChange takes a single
     * device.
     */
    void onDeviceBaseInfoChange(List<uSDKDevice> devices);

    /**
     * Bind and unbind carry two strings here, a message and an extra, unlike the single deviceId
     * that IuSDKDeviceManagerListener receives.
     */
    void onDeviceBind(String message, String extra);

    void onDeviceUnBind(String message, String extra);

    void onSessionException(String message);

    void onBusinessMessage(String businessMessage);

    void onCloudConnectionStateChange(uSDKCloudConnectionState state);

    void onDestroy();
}
