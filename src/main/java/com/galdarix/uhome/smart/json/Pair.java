/*
 * Read-only name–value pair parsed from the JSON keys "name" and "value". It has no setters, so
 * its fields are filled through JSON mapping.
 */
package com.galdarix.uhome.smart.json;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 操作参数中的名称-值对
 */
public class Pair {

    @JsonField(name = "name")
    private String name;

    @JsonField(name = "value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Pair{name=" + name + ", value=" + value + "}";
    }
}
