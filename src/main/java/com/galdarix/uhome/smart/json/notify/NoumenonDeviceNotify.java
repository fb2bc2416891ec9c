/*
 * Notification about bringing a local device online or offline. It carries the device ID and an
 * int type code, and getNotifyHandler routes it to the NoumenonDeviceNotifier singleton.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.notify.NoumenonDeviceNotifier;

/**
 * 本机设备上线（0）或下线（1）请求
 */
public class NoumenonDeviceNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;

    /**
     * Values other than 0 and 1 are not checked or rejected here and pass straight through
     * getType.
     */
    @JsonField(name = "type")
    private int type;

    protected NoumenonDeviceNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return NoumenonDeviceNotifier.getInstance();
    }

    public String getDevId() {
        return devId;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NoumenonDeviceNotify{" + "sn=" + getSn() + ", devId=" + devId + ", type=" + type + "}";
    }
}
