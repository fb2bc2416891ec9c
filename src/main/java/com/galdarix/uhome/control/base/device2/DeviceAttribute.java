/*
 * One device attribute as a validated name/value pair, held in ControlDevice's attribute map.
 * Unlike DeviceArgument, its setters are public, so the same checks apply to every later change.
 */
package com.galdarix.uhome.control.base.device2;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 设备单个属性对象
 */
public class DeviceAttribute implements Serializable {

    /**
     * 设备属性
     */
    private String mName;
    /**
     * 设备属性值
     */
    private String mValue;

    /**
     * Skips validation; name and value stay null.
     */
    protected DeviceAttribute() {
    }

    /**
     * @param name  设备属性，不允许为空
     * @param value 设备属性值，不允许为null
     */
    public DeviceAttribute(String name, String value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("DeviceAttribute name must not be empty!");
        }
        this.mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("DeviceAttribute value must not be null!");
        }
        this.mValue = value;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass prints its own name, for example
        // DeviceAttribute{attrName=mode,attrValue=1}.
        return String.format("%s{attrName=%s,attrValue=%s}", getClass().getSimpleName(), mName, mValue);
    }
}
