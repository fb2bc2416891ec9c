/*
 * Immutable name–value pair: both fields are final and set once in the constructor, and a null for
 * either one is kept as it is.
 */
package com.galdarix.uhome.smart.model;

/**
 * 设备属性或告警的名称-值对
 */
public class KeyValue {

    private final String name;
    private final String value;

    public KeyValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "KeyValue{name=" + name + ", value=" + value + "}";
    }
}
