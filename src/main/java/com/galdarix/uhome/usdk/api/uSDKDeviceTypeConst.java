/*
 * Device categories plus two special values: ALL_TYPE, which ApiUtil.filterByTypes treats as no
 * filter, and UNKNOWN, the lookup fallback.
 */
package com.galdarix.uhome.usdk.api;

/**
 * 设备大类，名称与 DeviceType 相同
 */
public enum uSDKDeviceTypeConst {
    ALL_TYPE, FRIDGE, SPLIT_AIRCONDITION, WASHING_MACHINE, WATER_HEATER, ROBOT_CLEANER, UNKNOWN;

    /**
     * 按名称查找，未知名称返回 UNKNOWN
     */
    public static uSDKDeviceTypeConst getInstance(String name) {
        for (uSDKDeviceTypeConst type : values()) {
            // Matching is exact and case-sensitive: "FRIDGE" finds FRIDGE, while "fridge" gives
            // UNKNOWN.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
