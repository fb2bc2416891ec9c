/*
 * Handles a usdk request notification: it logs the message first, then forwards the device id,
 * sequence number, request type and source to the dispatcher's usdk-request event.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.notify.BaseNotifyHandler;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.smart.json.notify.NoumenonDeviceNotify;

/**
 * usdk事件回调
 */
public class NoumenonDeviceNotifier extends BaseNotifyHandler {

    private static class SingletonHolder {
        public static NoumenonDeviceNotifier INSTANCE = new NoumenonDeviceNotifier();
    }

    public static NoumenonDeviceNotifier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NoumenonDeviceNotifier() {

    }

    @Override
    protected void handleNotify(BasicNotify msg) {
        NoumenonDeviceNotify notify = (NoumenonDeviceNotify) msg;
        // Because logging comes before dispatching, the message is recorded even if the dispatch
        // call throws; the other notifiers log afterwards.
        Logger.log("notify usdk req <%s>", notify.toString());
        SmartEventDispatcher.getInstance().dispatchUsdkRequest(notify.getDevId(), notify.getSn(), notify.getType(), notify.getFrom());
    }
}
