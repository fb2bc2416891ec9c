/*
 * Base reply from native code. sn matches the reply to a waiting request. This class is also built
 * directly when no specific reply class is registered, or when a failure reply cannot be built as
 * the registered type.
 */
package com.galdarix.uhome.base.json;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 应答基类，errNo 为 0 表示成功
 */
public class BasicResp {

    @JsonField(name = "sn")
    private int sn;

    @JsonField(name = "errNo")
    private int errNo;

    public BasicResp() {
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{sn=" + sn + ", errNo=" + errNo + "}";
    }
}
