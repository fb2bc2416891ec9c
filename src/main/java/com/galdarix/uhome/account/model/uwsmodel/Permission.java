/*
 * JSON-mapped device permission that pairs an authType string with a nested AuthInfo object stored
 * under "auth". Both fields are readable and writable.
 */
package com.galdarix.uhome.account.model.uwsmodel;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 设备权限
 */
public class Permission {

    @JsonField(name = "authType")
    private String authType;

    @JsonField(name = "auth")
    private AuthInfo auth;

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public AuthInfo getAuth() {
        return auth;
    }

    public void setAuth(AuthInfo auth) {
        this.auth = auth;
    }
}
