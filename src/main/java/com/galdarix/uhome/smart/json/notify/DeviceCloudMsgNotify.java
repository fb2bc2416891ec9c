/*
 * Notification with the outcome of a cloud message subscription for one device, given as the
 * device ID and an int error code. getNotifyHandler gives it to the DeviceCloudMsgNotifier
 * singleton.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.notify.DeviceCloudMsgNotifier;

/**
 * 订阅云端消息的结果
 */
public class DeviceCloudMsgNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;

    /**
     * A plain int, because this class does not define which values mean success.
     */
    @JsonField(name = "err")
    private int err;

    protected DeviceCloudMsgNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceCloudMsgNotifier.getInstance();
    }

    public String getDevId() {
        return devId;
    }

    public int getErr() {
        return err;
    }

    @Override
    public String toString() {
        return "DeviceCloudMsgNotify{" + "sn=" + getSn() + ", devId=" + devId + ", err=" + err + "}";
    }
}
