/*
 * Groups a device's mainType, deviceType and typeId strings under matching JsonField names, with
 * plain accessors and no defaults.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;

public class UacDeviceTypeInfo {

    @JsonField(name = "mainType")
    private String mainType;
    @JsonField(name = "deviceType")
    private String deviceType;
    /**
     * typeId is stored apart from the other two fields, and nothing here derives it from them.
     */
    @JsonField(name = "typeId")
    private String typeId;

    public String getMainType() {
        return mainType;
    }

    public void setMainType(String mainType) {
        this.mainType = mainType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
