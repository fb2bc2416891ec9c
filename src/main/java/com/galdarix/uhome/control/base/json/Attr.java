/*
 * Name–value pair read from the JSON keys "name" and "value". Alarm and OperArgs extend it without
 * adding fields.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonField;

/**
 * 名称-值对：属性通知中的属性
 */
public class Attr {

    @JsonField(name = "name")
    private String name;

    @JsonField(name = "value")
    private String value;

    public Attr() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // getSimpleName makes each subclass print its own class name, so an Alarm prints
        // "Alarm{name=..., value=...}".
        return getClass().getSimpleName() + "{name=" + name + ", value=" + value + '}';
    }
}
