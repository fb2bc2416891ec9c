/*
 * Carries one name/value argument for ControlDevice.execOperation. The setters reject an empty or
 * null name and a null value, but an empty value is accepted.
 */
package com.galdarix.uhome.control.base.device2;

import android.text.TextUtils;

/**
 * 设置设备属性参数对象
 */
public class DeviceArgument {

    /**
     * 设备设置参数的属性名
     */
    private String mName;
    /**
     * 设备设置参数的属性值
     */
    private String mValue;

    /**
     * Skips both checks, leaving name and value null until the protected setters are called.
     */
    protected DeviceArgument() {
    }

    /**
     * @param name  设备设置参数的属性名，不能为空
     * @param value 设备设置参数的属性值，不能为null
     */
    public DeviceArgument(String name, String value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return mName;
    }

    protected void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("DeviceArgument name must not be empty!");
        }
        this.mName = name;
    }

    public String getValue() {
        return mValue;
    }

    protected void setValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("DeviceArgument value must not be null!");
        }
        this.mValue = value;
    }
}
