/*
 * Encodes a string as UTF-8 bytes, mapping null to an empty array.
 */
package com.galdarix.library.common.util;

import java.nio.charset.Charset;

public class StringUtil {

    /**
     * UTF-8 编码，null 得到空数组
     */
    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
    }
}
