/*
 * Notification asking the device to set one attribute. It carries the device ID, the attribute
 * name and the new value as strings, and getNotifyHandler routes it to the DeviceWriteNotifier
 * singleton.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.notify.DeviceWriteNotifier;

/**
 * 云端或本地写设备属性
 */
public class DeviceWriteNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "name")
    private String name;

    /**
     * Held as a string, so any typing or parsing of the value is left to whoever reads it.
     */
    @JsonField(name = "value")
    private String value;

    /**
     * The constructor is protected, so code outside this package can create instances only through
     * subclasses or reflection.
     */
    protected DeviceWriteNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceWriteNotifier.getInstance();
    }

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DeviceWriteNotify{" + "sn=" + getSn() + ", devId=" + devId + ", name=" + name + ", value=" + value + "}";
    }
}
