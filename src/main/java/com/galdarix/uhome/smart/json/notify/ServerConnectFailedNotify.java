/*
 * Notification carrying only an int count of failed connection attempts. getNotifyHandler routes
 * it to the ServerConnectFailedNotifier singleton.
 */
package com.galdarix.uhome.smart.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.notify.NotifyHandler;
import com.galdarix.uhome.smart.notify.ServerConnectFailedNotifier;

/**
 * 连接网关服务失败，cnt 为失败次数
 */
public class ServerConnectFailedNotify extends BasicNotify {

    @JsonField(name = "cnt")
    private int cnt;

    /**
     * The constructor is protected, so code outside this package can create instances only through
     * subclasses or reflection.
     */
    protected ServerConnectFailedNotify() {
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return ServerConnectFailedNotifier.getInstance();
    }

    /**
     * Returned as received, because nothing here resets or accumulates the count.
     */
    public int getCnt() {
        return cnt;
    }

    @Override
    public String toString() {
        return "ServerConnectFailedNotify{" + "sn=" + getSn() + ", cnt=" + cnt + "}";
    }
}
