/*
 * JSON-mapped brand and model strings of a device, named by JsonField and exposed only through
 * getters.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 设备附加属性
 */
public class UacDeviceAttribute {

    @JsonField(name = "brand")
    private String brand;

    @JsonField(name = "model")
    private String model;

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }
}
