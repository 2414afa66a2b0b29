/*
 * Encrypts UTF-8 text to Base64 and back with AES in ECB mode with PKCS5 padding, and both
 * directions build their cipher through one shared factory. getAESKey produces random 16-character
 * keys of letters and digits that fit this cipher.
 */
package com.jalnoren.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密（AES/ECB/PKCS5Padding，密文为 Base64）
 */
public class AESUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** 随机的 16 位密钥 */
    public static String getAESKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        // 16 ASCII characters give 16 UTF-8 bytes, which is a 128-bit AES key.
        for (int i = 0; i < 16; i++) {
            key.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return key.toString();
    }

    public static String Encrypt(String data, String key) throws Exception {
        // The Base64 output has no line breaks (NO_WRAP), and Decrypt expects the same form.
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String Decrypt(String data, String key) throws Exception {
        // A wrong key or altered text usually fails the padding check, so doFinal throws
        // BadPaddingException.
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key bytes are the key string's UTF-8 encoding; any length other than 16, 24 or 32
        // bytes makes init throw InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
