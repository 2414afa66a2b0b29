/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding and returns Base64 without line
 * breaks; any exception, including a null argument, yields null.
 */
package com.jalnoren.aiolos.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（ECB/PKCS5Padding）：密钥取密钥串的前 16 字节（不足补 0），密文以 Base64 返回，失败返回 null
 */
public class AesUtil {

    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Arrays.copyOf pads a short key with zero bytes and cuts a long one, always giving a
            // 16-byte AES-128 key. For example, a 20-byte key keeps only its first 16 bytes.
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
