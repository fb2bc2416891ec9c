package com.galdarix.uhome.account.api.interfaces;

import com.galdarix.uhome.account.model.RespCommonModel;

/**
 * 账号接口的结果回调，在主线程调用
 */
public interface IAccountListener<T> {

    /**
     * 服务返回成功（retCode 为 "00000"）
     */
    void onResponseSuccess(T response);

    /**
     * 参数校验未通过，或服务返回失败
     */
    void onResponseFailed(RespCommonModel response);

    /**
     * 网络错误或 HTTP 错误
     */
    void onHttpError(RespCommonModel response);
}
