package com.galdarix.uhome.base.api;

/**
 * uSDK结果回调(返回错误信息)
 */
public interface MessageCallback {
    /**
     * API调用结果回调
     *
     * @param resultCode 结果错误码
     * @param message 异常信息
     */
    void onResultMessage(ResultCode resultCode, String message);

}
