/*
 * Mutable carrier for one outgoing request. Callers fill it through setters, and uRequestFactory
 * reads the URL, body and headers to hand them to the network layer.
 */
package com.galdarix.uhome.account.model;

import java.util.Map;

/**
 * 待发送的请求：地址、JSON 请求体与请求头
 */
public class ReqModel {

    private String url;
    /**
     * The body is an already serialized string, not a map of fields.
     */
    private String bodys;
    /**
     * Maps header names to values; the setter stores the map reference as given.
     */
    private Map<String, String> headers;
    private boolean https;
    private String requestType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBodys() {
        return bodys;
    }

    public void setBodys(String bodys) {
        this.bodys = bodys;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }
}
