/*
 * Package-private helpers that filter uSDK devices by type and convert between lists of KeyValue
 * and USmartDevicePair. Each helper returns a new ArrayList instead of changing its input.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * uSDK API 的转换与过滤工具
 */
class ApiUtil {

    /**
     * 按设备大类过滤；类型列表为空或含 ALL_TYPE 时不过滤
     */
    static ArrayList<uSDKDevice> filterByTypes(List<uSDKDevice> devices, List<uSDKDeviceTypeConst> types) {
        ArrayList<uSDKDevice> result = new ArrayList<uSDKDevice>();
        if (devices == null) {
            return result;
        }
        // With types [FRIDGE, ALL_TYPE], all is true and every non-null device passes. With types
        // [FRIDGE], only devices whose getType() equals FRIDGE are kept.
        boolean all = types == null || types.isEmpty() || types.contains(uSDKDeviceTypeConst.ALL_TYPE);
        for (uSDKDevice device : devices) {
            // Null entries are dropped even when no type filter applies.
            if (device != null && (all || types.contains(device.getType()))) {
                result.add(device);
            }
        }
        return result;
    }

    static ArrayList<KeyValue> toSmartPairs(List<USmartDevicePair> pairs) {
        // Copies the element references into a new list and does not convert the elements
        // themselves.
        return new ArrayList<KeyValue>(pairs);
    }

    /**
     * null 得到空列表
     */
    static ArrayList<USmartDevicePair> toUsdkPairs(List<KeyValue> pairs) {
        ArrayList<USmartDevicePair> result = new ArrayList<USmartDevicePair>();
        if (pairs != null) {
            for (KeyValue pair : pairs) {
                result.add(new USmartDevicePair(pair.getName(), pair.getValue()));
            }
        }
        return result;
    }
}
