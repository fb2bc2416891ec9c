package com.galdarix.uhome.base.json;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.notify.NotifyHandler;

/**
 * 通知基类，from 为上报通知的底层模块ID
 */
public abstract class BasicNotify {

    @JsonField(name = "sn")
    private int sn;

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
