/*
 * Holds one sub-device type and its id list, both fixed at construction.
 */
package com.galdarix.uhome.usdk.api;

import java.util.ArrayList;

/**
 * 子设备：类型及该类型下的子设备ID
 */
public class uSDKSubDevInfo {

    private final int type;
    private final ArrayList<Integer> ids;

    public uSDKSubDevInfo(int type, ArrayList<Integer> ids) {
        this.type = type;
        // The list is kept by reference, so changes the caller makes to it show through getIds.
        this.ids = ids;
    }

    public int getType() {
        return type;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }
}
