/*
 * Volley JSON request that sends caller-supplied headers and parses the reply into a JSONObject
 * for AccountRequest's listeners. parseNetworkResponse copies an accessToken response header into
 * that object, so a token sent only as a header reaches the body that AccountRequest parses. Any
 * parse failure becomes a ParseError. Priority starts HIGH, and getRetryPolicy hands Volley a
 * 5-second, no-retry policy.
 */
package com.galdarix.uhome.account.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.galdarix.library.common.log.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p/>
 * <p>自定义请求头的JSON请求类</p>
 */
public class HeaderJsonRequest extends JsonRequest<JSONObject> {

    /**
     * Returned by getPriority; Volley takes higher-priority requests first from its queue.
     */
    private Request.Priority priority = Request.Priority.HIGH;
    private Map<String,String> headers;

    public HeaderJsonRequest(int method, String url, String body,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,Map<String,String> headers) {
        super(method, url, body, listener, errorListener);
        // This retry policy is installed at construction, but the getRetryPolicy() override below returns its
        // own policy, and that one is what its callers receive.
        setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0f));
        this.headers = headers;


    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Map<String,String> responseHeaders = response.headers;
            JSONObject jsonObject = new JSONObject(new String(response.data, "UTF-8"));
            // A header value overwrites any accessToken field already present in the body.
            if(responseHeaders.containsKey("accessToken")){
                jsonObject.put("accessToken",responseHeaders.get("accessToken"));
            }
            return Response.success(jsonObject,HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, such as a non-JSON body, becomes a ParseError, which reaches the
            // caller's error listener without a network response.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // Passes errors on unchanged so the error listener can read the HTTP status and body.
        return error;
    }

    @Override
    public Request.Priority getPriority() {
        return this.priority;
    }

    public void setPriority(Request.Priority p) {
        this.priority = p;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Logs the header names only, as the values hold credentials; fails when headers is null.
        Logger.debug("header:" + headers.keySet());
        return headers;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        //设置请求超时事件为5s，不需要请求重试
        return new DefaultRetryPolicy(5000, 0, 1.0f);
    }
}
