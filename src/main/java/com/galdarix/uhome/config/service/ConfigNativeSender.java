/*
 * Wraps one ConfigNative object in a lazily created singleton and turns its ConfigException
 * failures into integer result codes. The constructor gives that object the NativeReceiver
 * singleton as its receiver. start and send catch ConfigException, show its message and return its
 * error code. stop passes the object's own return value straight through.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.uhome.base.api.ResultCode;
import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeSender;
import com.galdarix.uhome.config.exception.ConfigException;

public class ConfigNativeSender implements NativeSender {

    /**
     * Holder idiom: the instance is built when the JVM first initializes this nested class, on the
     * first getInstance call, so no explicit locking is needed.
     */
    private static class ConfigSenderHolder {
        private static ConfigNativeSender instance = new ConfigNativeSender();
    }

    private ConfigNative nativeService;

    public static ConfigNativeSender getInstance() {
        return ConfigSenderHolder.instance;
    }

    private ConfigNativeSender() {
        nativeService = new ConfigNative();
        nativeService.setReceiver(NativeReceiver.getInstance());
    }

    /**
     * 启动native服务。
     *
     * @return {@link ResultCode#RET_USDK_OK}：服务成功启动；否则为启动失败的错误码。
     */
    public int start() {

        // Starts as success; only a ConfigException from initSoftAp replaces it, with that
        // exception's error code.
        int result = ResultCode.RET_USDK_OK.getCode();

        try {
            nativeService.initSoftAp();
        } catch (ConfigException e) {
            e.showMessage();
            result = e.getErrorCode();
        }

        return result;
    }

    /**
     * 停止native服务。
     *
     * @return native服务返回的结果码
     */
    public int stop() {
        // Unlike start and send, this does not catch ConfigException.
        return nativeService.uninitSoftAp();
    }


    /**
     * Forwards the request string to configSoftAp and returns its code. On ConfigException it
     * shows the message and returns the exception's error code instead, so callers always get an
     * int and never a thrown ConfigException.
     */
    @Override
    public int send(String request) {
        int result;
        try {
            result = nativeService.configSoftAp(request);
        } catch (ConfigException e) {
            e.showMessage();
            result = e.getErrorCode();
        }
        return result;
    }

}
