/*
 * JSON-mapped basic user profile holding id, login name, nickname, mobile and email. Each is a
 * string under its JsonField name, and all are exposed only through getters, so instances are
 * read-only to other code.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 用户基本信息
 */
public class UacUserBase {

    @JsonField(name = "userId")
    private String userId;

    @JsonField(name = "loginName")
    private String loginName;

    @JsonField(name = "nickName")
    private String nickName;

    @JsonField(name = "mobile")
    private String mobile;

    @JsonField(name = "email")
    private String email;

    public String getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }
}
