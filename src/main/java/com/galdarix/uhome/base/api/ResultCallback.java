package com.galdarix.uhome.base.api;

/**
 * uSDK结果回调
 */
public interface ResultCallback {
    /**
     * API调用结果回调
     *
     * @param resultCode 结果错误码
     */
    void onResult(ResultCode resultCode);

}
