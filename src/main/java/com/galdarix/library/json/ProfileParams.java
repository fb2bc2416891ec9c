/*
 * Builds a JSON object by converting each value with JsonUtil.toJsonValue. The put methods chain,
 * and toJsonString renders the result.
 */
package com.galdarix.library.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON 对象构造器
 */
public class ProfileParams {

    private final JSONObject json;

    public ProfileParams() {
        json = new JSONObject();
    }

    public ProfileParams(int capacity) {
        this();
    }

    /**
     * 值可以是带 JsonField 注解的对象及其数组
     */
    public ProfileParams(Map<String, ?> values) {
        this();
        // Values are put in the map's iteration order.
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 值可以是字符串、数字、布尔、ProfileParams、ParamsArray 或 JsonUtil 的转换结果
     */
    public ProfileParams put(String key, Object value) {
        try {
            // A null value converts to null, and org.json's put with null removes the key, so null
            // entries are left out.
            json.put(key, JsonUtil.toJsonValue(value));
        } catch (JSONException e) {
            // Made unchecked, for example for a NaN value, so that chained puts need no try block.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject toJsonObject() {
        // Returns the internal object itself, not a copy made at call time.
        return json;
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
