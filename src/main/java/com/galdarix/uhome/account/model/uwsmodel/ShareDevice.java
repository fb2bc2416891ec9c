/*
 * Describes one shared device: its brief info and name, the user who shared it, the id of the
 * family it belongs to, a list of owners, and its permission. Each field is bound to a JsonField
 * name equal to the field name. Values pass through the accessors unchanged and start as null.
 */
package com.galdarix.uhome.account.model.uwsmodel;

import com.galdarix.library.json.annotation.JsonField;

public class ShareDevice {
    @JsonField(name = "devInfo")
    private DeviceBriefInfo devInfo;  //设备信息
    @JsonField(name = "devName")
    private String devName;//设备名称
    @JsonField(name = "devShareUser")
    private UserBriefInfo devShareUser;  //设备分享人信息
    @JsonField(name = "devFamilyId")
    private String devFamilyId;          //设备所属家庭ID
    /**
     * devOwner is an array while devShareUser is a single object, so several owners can sit beside
     * one sharer.
     */
    @JsonField(name = "devOwner")
    private UserBriefInfo[] devOwner;    //设备拥有者列表
    @JsonField(name = "permission")
    private Permission permission;          //设备权限

    public DeviceBriefInfo getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(DeviceBriefInfo devInfo) {
        this.devInfo = devInfo;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public UserBriefInfo getDevShareUser() {
        return devShareUser;
    }

    public void setDevShareUser(UserBriefInfo devShareUser) {
        this.devShareUser = devShareUser;
    }

    public String getDevFamilyId() {
        return devFamilyId;
    }

    public void setDevFamilyId(String devFamilyId) {
        this.devFamilyId = devFamilyId;
    }

    /**
     * Returns the stored array, not a copy, so edits to its elements change this object.
     */
    public UserBriefInfo[] getDevOwner() {
        return devOwner;
    }

    public void setDevOwner(UserBriefInfo[] devOwner) {
        this.devOwner = devOwner;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }
}
