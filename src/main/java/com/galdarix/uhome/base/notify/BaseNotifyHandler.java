/*
 * Wraps handleNotify so that a RuntimeException from one notification is logged and swallowed. The
 * abstract method declares no checked exceptions, and an Error still propagates to the caller.
 */
package com.galdarix.uhome.base.notify;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;

/**
 * 通知处理器基类，处理中的异常只记录，不影响后续通知
 */
public abstract class BaseNotifyHandler implements NotifyHandler {

    protected BaseNotifyHandler() {
    }

    @Override
    public void onNotify(BasicNotify notify) {
        try {
            handleNotify(notify);
        } catch (RuntimeException e) {
            Logger.error("handle notify %s failed: %s", notify, e);
        }
    }

    protected abstract void handleNotify(BasicNotify notify);
}
