/*
 * Plain holder pairing a ResultCode with a device id string.
 */
package com.galdarix.uhome.control.base.info;

import com.galdarix.uhome.base.api.ResultCode;

/**
 * 设备信息
 */
public class DeviceHandle {

    public ResultCode device;
    public String devId;
}
