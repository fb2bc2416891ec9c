/*
 * JSON-mapped device coordinates. Longitude and latitude are kept as strings, so callers must
 * parse them before doing any arithmetic.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 设备位置
 */
public class UacDeviceLocation {

    @JsonField(name = "longitude")
    private String longitude;

    @JsonField(name = "latitude")
    private String latitude;

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
