/*
 * Static checks run on input values before requests are built: emptiness of strings, arrays and
 * objects, mobile-number and email format, and password length.
 */
package com.galdarix.uhome.account.impl;

import java.lang.reflect.Array;

/**
 * 参数校验
 */
public class Validator {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * null、空字符串和空数组都算空
     */
    public static boolean isEmpty(Object value) {
        if (value instanceof String) {
            return isEmpty((String) value);
        }
        // Any object that is not null, not an array and not a String counts as non-empty, so an
        // empty List returns false here.
        return value == null || (value.getClass().isArray() && Array.getLength(value) == 0);
    }

    /**
     * 11 位大陆手机号
     */
    public static boolean isMobile(String mobile) {
        // matches needs the whole string to fit, so "13912345678" passes but the same number with
        // a leading "+86" fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 密码长度 6~20 位
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20;
    }
}
