/*
 * Notification of the cloud connection state as a single int, with no device ID. getNotifyHandler
 * routes it to the DeviceCloudStateNotifier singleton.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.notify.DeviceCloudStateNotifier;

/**
 * 设备与云端的连接状态
 */
public class DeviceCloudStateNotify extends BasicNotify {

    @JsonField(name = "state")
    private int state;

    protected DeviceCloudStateNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceCloudStateNotifier.getInstance();
    }

    public int getState() {
        return state;
    }

    /**
     * Prints only sn and state, because the class has no other fields.
     */
    @Override
    public String toString() {
        return "DeviceCloudStateNotify{" + "sn=" + getSn() + ", state=" + state + "}";
    }
}
