/*
 * Wraps a map of device attributes in a Serializable object so it can be put into an Intent extra.
 */
package com.galdarix.TABcleanrobot.data;

import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 可放入 Intent 的设备属性表
 */
public class SerMap implements Serializable {

    /**
     * HashMap is Serializable, so the map travels with the wrapper, provided its
     * uSDKDeviceAttribute values can be serialised too.
     */
    private HashMap<String, uSDKDeviceAttribute> map;

    public HashMap<String, uSDKDeviceAttribute> getMap() {
        return map;
    }

    public void setMap(HashMap<String, uSDKDeviceAttribute> map) {
        this.map = map;
    }
}
