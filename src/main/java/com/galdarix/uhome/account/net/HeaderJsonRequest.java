package com.galdarix.uhome.account.net;

import com.galdarix.library.b.a_2;
import com.galdarix.library.b.b.h;
import com.galdarix.library.b.b.p;
import com.galdarix.library.b.d;
import com.galdarix.library.b.k;
import com.galdarix.library.b.m;
import com.galdarix.library.b.s;
import com.galdarix.library.b.u;
import com.galdarix.library.b.x;

import java.util.Map;

import org.json.JSONObject;

/**
 * <p/>
 * <p>自定义请求头的JSON请求类</p>
 */
public class HeaderJsonRequest extends p<JSONObject> {

    /**
     * Every request starts with high priority unless setPriority changes it.
     */
    private com.galdarix.library.b.p.b priority = com.galdarix.library.b.p.b.HIGH;
    private Map<String,String> headers;

    public HeaderJsonRequest(int method, String url, String body,
                             s.b<JSONObject> listener, s.a errorListener,Map<String,String> headers) {
        super(method, url, body, listener, errorListener);
        // This retry policy is installed at construction, but the z() override below returns its
        // own policy, and that one is what callers of z() receive.
        a(new d(8000, 2, 1.0f));
        this.headers = headers;


    }

    @Override
    protected s<JSONObject> a(k response) {
        try {
            Map<String,String> responseHeaders = response.c;
            // The body is always decoded as UTF-8 whatever charset the response declares; bad JSON
            // falls into the catch below and becomes an error result.
            JSONObject jsonObject = new JSONObject(new String(response.b, "UTF-8"));
            // An accessToken sent as a response header is copied into the JSON so later parsing
            // sees it next to the body fields; a body field of the same name is overwritten.
            if(responseHeaders.containsKey("accessToken")){
                jsonObject.put("accessToken",responseHeaders.get("accessToken"));
            }
            return s.a(jsonObject,h.a(response));
        } catch (Exception e) {
            return s.a(new m(e));
        }
    }

    @Override
    protected x a(x error) {
        return error;
    }

    @Override
    public com.galdarix.library.b.p.b x() {
        return this.priority;
    }

    public void setPriority(com.galdarix.library.b.p.b p) {
        this.priority = p;
    }

    @Override
    public Map<String, String> n() throws a_2 {
        // Logs every header value, including any credentials, and fails when headers is null
        // because JSONObject needs a map.
        com.galdarix.library.common.b.b.a("header:" + new JSONObject(headers).toString());
        return headers;
    }

    @Override
    public u z() {
        //设置请求超时事件为5s，不需要请求重试
        return new d(5000, 0, 1.0f);
    }
}
