/*
 * Provides MD5 hex digests and DES encryption and decryption with Base64 text. Each method except
 * hexValue first calls PatchProxy.proxy with the static changeQuickRedirect, and returns that
 * result instead of running its body when the result reports isSupported. Encryption and
 * decryption run desEncrypt or desDecrypt, then toDesKey, hexToBytes and hexValue, so keys are
 * given as hex strings. The WithDefaultKey variants pass one fixed key and turn a null failure
 * into "". md5WithSalt joins its parts with a fixed suffix and hashes the result through md5.
 */
package com.jalnoren.sharedspace.util;

import android.text.TextUtils;
import android.util.Base64;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Describe: 加密工具类.
 */
public class CryptoUtil {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static String md5(String str) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{str}, null, changeQuickRedirect, true, "a(String)", new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Null or empty input gives "" without hashing, so "" comes back both for empty input and
        // for a missing MD5 provider.
        if (TextUtils.isEmpty(str))
            return "";

        String key = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            byte[] bs = messageDigest.digest(str.getBytes());
            for (byte b : bs) {
                // b & 255 maps the signed byte to 0..255 so toHexString never yields a negative
                // form; byte -1 becomes 255, which gives "ff".
                String string = Integer.toHexString(b & 255);
                if (string.length() == 1) {
                    // Pads single digits: 0x0a gives "a", which becomes "0a", so each byte takes
                    // two characters and MD5's 16 bytes always give 32 lowercase hex characters.
                    string = 0 + string;
                }
                key += string;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return key;
    }

    public static String md5WithSalt(String packageName, int version, String content) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{packageName, version, content}, null, changeQuickRedirect, true, "a(String,int,String)", new Class[]{String.class, int.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Parts are joined with no separator, e.g. ("com.a", 12, "x") hashes "com.a12x" followed
        // by the fixed suffix, so different splits that join to the same text give the same hash.
        return md5(packageName + version + content + "SALT_PLACEHOLDER");
    }

    public static String desEncrypt(String message, String key) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{message, key}, null, changeQuickRedirect, true, "a(String,String)", new Class[]{String.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // A bad or short hex key, a cipher error or a null message is caught and printed, and the
        // method returns null.
        try {
            Key k = toDesKey(key);
            // "DES" names no mode or padding, so the provider's default transformation is used;
            // desDecrypt asks for the same name, and round trips rely on both resolving alike.
            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.ENCRYPT_MODE, k, new SecureRandom());
            // NO_WRAP keeps the Base64 output on one line with no trailing newline; desDecrypt
            // decodes with DEFAULT, which accepts this form.
            return Base64.encodeToString(c.doFinal(message.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptWithDefaultKey(String message) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{message}, null, changeQuickRedirect, true, "b(String)", new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Uses the class's fixed hex key; a null from desEncrypt becomes "" so callers get an
        // empty string on failure.
        String encrypt = desEncrypt(message, "DES_KEY_PLACEHOLDER");
        if (encrypt == null) {
            return "";
        }
        return encrypt;
    }

    public static String desDecrypt(final String message, final String key) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{message, key}, null, changeQuickRedirect, true, "b(String,String)", new Class[]{String.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        try {
            Key k = toDesKey(key);
            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.DECRYPT_MODE, k);
            // The message is Base64-decoded before decryption; bad Base64, a wrong key or bad
            // padding throws and leads to null.
            byte[] bytes = c.doFinal(Base64.decode(message, Base64.DEFAULT));
            // The plaintext bytes are read as UTF-8.
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptWithDefaultKey(String message) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{message}, null, changeQuickRedirect, true, "c(String)", new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // Uses the same fixed key as encryptWithDefaultKey, so it reverses that method's output;
        // failure returns "".
        String decrypt = desDecrypt(message, "DES_KEY_PLACEHOLDER");
        if (decrypt == null) {
            return "";
        }
        return decrypt;
    }

    private static Key toDesKey(final String key) throws InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "d(String)", new Class[]{String.class}, Key.class);
        if (proxyResult.isSupported) {
            return (Key) proxyResult.result;
        }
        // The key string is read as hex, two characters per byte; DESKeySpec uses the first 8
        // bytes and throws InvalidKeyException when there are fewer, so a key needs at least 16
        // hex characters.
        byte[] bytes = hexToBytes(key);
        DESKeySpec secretKeySpec = new DESKeySpec(bytes);
        // JCA looks up algorithm names without regard to case, so "des" finds the DES key factory.
        return SecretKeyFactory.getInstance("des").generateSecret(secretKeySpec);
    }

    private static byte[] hexToBytes(String hex) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{hex}, null, changeQuickRedirect, true, "e(String)", new Class[]{String.class}, byte[].class);
        if (proxyResult.isSupported) {
            return (byte[]) proxyResult.result;
        }
        // Integer division halves the length, so an odd trailing character is ignored; "abc" gives
        // the single byte 0xab.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0, j = 0; i < bytes.length; i++) {
            char left = hex.charAt(j++);
            char right = hex.charAt(j++);
            // The high nibble is shifted left by 4 and OR'd with the low nibble: "3f" gives 3 << 4
            // | 15 = 63.
            bytes[i] = (byte) (hexValue(left) << 4 | hexValue(right));
        }
        return bytes;
    }


    private static int hexValue(char c) {
        int i;
        // Ranges are tested from the highest: lowercase, then uppercase, then digits; 'f' and 'F'
        // both give 15, and '7' gives 7.
        if (c >= 'a') {
            i = c - 'a' + 10;
        } else if (c >= 'A') {
            i = c - 'A' + 10;
        } else {
            i = c - '0';
        }

        // The mask keeps the result in 0..15 so a non-hex character cannot spill into the other
        // nibble; 'g' gives 16 & 0xf = 0.
        return i & 0xf;
    }
}
