/*
 * Minimal JSON-mapped device reference that holds only the device id, readable and writable
 * through its accessor pair.
 */
package com.galdarix.uhome.account.model.uwsmodel;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 设备简要信息
 */
public class DeviceBriefInfo {

    @JsonField(name = "deviceId")
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
