/*
 * Notification asking the device for one attribute, given as the device ID and the attribute name.
 * getNotifyHandler routes it to the DeviceReadNotifier singleton.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.notify.DeviceReadNotifier;

/**
 * 云端或本地读设备属性
 */
public class DeviceReadNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "name")
    private String name;

    /**
     * The constructor is protected, so code outside this package can create instances only through
     * subclasses or reflection.
     */
    protected DeviceReadNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceReadNotifier.getInstance();
    }

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "DeviceReadNotify{" + "sn=" + getSn() + ", devId=" + devId + ", name=" + name + "}";
    }
}
