/*
 * A single request body shared by the login, sign-up, password, profile, device and schedule
 * calls. Each caller sets only the fields its endpoint needs, and Gson's default leaves the null
 * ones out of the JSON. Field names are the JSON keys as written, underscores included.
 */
package com.galdarix.TABcleanrobot.data;

/**
 * 请求体：各接口只设置自己用到的字段，未设置的字段不输出
 */
public class UserBase {

    /**
     * loginId and mobile are separate keys; which one an endpoint expects depends on the call.
     */
    private String loginId;
    private String mobile;
    private String password;
    private String uvc;
    private String sdTokenSign;
    /**
     * Password changes can use either newPwd or the old_password/new_password pair; the snake_case
     * names go out unchanged.
     */
    private String newPwd;
    private String old_password;
    private String new_password;
    private String aliasName;
    private String userId;
    private String mac;
    /**
     * A string, so the status value is sent as JSON text, not a number.
     */
    private String optStatus;
    private String execTime;
    private String taskId;
    private String typeId;
    private String phoneType;
    private String account;
    /**
     * Boxed like Task's fields, so schedule data left unset is omitted instead of sent as 0 or an
     * empty array.
     */
    private Integer[] execWeek;
    private Integer cleanMode;

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUvc() {
        return uvc;
    }

    public void setUvc(String uvc) {
        this.uvc = uvc;
    }

    public String getSdTokenSign() {
        return sdTokenSign;
    }

    public void setSdTokenSign(String sdTokenSign) {
        this.sdTokenSign = sdTokenSign;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

    public String getOld_password() {
        return old_password;
    }

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }

    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOptStatus() {
        return optStatus;
    }

    public void setOptStatus(String optStatus) {
        this.optStatus = optStatus;
    }

    public String getExecTime() {
        return execTime;
    }

    public void setExecTime(String execTime) {
        this.execTime = execTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Integer[] getExecWeek() {
        return execWeek;
    }

    public void setExecWeek(Integer[] execWeek) {
        this.execWeek = execWeek;
    }

    public Integer getCleanMode() {
        return cleanMode;
    }

    public void setCleanMode(Integer cleanMode) {
        this.cleanMode = cleanMode;
    }
}
