/*
 * Single-method target to which BasicNotify.dispatch passes each notification.
 */
package com.galdarix.uhome.base.notify;

import com.galdarix.uhome.base.json.BasicNotify;

/**
 * 通知处理器
 */
public interface NotifyHandler {
    void onNotify(BasicNotify notify);
}
