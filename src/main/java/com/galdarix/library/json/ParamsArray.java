/*
 * Builds a JSON array, converting each added value with JsonUtil.toJsonValue so that builders,
 * collections and marked objects nest correctly.
 */
package com.galdarix.library.json;

import org.json.JSONArray;

/**
 * JSON 数组构造器
 */
public class ParamsArray {

    private final JSONArray array = new JSONArray();

    public ParamsArray() {
    }

    public ParamsArray(int capacity) {
    }

    public ParamsArray add(Object value) {
        array.put(JsonUtil.toJsonValue(value));
        // Returns this so that calls can be chained.
        return this;
    }

    public JSONArray toJsonArray() {
        // Returns the internal array itself, so values added later also appear in it.
        return array;
    }

    public String toJsonString() {
        return array.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
