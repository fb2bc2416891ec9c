/*
 * Holds the dev_id and reason values of one JSON message as a BasicNotify, and names the shared
 * DeviceDeleteHandler instance as its handler through the getNotifyHandler override.
 */
package com.galdarix.uhome.search.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.search.notify.DeviceDeleteHandler;

/**
 * 设备从列表中删除
 */
public class DeviceDeleteNotify extends BasicNotify {
    @JsonField(name = "dev_id")
    private String devId;

    @JsonField(name = "reason")
    private int reason;


    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }


    /**
     * Every call returns the same singleton, so all instances of this message go to one handler
     * object.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceDeleteHandler.getInstance();
    }

    @Override
    public String toString() {
        return "DeviceDeleteNotify{" +
                "devId=" + devId +
                ", reason=" + reason +
                '}';
    }
}
