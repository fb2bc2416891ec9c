/*
 * JSON-mapped short user record holding an id and a name under userId and userName, exposed only
 * through getters.
 */
package com.galdarix.uhome.account.model.uwsmodel;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 用户简要信息
 */
public class UserBriefInfo {

    @JsonField(name = "userId")
    private String userId;

    @JsonField(name = "userName")
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
