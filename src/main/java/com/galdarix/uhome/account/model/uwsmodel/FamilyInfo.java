/*
 * JSON-mapped family id and name. Only the name has a setter, so other code can rename a family
 * object but cannot change its id.
 */
package com.galdarix.uhome.account.model.uwsmodel;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 家庭信息
 */
public class FamilyInfo {

    @JsonField(name = "familyId")
    private String familyId;

    @JsonField(name = "familyName")
    private String familyName;

    public String getFamilyId() {
        return familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
}
