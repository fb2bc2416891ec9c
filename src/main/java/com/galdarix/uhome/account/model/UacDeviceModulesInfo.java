/*
 * JSON-mapped identifier and type of one device module, both strings under their JsonField names
 * and exposed only through getters.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 设备模块信息
 */
public class UacDeviceModulesInfo {

    @JsonField(name = "moduleId")
    private String moduleId;

    @JsonField(name = "moduleType")
    private String moduleType;

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleType() {
        return moduleType;
    }
}
