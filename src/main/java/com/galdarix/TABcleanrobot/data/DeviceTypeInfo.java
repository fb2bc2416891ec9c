/*
 * The type object nested in Device; it holds only the type id.
 */
package com.galdarix.TABcleanrobot.data;

/**
 * 设备类型
 */
public class DeviceTypeInfo {

    private String typeId;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
