/*
 * Notification asking the device to run an operation. It carries the device ID, the operation name
 * and a list of name–value Pair arguments, and getNotifyHandler routes it to the DeviceOpNotifier
 * singleton.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.json.Pair;
import com.galdarix.uhome.smart.notify.DeviceOpNotifier;

import java.util.ArrayList;

/**
 * 云端或本地执行设备操作
 */
public class DeviceOpNotify extends BasicNotify {

    @JsonField(name = "devId")
    private String devId;

    @JsonField(name = "op")
    private String op;

    /**
     * Null when it is not set or is absent from the JSON. getArgs returns this same list, so
     * changes made through that list alter the notify.
     */
    @JsonField(name = "args")
    private ArrayList<Pair> args;

    protected DeviceOpNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return DeviceOpNotifier.getInstance();
    }

    public String getDevId() {
        return devId;
    }

    public String getOp() {
        return op;
    }

    public ArrayList<Pair> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        // ArrayList.toString prints each element through Pair.toString.
        return "DeviceOpNotify{" + "sn=" + getSn() + ", devId=" + devId + ", op=" + op + ", args=" + args + "}";
    }
}
