/*
 * Base for notifications parsed from native JSON. Subclasses supply a NotifyHandler, and dispatch
 * hands the notification to it synchronously on the caller's thread.
 */
package com.galdarix.uhome.base.json;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.notify.NotifyHandler;

/**
 * 通知基类，from 为通知的来源：JSON 中带 from 时取其值，否则为上报通知的底层模块ID
 */
public abstract class BasicNotify {

    @JsonField(name = "sn")
    private int sn;

    /**
     * Zero is treated as unset, so JSON that explicitly sends from 0 is also overwritten by
     * NativeReceiver.
     */
    @JsonField(name = "from")
    private int from;

    protected BasicNotify() {
    }

    protected abstract NotifyHandler getNotifyHandler();

    /**
     * 交给本通知的处理器
     */
    public void dispatch() {
        getNotifyHandler().onNotify(this);
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
