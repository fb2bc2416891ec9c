/*
 * Sends account API calls through the shared Volley queue and turns every outcome into
 * IAccountListener callbacks. Each public method builds a success listener and an error listener,
 * wraps them with the URL, body and headers in a HeaderJsonRequest, and queues it through
 * RequestQueueManager. A success body is parsed into RespModel: retCode "00000" goes to
 * onResponseSuccess, and any other code goes to onResponseFailed. Transport and HTTP failures go
 * to onHttpError as a RespCommonModel. extractResult chooses the payload a caller receives and
 * also stores any access token in the uAccount singleton.
 */
package com.galdarix.uhome.account.net;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.galdarix.library.common.log.Logger;
import com.galdarix.library.json.JsonUtil;
import com.galdarix.uhome.account.impl.Validator;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.interfaces.IRequest;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.RespModel;
import com.galdarix.uhome.account.model.UacDevice;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * <p>用户帐号相关请求</p>
 */
public class AccountRequest implements IRequest {


    /**
     * <p>Post请求实现</p>
     */
    @Override
    public void httpsPost(final Context context, final String url, final String requestJson, final Map<String, String> headers, final IAccountListener responseListener) {

        // Receives the body that HeaderJsonRequest parsed, which already holds any accessToken
        // response header copied into it.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.debug("response:" + jsonObject.toString());
                RespModel respModel = JsonUtil.fromJson(jsonObject.toString(), RespModel.class);
                // Every body is expected to carry retCode, since equals is called on it directly.
                String retCode = respModel.getRetCode();
                // The remap changes only the model handed to extractResult; the local retCode
                // keeps the server's value. Example: "B00002-22100" with no payload fields reaches
                // onResponseFailed as a RespCommonModel whose retCode is "B00002-00002".
                if(retCode.equals("B00002-22100")){
                    respModel.setRetCode("B00002-00002");
                }
                // Runs before the success test, so a token in the body is stored in uAccount
                // whether or not retCode is "00000".
                Object response = extractResult(respModel);
                // On success the listener receives whatever extractResult found, such as the
                // openId when a token was present.
                if ("00000".equals(retCode)) {
                    responseListener.onResponseSuccess(response);
                } else {
                    // The cast relies on a failed body carrying none of the payload fields, so
                    // that extractResult falls through to its RespCommonModel.
                    responseListener.onResponseFailed((RespCommonModel) response);
                }
            }
        };

        // Maps every Volley failure to a RespCommonModel delivered through onHttpError; a received
        // HTTP status takes precedence over the error's type.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RespCommonModel commonModel = new RespCommonModel();
                // A non-null networkResponse means the server answered with an error status; a
                // ParseError built from an exception carries none and ends in the last branch.
                if(error.networkResponse != null){
                    // Status as text, so 404 becomes "404", which can be compared with "403" and
                    // stored as a retCode.
                    String statusCode = error.networkResponse.statusCode + "";
                    Logger.debug("statuscode:" + statusCode);
                    String errorBodyData = null;
                    try {
                        // Decodes the raw error body as UTF-8 for use as retInfo or for the 403
                        // parse below.
                        errorBodyData = new String(error.networkResponse.data,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //响应403处理
                    if(statusCode.equals("403")){
                        try {
                            // A 403 body is read as JSON holding the server's own retCode and
                            // retInfo; if it is not JSON or lacks either key, the exception is
                            // printed and the model keeps whatever fields were set before the
                            // failure.
                            JSONObject errorBody = new JSONObject(errorBodyData);
                            commonModel.setRetCode(errorBody.getString("retCode"));
                            commonModel.setRetInfo(errorBody.getString("retInfo"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Other statuses pass through unchanged: a 500 with body "busy" yields
                        // retCode "500" and retInfo "busy".
                        commonModel.setRetCode(statusCode);
                        commonModel.setRetInfo(errorBodyData);
                    }
                    responseListener.onHttpError(commonModel);
                }else if(error instanceof NoConnectionError){
                    commonModel.setRetCode("-10004");
                    commonModel.setRetInfo("无网络连接或网络连接超时");
                    responseListener.onHttpError(commonModel);
                }else if (error instanceof TimeoutError){
                    commonModel.setRetCode("A00001-00011");
                    commonModel.setRetInfo("网络连接超时");
                    responseListener.onHttpError(commonModel);
                } else{
                    // Any other failure without a response, including a ParseError from an
                    // unreadable success body, gets this generic code.
                    commonModel.setRetCode("-10000");
                    commonModel.setRetInfo("网络错误");
                    responseListener.onHttpError(commonModel);
                }
            }
        };

        // Method 1 is Volley's Request.Method.POST; the body string is sent as the JSON payload.
        final HeaderJsonRequest request
                = new HeaderJsonRequest(
                1, url, requestJson, successListener, errorListener,headers);

        // Queued on the single process-wide queue, so this method returns at once and the
        // callbacks fire later.
        RequestQueueManager.getInstance(context).addToRequestQueue(request);

    }

    /**
     * <p>Delete请求实现</p>
     */
    @Override
    public void httpsDelete(final Context context, final String url, final String requestJson, final Map<String, String> headers, final IAccountListener responseListener) {
        // Same success handling as httpsPost, including the retCode remap and the token side
        // effect of extractResult.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.debug("response:" + jsonObject.toString());
                RespModel respModel = JsonUtil.fromJson(jsonObject.toString(), RespModel.class);
                String retCode = respModel.getRetCode();
                if(retCode.equals("B00002-22100")){
                    respModel.setRetCode("B00002-00002");
                }
                Object response = extractResult(respModel);
                if ("00000".equals(retCode)) {
                    responseListener.onResponseSuccess(response);
                } else {
                    responseListener.onResponseFailed((RespCommonModel) response);
                }
            }
        };

        // Same status and error-type mapping as httpsPost.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RespCommonModel commonModel = new RespCommonModel();
                if(error.networkResponse != null){
                    String statusCode = error.networkResponse.statusCode + "";
                    Logger.debug("statuscode:" + statusCode);
                    String errorBodyData = null;
                    try {
                        errorBodyData = new String(error.networkResponse.data,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //响应403处理
                    if(statusCode.equals("403")){
                        try {
                            JSONObject errorBody = new JSONObject(errorBodyData);
                            commonModel.setRetCode(errorBody.getString("retCode"));
                            commonModel.setRetInfo(errorBody.getString("retInfo"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        commonModel.setRetCode(statusCode);
                        commonModel.setRetInfo(errorBodyData);
                    }
                    responseListener.onHttpError(commonModel);
                }else if(error instanceof NoConnectionError){
                    commonModel.setRetCode("-10004");
                    commonModel.setRetInfo("无网络连接或网络连接超时");
                    responseListener.onHttpError(commonModel);
                }else if (error instanceof TimeoutError){
                    commonModel.setRetCode("A00001-00011");
                    commonModel.setRetInfo("网络连接超时");
                    responseListener.onHttpError(commonModel);
                }else{
                    commonModel.setRetCode("-10000");
                    commonModel.setRetInfo("网络错误");
                    responseListener.onHttpError(commonModel);
                }
            }
        };

        // Method 3 is Volley's Request.Method.DELETE, built with the given body.
        final HeaderJsonRequest request
                = new HeaderJsonRequest(
                3, url, requestJson, successListener, errorListener,headers);

        RequestQueueManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * <p>Get请求实现</p>
     */
    @Override
    public void httpsGet(final Context context, final String url, final String requestJson, final Map<String, String> headers, final IAccountListener responseListener) {
        // Same success handling as httpsPost.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.debug("response:" + jsonObject.toString());
                RespModel respModel = JsonUtil.fromJson(jsonObject.toString(), RespModel.class);
                String retCode = respModel.getRetCode();
                if(retCode.equals("B00002-22100")){
                    respModel.setRetCode("B00002-00002");
                }
                Object response = extractResult(respModel);
                if ("00000".equals(retCode)) {
                    responseListener.onResponseSuccess(response);
                } else {
                    responseListener.onResponseFailed((RespCommonModel) response);
                }
            }
        };

        // Same error mapping as httpsPost.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RespCommonModel commonModel = new RespCommonModel();
                if(error.networkResponse != null){
                    String statusCode = error.networkResponse.statusCode + "";
                    Logger.debug("statuscode:" + statusCode);
                    String errorBodyData = null;
                    try {
                        errorBodyData = new String(error.networkResponse.data,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //响应403处理
                    if(statusCode.equals("403")){
                        try {
                            JSONObject errorBody = new JSONObject(errorBodyData);
                            commonModel.setRetCode(errorBody.getString("retCode"));
                            commonModel.setRetInfo(errorBody.getString("retInfo"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        commonModel.setRetCode(statusCode);
                        commonModel.setRetInfo(errorBodyData);
                    }
                    responseListener.onHttpError(commonModel);
                }else if(error instanceof NoConnectionError){
                    commonModel.setRetCode("-10004");
                    commonModel.setRetInfo("无网络连接或网络连接超时");
                    responseListener.onHttpError(commonModel);
                }else if (error instanceof TimeoutError){
                    commonModel.setRetCode("A00001-00011");
                    commonModel.setRetInfo("网络连接超时");
                    responseListener.onHttpError(commonModel);
                }else{
                    commonModel.setRetCode("-10000");
                    commonModel.setRetInfo("网络错误");
                    responseListener.onHttpError(commonModel);
                }
            }
        };

        // Method 0 is Volley's Request.Method.GET; requestJson is still handed to the request as
        // its body.
        final HeaderJsonRequest request
                = new HeaderJsonRequest(
                0, url, requestJson, successListener, errorListener,headers);

        RequestQueueManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * <p>获取具体的响应实体，判断为空则向下依次寻找</p>
     *
     * @param model 返回实体
     */
    private Object extractResult(RespModel model) {
        // Returns the first field that is present, checked in this order: access token, userBase,
        // devices, failedIds, familyInfo, families; a RespCommonModel is the fallback.
        //在这获取accessToken,openId等
        String token = model.getAccessToken();
        // A token ends the search: it is saved in the uAccount singleton and the openId is
        // returned, even when other fields are also set.
        if (!Validator.isEmpty(token)) {
            uAccount.getSingleInstance().setAccessToken(token);
            return model.getOpenId();
        }
        Object response = model.getUserBase();
        if (Validator.isEmpty(response)) {
            UacDevice[] responses = model.getDevices();
            response = responses;
            // An empty devices array counts as absent, so the search moves on to failedIds; length
            // is read only after the emptiness check passes.
            if (Validator.isEmpty(response) || responses.length <= 0) {
                response = model.getFailedIds();
                if (Validator.isEmpty(response)) {
                    Object familyId = model.getFamilyInfo();
                    response = familyId;
                    if (Validator.isEmpty(familyId)) {

                        Object familys = model.getFamilies();
                        response = familys;
                        // This RespCommonModel is what the failure paths cast to; it carries the
                        // retCode as the caller left it, remapped or not.
                        if(Validator.isEmpty(familys)){
                            RespCommonModel commonModel = new RespCommonModel();
                            commonModel.setRetCode(model.getRetCode());
                            commonModel.setRetInfo(model.getRetInfo());
                            response = commonModel;
                        }

                    }

                }
            }
        }
        return response;
    }

    /**
     * POST variant whose success callback receives the raw JSON text rather than an extracted
     * payload; it does not apply the "B00002-22100" remap.
     */
    @Override
    public void httpsCustomPost(final Context context, final String url, final String requestJson, final Map<String, String> headers, final IAccountListener responseListener) {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.debug("response:" + jsonObject.toString());
                RespModel respModel = JsonUtil.fromJson(jsonObject.toString(), RespModel.class);
                //自定义处理返回00000
                String retCode = respModel.getRetCode();
                // extractResult is not called on success, so a token in the body is not saved to
                // uAccount on this path; the string passed on includes any accessToken header that
                // HeaderJsonRequest copied in.
                if ("00000".equals(retCode)) {
                    responseListener.onResponseSuccess(jsonObject.toString());
                } else {
                    // Failures still go through extractResult, which may store a token and
                    // otherwise yields the RespCommonModel cast below.
                    Object response = extractResult(respModel);
                    responseListener.onResponseFailed((RespCommonModel) response);
                }
            }
        };

        // Same error mapping as httpsPost.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RespCommonModel commonModel = new RespCommonModel();
                if(error.networkResponse != null){
                    String statusCode = error.networkResponse.statusCode + "";
                    Logger.debug("statuscode:" + statusCode);
                    String errorBodyData = null;
                    try {
                        errorBodyData = new String(error.networkResponse.data,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //响应403处理
                    if(statusCode.equals("403")){
                        try {
                            JSONObject errorBody = new JSONObject(errorBodyData);
                            commonModel.setRetCode(errorBody.getString("retCode"));
                            commonModel.setRetInfo(errorBody.getString("retInfo"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        commonModel.setRetCode(statusCode);
                        commonModel.setRetInfo(errorBodyData);
                    }
                    responseListener.onHttpError(commonModel);
                }else if(error instanceof NoConnectionError){
                    commonModel.setRetCode("-10004");
                    commonModel.setRetInfo("无网络连接或网络连接超时");
                    responseListener.onHttpError(commonModel);
                }else if (error instanceof TimeoutError){
                    commonModel.setRetCode("A00001-00011");
                    commonModel.setRetInfo("网络连接超时");
                    responseListener.onHttpError(commonModel);
                } else{
                    commonModel.setRetCode("-10000");
                    commonModel.setRetInfo("网络错误");
                    responseListener.onHttpError(commonModel);
                }
            }
        };

        // Method 1 is POST, the same request setup as httpsPost.
        final HeaderJsonRequest request
                = new HeaderJsonRequest(
                1, url, requestJson, successListener, errorListener,headers);

        RequestQueueManager.getInstance(context).addToRequestQueue(request);
    }
}
