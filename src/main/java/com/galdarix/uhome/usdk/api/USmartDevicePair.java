package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.model.KeyValue;

/**
 * Public alias of KeyValue, so the app works with a type from the API package.
 */
public class USmartDevicePair extends KeyValue {
    /**
     * 构造方法
     * @param key 键值
     * @param value 键值对应的值
     */
    public USmartDevicePair(String key, String value) {
        super(key, value);
    }
}
