/*
 * Notification with the outcome of a bind window for one device: the device ID and an int error
 * code, tied to the inherited sn. getNotifyHandler hands this type to the DeviceBindWindowNotifier
 * singleton.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.notify.DeviceBindWindowNotifier;

/**
 * 绑定窗口的结果
 */
public class DeviceBindWindowNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "err")
    private int err;

    /**
     * The constructor is protected, so code outside this package can create instances only through
     * subclasses or reflection.
     */
    protected DeviceBindWindowNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceBindWindowNotifier.getInstance();
    }

    public String getDevId() {
        return devId;
    }

    public int getErr() {
        return err;
    }

    @Override
    public String toString() {
        return "DeviceBindWindowNotify{" + "sn=" + getSn() + ", devId=" + devId + ", err=" + err + "}";
    }
}
