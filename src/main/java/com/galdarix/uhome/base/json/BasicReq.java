/*
 * Base for requests to native code. RequestExecutor stamps sn before calling buildJson, then
 * passes the resulting JSON to this request's NativeSender.
 */
package com.galdarix.uhome.base.json;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.service.NativeSender;

/**
 * 请求基类，序列化为 {"name":{"sn":..., ...}}
 */
public abstract class BasicReq {

    @JsonField(name = "sn")
    private int sn;

    /**
     * Not serialized. It must be set before execution, because RequestExecutor calls it without a
     * null check.
     */
    private NativeSender nativeSender;

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public NativeSender getNativeSender() {
        return nativeSender;
    }

    public void setNativeSender(NativeSender nativeSender) {
        this.nativeSender = nativeSender;
    }

    public abstract String buildJson();
}
