/*
 * Null-tolerant helpers for collections: a null source yields an empty result, and conversions are
 * supplied as Converter and Filter callbacks.
 */
package com.galdarix.library.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 集合工具类
 */
public class CollectionUtils {

    /**
     * 过滤器
     */
    public interface Filter<T> {
        /**
         * Returns true to keep the item.
         */
        boolean accept(T item);
    }

    public static boolean isEmpty(Collection<?> collection) {
        // True for both null and an empty collection.
        return collection == null || collection.isEmpty();
    }

    /**
     * 逐个转换列表元素，null 列表得到空列表
     */
    public static <S, T> ArrayList<T> transformList(List<S> source, Converter<S, T> converter) {
        // Each output element comes from the converter at the same position, so order and size
        // match the source.
        ArrayList<T> result = new ArrayList<T>();
        if (source != null) {
            for (S item : source) {
                result.add(converter.convert(item));
            }
        }
        return result;
    }

    /**
     * 逐个转换 Map 的值，键不变，null 得到空 Map
     */
    public static <K, S, T> HashMap<K, T> transformMap(Map<K, S> source, Converter<S, T> converter) {
        // Each key maps to the converted value. A HashMap keeps no iteration order.
        HashMap<K, T> result = new HashMap<K, T>();
        if (source != null) {
            for (Map.Entry<K, S> entry : source.entrySet()) {
                result.put(entry.getKey(), converter.convert(entry.getValue()));
            }
        }
        return result;
    }

    /**
     * 先过滤再转换
     */
    public static <S, T> List<T> filterMap(List<S> source, Filter<S> filter, Converter<S, T> converter) {
        List<T> result = new ArrayList<T>();
        if (source != null) {
            for (S item : source) {
                // The converter runs only on accepted items, so it may rely on the filter having
                // screened its input.
                if (filter.accept(item)) {
                    result.add(converter.convert(item));
                }
            }
        }
        return result;
    }
}
