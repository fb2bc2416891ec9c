/*
 * Marks a field for JsonUtil conversion. Runtime retention lets reflection see it, and name gives
 * the key used in both directions.
 */
package com.galdarix.library.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记参与 JSON 转换的字段，name 为 JSON 中的键
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    String name();
}
