/*
 * Carries one response's fields (a return code and info string, a user base, an access token, an
 * open id, a single family, and arrays of families, devices and failed ids) through plain getter
 * and setter pairs. Each field has a JsonField name equal to its own field name. No field has an
 * initializer, so anything never set stays null, and no accessor checks or combines values.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.account.model.uwsmodel.FamilyInfo;

public class RespModel {

    @JsonField(name = "retCode")
    private String retCode;
    @JsonField(name = "retInfo")
    private String retInfo;
    @JsonField(name = "userBase")
    private UacUserBase userBase;
    @JsonField(name = "accessToken")
    private String accessToken;
    @JsonField(name = "openId")
    private String openId;
    @JsonField(name = "familyInfo")
    private FamilyInfo familyInfo;
    @JsonField(name = "families")
    private FamilyInfo[] families;
    @JsonField(name = "devices")
    private UacDevice[] devices;
    @JsonField(name = "failedIds")
    private String[] failedIds;

    /**
     * retCode is held as a String, and nothing here converts it to a number.
     */
    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    public UacUserBase getUserBase() {
        return userBase;
    }

    public void setUserBase(UacUserBase userBase) {
        this.userBase = userBase;
    }

    public UacDevice[] getDevices() {
        return devices;
    }

    public void setDevices(UacDevice[] devices) {
        this.devices = devices;
    }

    /**
     * This getter and the other array getters return the stored array itself, not a copy, so a
     * caller that edits an element changes this model.
     */
    public String[] getFailedIds() {
        return failedIds;
    }

    public void setFailedIds(String[] failedIds) {
        this.failedIds = failedIds;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public FamilyInfo getFamilyInfo() {
        return familyInfo;
    }

    public void setFamilyInfo(FamilyInfo familyInfo) {
        this.familyInfo = familyInfo;
    }

    public FamilyInfo[] getFamilies() {
        return families;
    }

    public void setFamilies(FamilyInfo[] families) {
        this.families = families;
    }
}
