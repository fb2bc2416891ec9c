/*
 * Encrypts UTF-8 text with a key given as Base64 and returns the ciphertext as Base64.
 */
package com.galdarix.TABcleanrobot.util;

import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 加密（ECB，PKCS5 填充），结果为 Base64
 */
public class AES256 {

    /**
     * @param plain     明文
     * @param keyBase64 Base64 编码的 32 字节密钥
     */
    public static String encrypt(String plain, String keyBase64) throws Exception {
        // ECB with PKCS5 padding pads the input to 16-byte blocks, so a 20-byte plain text gives
        // 32 bytes before Base64.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The decoded key length picks the AES variant: 32 bytes gives AES-256, and other lengths
        // AES accepts give a shorter key size.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decodeBase64(keyBase64), "AES"));
        return Base64.encodeBase64String(cipher.doFinal(plain.getBytes(Charset.forName("UTF-8"))));
    }
}
