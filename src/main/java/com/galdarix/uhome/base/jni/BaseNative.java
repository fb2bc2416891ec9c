/*
 * Subclasses supply only a module id. callback tags each native message with that id and forwards
 * it to the receiver installed through setReceiver.
 */
package com.galdarix.uhome.base.jni;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.base.service.NativeReceiver;

/**
 * JNI 模块基类：加载 uSDK 底层库；底层通过 callback 把应答和通知交给 Java 层
 */
public abstract class BaseNative {

    static {
        // Runs once, when the class is first initialized, so using any subclass loads the library
        // first.
        System.loadLibrary("usdk");
    }

    private NativeReceiver receiver;

    /**
     * 模块ID，作为通知的来源（from）
     */
    protected abstract int getModuleId();

    public void setReceiver(NativeReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * 底层回调入口，json 为 {"name":{...}} 形式的应答或通知
     */
    public void callback(String json) {
        // Messages that arrive before setReceiver is called are logged and discarded, not queued.
        if (receiver == null) {
            Logger.warn("module %d has no receiver, drop <%s>", getModuleId(), json);
            return;
        }
        receiver.onReceive(getModuleId(), json);
    }
}
