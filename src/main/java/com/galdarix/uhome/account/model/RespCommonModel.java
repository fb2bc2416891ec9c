/*
 * Reply envelope mapped from the JSON fields retCode and retInfo. IAccountListener passes this
 * type to its failure and HTTP-error callbacks, while success callbacks receive the listener's own
 * type.
 */
package com.galdarix.uhome.account.model;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 通用应答：retCode 为 "00000" 表示成功
 */
public class RespCommonModel {

    @JsonField(name = "retCode")
    private String retCode;

    @JsonField(name = "retInfo")
    private String retInfo;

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
}
