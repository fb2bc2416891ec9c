/*
 * Notification with the result of fetching a device's local key: the device ID, the key string, an
 * int length and an int error code. getNotifyHandler routes it to DeviceLocalKeyNotifier, whose
 * name differs from this class's name.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.notify.DeviceLocalKeyNotifier;

/**
 * 获取本地密钥的结果
 */
public class DeviceGetLocalKeyNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "key")
    private String key;

    /**
     * Read separately from key, and nothing here checks it against the key's length.
     */
    @JsonField(name = "len")
    private int len;

    @JsonField(name = "err")
    private int err;

    /**
     * The constructor is protected, so code outside this package can create instances only through
     * subclasses or reflection.
     */
    protected DeviceGetLocalKeyNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceLocalKeyNotifier.getInstance();
    }

    public String getDevId() {
        return devId;
    }

    public String getKey() {
        return key;
    }

    public int getLen() {
        return len;
    }

    public int getErr() {
        return err;
    }

    @Override
    public String toString() {
        return "DeviceGetLocalKeyNotify{" + "sn=" + getSn() + ", devId=" + devId + ", key=" + key + ", len=" + len + ", err=" + err + "}";
    }
}
