/*
 * Converts between objects and JSON by reflection over fields marked JsonField or JsonKey.
 * annotatedFields collects the non-static marked fields of a class and its superclasses.
 * Serialization goes toJsonObject → toJsonValue, recursing into collections, arrays and nested
 * marked objects; ProfileParams and ParamsArray supply their built JSON directly. Binding goes
 * fromJson → fromJsonValue per field, coercing numbers, strings, booleans, enums, arrays and
 * lists, then writes through a matching setter if findSetter finds one, else straight into the
 * field.
 */
package com.galdarix.library.json;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.library.json.annotation.JsonKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 按 JsonField / JsonKey 注解在对象与 JSON 之间转换，包含父类的字段
 */
public class JsonUtil {

    /**
     * 对象转 JSON：只取带注解的字段，null 值不输出
     */
    public static JSONObject toJsonObject(Object object) {
        JSONObject json = new JSONObject();
        // Subclass fields come before superclass fields, so if both use the same key, the
        // superclass value overwrites it in the output.
        for (Field field : annotatedFields(object.getClass())) {
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value != null) {
                    json.put(keyOf(field), toJsonValue(value));
                }
            } catch (IllegalAccessException | JSONException e) {
                // JSONObject.put rejects NaN and infinite doubles, which surface here as
                // IllegalArgumentException.
                throw new IllegalArgumentException("cannot serialize " + field, e);
            }
        }
        return json;
    }

    /**
     * JSON 文本转对象，格式错误或赋值失败时抛出 IllegalArgumentException
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Parse errors, conversion errors and setter exceptions are all wrapped into one
            // IllegalArgumentException.
            return fromJson(new JSONObject(json), clazz);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot bind " + clazz.getSimpleName() + " from " + json, e);
        }
    }

    /**
     * JSON 转对象：用无参构造创建实例，有 setter 时经 setter 赋值（setter 会校验、转换），否则直接写字段；
     * JSON 中没有的键跳过。setter 抛出的异常原样抛出。
     */
    public static <T> T fromJson(JSONObject json, Class<T> clazz) throws Exception {
        // Needs a no-argument constructor of any visibility; setAccessible allows private ones.
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        T object = constructor.newInstance();
        for (Field field : annotatedFields(clazz)) {
            String key = keyOf(field);
            // A missing key or a JSON null leaves the field at the value set by the constructor.
            if (!json.has(key) || json.isNull(key)) {
                continue;
            }
            // The value is converted before any setter runs, so a NumberFormatException from a bad
            // string stops binding here.
            Object value = fromJsonValue(json.get(key), field.getType(), field.getGenericType());
            Method setter = findSetter(field);
            try {
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(object, value);
                } else {
                    field.setAccessible(true);
                    field.set(object, value);
                }
            } catch (InvocationTargetException e) {
                // The setter's own exception reaches the caller. An Error cause leaves the
                // InvocationTargetException thrown instead.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        }
        return object;
    }

    /**
     * 转成 JSON 的值：ProfileParams、ParamsArray 取其内容，集合与数组转数组，带注解的对象转对象
     */
    static Object toJsonValue(Object value) {
        // Builders are checked first, so their content is used instead of reflecting over their
        // fields.
        if (value instanceof ProfileParams) {
            return ((ProfileParams) value).toJsonObject();
        }
        if (value instanceof ParamsArray) {
            return ((ParamsArray) value).toJsonArray();
        }
        // JSON-native values and null pass through unchanged.
        if (value == null || value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Enum) {
            // Enums are written by name, which matches Enum.valueOf when reading back.
            return ((Enum<?>) value).name();
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            // Primitive arrays are boxed one element at a time. Null items become JSONObject.NULL
            // so that positions are kept.
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : toObjectArray(value);
            for (Object item : items) {
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        // A value whose class has no marked fields, such as a Date, is written as its toString
        // text.
        if (annotatedFields(value.getClass()).isEmpty()) {
            return value.toString();
        }
        return toJsonObject(value);
    }

    private static Object[] toObjectArray(Object array) {
        Object[] items = new Object[Array.getLength(array)];
        for (int i = 0; i < items.length; i++) {
            items[i] = Array.get(array, i);
        }
        return items;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromJsonValue(Object value, Class<?> type, Type genericType) throws Exception {
        if (type == String.class) {
            // Any JSON value is accepted as text; for example, the number 5 becomes "5".
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Numbers are truncated and strings are trimmed before parsing: 3.9 → 3 and " 42 " →
            // 42.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            // A number is true when its int value is non-zero (2 → true, 0.5 → false). Otherwise
            // only "true", ignoring case, is true.
            return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.parseBoolean(value.toString());
        }
        if (type.isEnum()) {
            // Requires the exact constant name; an unknown name throws IllegalArgumentException.
            return Enum.valueOf((Class<Enum>) type, value.toString());
        }
        if (type.isArray() && value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Object result = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                // The element type is passed as both class and generic type, so a List inside an
                // array gets its elements unconverted.
                Array.set(result, i, fromJsonValue(array.get(i), type.getComponentType(), type.getComponentType()));
            }
            return result;
        }
        if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
            Class<?> itemType = Object.class;
            // The element type comes from the field's type argument. A wildcard or type variable
            // leaves Object, and the raw JSON elements are kept.
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(itemType == Object.class ? array.get(i) : fromJsonValue(array.get(i), itemType, itemType));
            }
            return list;
        }
        if (value instanceof JSONObject && !annotatedFields(type).isEmpty()) {
            // Nested marked objects are bound recursively with the same rules.
            return fromJson((JSONObject) value, type);
        }
        // Anything else, such as a JSONObject for a JSONObject-typed field, is assigned as parsed.
        return value;
    }

    private static Method findSetter(Field field) {
        String name = field.getName();
        // For field foo, tries setFoo and then setfoo, each taking exactly the field's type.
        String[] names = {"set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), "set" + name};
        // Searches from the declaring class upward, so a private setter in a superclass is also
        // found.
        for (Class<?> c = field.getDeclaringClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (String setterName : names) {
                try {
                    return c.getDeclaredMethod(setterName, field.getType());
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        return null;
    }

    private static String keyOf(Field field) {
        JsonField jsonField = field.getAnnotation(JsonField.class);
        // JsonField wins when both are present. annotatedFields ensures that at least one of the
        // two is present.
        return jsonField != null ? jsonField.name() : field.getAnnotation(JsonKey.class).name();
    }

    private static List<Field> annotatedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields never take part, even when marked.
                if (!Modifier.isStatic(field.getModifiers())
                        && (field.isAnnotationPresent(JsonField.class) || field.isAnnotationPresent(JsonKey.class))) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
