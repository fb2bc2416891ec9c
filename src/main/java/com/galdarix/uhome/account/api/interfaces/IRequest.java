/*
 * Contract for issuing account HTTP requests: each method takes a URL, a body string and headers,
 * and reports the outcome asynchronously through the given IAccountListener, not by a return
 * value.
 */
package com.galdarix.uhome.account.api.interfaces;

import android.content.Context;

import java.util.Map;

/**
 * <p>请求接口</p>
 *
 */
public interface IRequest {

    void httpsGet(Context context, String url, String content, Map<String,String> headers, IAccountListener responseListener);

    void httpsPost(Context context, String url, String content, Map<String,String> headers, IAccountListener responseListener);

    //自定义post，成功时回调原始json字符串
    void httpsCustomPost(Context context, String url, String content, Map<String,String> headers, IAccountListener responseListener);

    void httpsDelete(Context context, String url, String content, Map<String,String> headers, IAccountListener responseListener);

}
