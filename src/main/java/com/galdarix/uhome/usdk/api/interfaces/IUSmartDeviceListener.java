/*
 * Callbacks for requests made to the phone while it acts as a device. Read, write and operation
 * return their response objects directly. Business data, bind window and cloud message events
 * return nothing.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.UBaseSmartRsp;
import com.galdarix.uhome.usdk.api.USmartDevicePair;
import com.galdarix.uhome.usdk.api.USmartOpRsp;
import com.galdarix.uhome.usdk.api.USmartReadRsp;

import java.util.ArrayList;

/**
 * 手机作为设备时收到的请求：读、写、操作需同步返回应答，应答带上请求的 sn
 */
public interface IUSmartDeviceListener {
    USmartReadRsp onDeviceReadCallback(String deviceId, int sn, String name);

    UBaseSmartRsp onDeviceWriteCallback(String deviceId, int sn, String name, String value);

    USmartOpRsp onDeviceOpCallback(String deviceId, int sn, String operation, ArrayList<USmartDevicePair> pairs);

    /**
     * The data arrives here as raw bytes, not as a string.
     */
    void onBusinessDown(String deviceId, String type, byte[] data);

    void onBindWindow(String deviceId, String data, int sn);

    void onCloudMsg(String deviceId, int code, int sn);
}
