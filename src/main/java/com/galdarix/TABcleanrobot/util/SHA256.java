/*
 * Derives a 32-byte key as the SHA-256 digest of the app key and the time string concatenated and
 * encoded as UTF-8.
 */
package com.galdarix.TABcleanrobot.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 换取 accessToken 时的加密密钥
 */
public class SHA256 {

    /**
     * SHA-256(appKey + time)，32 字节
     */
    public static byte[] getkey(String appKey, String time) {
        try {
            return MessageDigest.getInstance("SHA-256").digest((appKey + time).getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this wrapping only turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
