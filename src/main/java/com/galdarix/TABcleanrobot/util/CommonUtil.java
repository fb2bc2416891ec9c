/*
 * Builds request signatures by hashing the whitespace-stripped body with the app id, key and
 * timestamp, in two forms: MD5 with no path, and SHA-256 with the URL path in front. Both share
 * key to clean the app key and digest to give lowercase hex. Reply bodies are parsed so that parse
 * errors become an empty object or null.
 */
package com.galdarix.TABcleanrobot.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.account.impl.Validator;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 接口签名与输入校验
 */
public class CommonUtil {

    /**
     * md5(去掉空白的请求体 + appId + appKey + 时间戳)
     */
    public static String getSign(String appId, String appKey, String timestamp, String body) {
        // The regex removes spaces, tabs and line breaks everywhere, even inside string values,
        // e.g. body { "a": 1 } with appId A1, key K and time 5 signs {"a":1}A1K5; a null body adds
        // nothing.
        String text = (body == null ? "" : body.trim().replaceAll("[ \t\r\n]", "")) + appId + key(appKey) + timestamp;
        return digest("MD5", text);
    }

    /**
     * sha256(地址路径 + 去掉空白的请求体 + appId + appKey + 时间戳)
     */
    public static String getSign(String appId, String appKey, String timestamp, String body, String url) {
        String path;
        try {
            // Only the path enters the sign; host, port and query string are dropped, and a
            // malformed URL ends in IllegalArgumentException.
            path = new URL(url).getPath();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(url, e);
        }
        String text = path + (body == null ? "" : body.trim().replaceAll("[ \t\r\n]", "")) + appId + key(appKey) + timestamp;
        return digest("SHA-256", text);
    }

    /**
     * 把服务器应答解析成 JSON 对象；空的或不是 JSON 对象的应答（如错误页）得到空对象
     */
    public static JSONObject parseObject(String body) {
        try {
            JSONObject object = JSON.parseObject(body);
            // A null result, as for an empty body, becomes an empty object, so callers can read
            // keys that then come back null.
            return object != null ? object : new JSONObject();
        } catch (JSONException | ClassCastException e) {
            return new JSONObject();
        }
    }

    /**
     * 把服务器应答解析成给定类型；空的或不是这种 JSON 的应答（如错误页）得到 null
     */
    public static <T> T fromJson(String body, Class<T> type) {
        try {
            // Gson returns null for an empty body, the same result as a parse error.
            return new Gson().fromJson(body, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * 11 位手机号
     */
    public static boolean isPhone(String phone) {
        return Validator.isMobile(phone);
    }

    private static String key(String appKey) {
        // Trims the key and removes any double quotes, so a key stored with quotes around it signs
        // the same as the bare key.
        return appKey.trim().replaceAll("\"", "");
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")))) {
                // Each byte becomes two lowercase hex digits, so MD5 yields 32 characters and
                // SHA-256 yields 64.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
