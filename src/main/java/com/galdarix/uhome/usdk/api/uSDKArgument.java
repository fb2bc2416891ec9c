/*
 * Named string argument for a device operation; DeviceArgument's constructor sets both the name
 * and the value.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.device2.DeviceArgument;

/**
 * 设备操作的参数
 */
public class uSDKArgument extends DeviceArgument {

    public uSDKArgument(String name, String value) {
        super(name, value);
    }
}
