/*
 * Notification with business data for one device: the device ID, a type string and the data
 * string. getNotifyHandler routes it to the DeviceBusinessNotifier singleton.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.notify.DeviceBusinessNotifier;

/**
 * 云端下发的业务数据，data 为 Base64
 */
public class DeviceBusinessNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "type")
    private String type;

    /**
     * Stored exactly as received, because this class does not decode it.
     */
    @JsonField(name = "data")
    private String data;

    /**
     * The constructor is protected, so code outside this package can create instances only through
     * subclasses or reflection.
     */
    protected DeviceBusinessNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceBusinessNotifier.getInstance();
    }

    public String getDevId() {
        return devId;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DeviceBusinessNotify{" + "sn=" + getSn() + ", devId=" + devId + ", type=" + type + ", data=" + data + "}";
    }
}
