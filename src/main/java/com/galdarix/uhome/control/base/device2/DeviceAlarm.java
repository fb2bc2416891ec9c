/*
 * Holds one alarm as a name and value, plus a timestamp taken from AppUtils when the two-argument
 * constructor runs. The no-argument constructor leaves all three fields null.
 */
package com.galdarix.uhome.control.base.device2;

import android.text.TextUtils;

import com.galdarix.uhome.account.util.AppUtils;

import java.io.Serializable;

/**
 * 设备异常代码
 */
public class DeviceAlarm implements Serializable {
    /**
     * 异常时间
     */
    private String mTimestamp;
    /**
     * 异常代码名称
     */
    private String mName;
    /**
     * 异常代码值
     */
    private String mValue;

    public DeviceAlarm() {
    }

    public DeviceAlarm(String name, String value) {
        // The name is validated first, so an empty name throws IllegalArgumentException before the
        // timestamp is read. The value is not checked and may be null.
        setName(name);
        setValue(value);
        mTimestamp = AppUtils.getTimestamp();
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public String getName() {
        return mName;
    }

    protected void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("mName is empty");
        }
        this.mName = name;
    }

    public String getValue() {
        return mValue;
    }

    protected void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        return String.format("DeviceAlarm[name=%s,value=%s,timestamp=%s]", mName, mValue, mTimestamp);
    }
}
