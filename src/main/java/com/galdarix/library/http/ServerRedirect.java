/*
 * Rewrites request URLs to a server chosen by a system property, or returns them unchanged.
 */
package com.galdarix.library.http;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 服务器重定向设置：系统属性 galdarix.server（如 http://127.0.0.1:8080）存在时，
 * 请求地址的协议、主机和端口换成它的，路径和查询参数不变；未设置时地址不变。
 */
public class ServerRedirect {

    public static final String PROPERTY = "galdarix.server";

    public static String rewrite(String url) {
        String target = System.getProperty(PROPERTY);
        // A missing or empty property or a null url returns the input unchanged.
        if (target == null || target.isEmpty() || url == null) {
            return url;
        }
        try {
            URL original = new URL(url);
            URL server = new URL(target);
            // getFile keeps the path and query but drops a fragment. A target without a port gives
            // -1, so the protocol's default port is used.
            return new URL(server.getProtocol(), server.getHost(), server.getPort(), original.getFile()).toString();
        } catch (MalformedURLException e) {
            // A malformed url or property leaves the url unchanged.
            return url;
        }
    }
}
