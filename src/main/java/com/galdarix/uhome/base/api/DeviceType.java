/*
 * Enumerates device categories, each tied to a two-character hex type code;
 * StoragePaths.getTypeInfo looks these codes up through fromName.
 */
package com.galdarix.uhome.base.api;

/**
 * 设备大类，value 为 SIX ID 与热点名中的两位十六进制类型码
 */
public enum DeviceType {
    ALL_TYPE("00"),
    FRIDGE("01"),
    SPLIT_AIRCONDITION("02"),
    WASHING_MACHINE("04"),
    WATER_HEATER("05"),
    ROBOT_CLEANER("0c"),
    UNKNOWN("ff");

    private final String value;

    DeviceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 按类型码或枚举名查找，找不到时返回 UNKNOWN
     */
    public static DeviceType fromName(String name) {
        for (DeviceType type : values()) {
            // Codes are compared case-insensitively, so "0C" finds ROBOT_CLEANER, but names must
            // match exactly. A null argument matches nothing and yields UNKNOWN.
            if (type.value.equalsIgnoreCase(name) || type.name().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
