/*
 * JSON-mapped device address made of three string fields named by JsonField. The class exposes
 * only getters, so other code cannot change the values once the object is built.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 设备所在地址
 */
public class UacDeviceAddress {

    @JsonField(name = "province")
    private String province;

    @JsonField(name = "city")
    private String city;

    @JsonField(name = "address")
    private String address;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
