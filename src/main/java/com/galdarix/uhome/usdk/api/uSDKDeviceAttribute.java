/*
 * Device attribute built by copying the name and value of a given DeviceAttribute, which must not
 * be null. getAttrName and getAttrValue are aliases for the inherited getName and getValue.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.device2.DeviceAttribute;

/**
 * 设备属性
 */
public class uSDKDeviceAttribute extends DeviceAttribute {

    private static final long serialVersionUID = 1L;

    public uSDKDeviceAttribute(DeviceAttribute attribute) {
        super(attribute.getName(), attribute.getValue());
    }

    public String getAttrName() {
        return getName();
    }

    public String getAttrValue() {
        return getValue();
    }
}
