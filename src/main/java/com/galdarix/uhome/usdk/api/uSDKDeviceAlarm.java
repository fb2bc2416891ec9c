/*
 * Device alarm built by copying the name and value of a DeviceAlarm, which must not be null.
 * getAlarmValue only returns getValue.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.device2.DeviceAlarm;

/**
 * 设备告警
 */
public class uSDKDeviceAlarm extends DeviceAlarm {

    private static final long serialVersionUID = 1L;

    public uSDKDeviceAlarm(DeviceAlarm alarm) {
        super(alarm.getName(), alarm.getValue());
    }

    public String getAlarmValue() {
        return getValue();
    }
}
