/*
 * Extends UacDevice with a settable key string, mapped from the JSON field "key", for key-based
 * device binding.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 带设备密钥的绑定设备
 */
public class UacDeviceSafe extends UacDevice {

    @JsonField(name = "key")
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
