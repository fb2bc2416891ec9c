/*
 * JSON node that groups sub-devices by type. It holds an int type code and the list of integer
 * sub-device IDs under it, read from the keys "type" and "ids".
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonField;

import java.util.ArrayList;

/**
 * 子设备节点：子设备类型及该类型下的子设备ID
 */
public class SubDev {

    @JsonField(name = "type")
    private int type;

    /**
     * Stays null until it is set or filled from JSON, because no empty list is created here.
     */
    @JsonField(name = "ids")
    private ArrayList<Integer> ids;

    public SubDev() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        return "SubDev{type=" + type + ", ids=" + ids + '}';
    }
}
