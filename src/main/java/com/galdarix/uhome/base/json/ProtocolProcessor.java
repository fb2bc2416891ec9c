/*
 * Holds two process-wide registries. The first maps message names to classes, and parse uses it to
 * build objects from native JSON. The second maps request classes to reply classes, and
 * RequestExecutor uses it to know which reply type to wait for. Both maps are concurrent, so
 * registration and lookup may run on different threads. Registering the same name or request class
 * again replaces the earlier entry.
 */
package com.galdarix.uhome.base.json;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.json.JsonUtil;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 协议注册与解析：消息名对应的类，请求类对应的应答类
 */
public class ProtocolProcessor {

    private static final ConcurrentHashMap<String, Class<?>> protocols = new ConcurrentHashMap<String, Class<?>>();

    private static final ConcurrentHashMap<Class<?>, Class<? extends BasicResp>> checkers =
            new ConcurrentHashMap<Class<?>, Class<? extends BasicResp>>();

    public static void registerProtocol(String name, Class<?> clazz) {
        protocols.put(name, clazz);
    }

    public static void registerProtocolChecker(Class<? extends BasicReq> reqClass, Class<? extends BasicResp> respClass) {
        checkers.put(reqClass, respClass);
    }

    /**
     * 请求对应的应答类，未注册时为 BasicResp
     */
    public static Class<? extends BasicResp> getResponseClass(Class<?> reqClass) {
        Class<? extends BasicResp> respClass = checkers.get(reqClass);
        return respClass == null ? BasicResp.class : respClass;
    }

    /**
     * 解析 {"name":{...}}：按 name 取注册的类，经 setter 赋值。
     * 名字未注册、格式错误或 setter 拒绝时返回 null。
     */
    public static Object parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            Iterator<String> keys = root.keys();
            if (!keys.hasNext()) {
                Logger.warn("empty message <%s>", json);
                return null;
            }
            // Only one key is read; any further top-level keys are ignored.
            String name = keys.next();
            Class<?> clazz = protocols.get(name);
            if (clazz == null) {
                Logger.warn("unregistered message %s", name);
                return null;
            }
            // Any exception, including a non-object value under the name, lands in the catch below
            // and yields null.
            return JsonUtil.fromJson(root.getJSONObject(name), clazz);
        } catch (Exception e) {
            Logger.error("drop message <%s>: %s", json, e);
            return null;
        }
    }
}
