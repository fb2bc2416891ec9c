/*
 * A one-method conversion callback used by CollectionUtils' transform helpers.
 */
package com.galdarix.library.common.util;

/**
 * 类型转换器
 */
public interface Converter<S, T> {
    T convert(S source);
}
