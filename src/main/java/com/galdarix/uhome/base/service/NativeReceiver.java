/*
 * Singleton that parses each native message through ProtocolProcessor and routes it by the parsed
 * object's type. Replies and notifications are both handled on the calling thread.
 */
package com.galdarix.uhome.base.service;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.json.BasicNotify;
import com.galdarix.uhome.base.json.BasicResp;
import com.galdarix.uhome.base.json.ProtocolProcessor;

/**
 * 底层上报分发：应答交给 RequestExecutor 按 sn 匹配，通知（未带来源时标记为模块ID）交给其处理器
 */
public class NativeReceiver {

    private static class Holder {
        private static NativeReceiver INSTANCE = new NativeReceiver();
    }

    public static NativeReceiver getInstance() {
        return Holder.INSTANCE;
    }

    private NativeReceiver() {
    }

    public void onReceive(int moduleId, String json) {
        // A null parse result, or an object of any other type, falls through to the warning
        // branch.
        Object message = ProtocolProcessor.parse(json);
        if (message instanceof BasicResp) {
            RequestExecutor.getInstance().onResponse((BasicResp) message);
        } else if (message instanceof BasicNotify) {
            BasicNotify notify = (BasicNotify) message;
            // Checked before dispatch so handlers see a source; an explicit nonzero from in the
            // JSON is kept.
            if (notify.getFrom() == 0) {
                notify.setFrom(moduleId);
            }
            notify.dispatch();
        } else {
            Logger.warn("module %d message not handled <%s>", moduleId, json);
        }
    }
}
