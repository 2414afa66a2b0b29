/*
 * Keeps one client RSA key pair, created by init, and encrypts strings in two ways. One uses a
 * server public key given as Base64 X.509 text; the other uses the client private key. Both paths
 * share one block-by-block cipher routine and return "" on failure instead of throwing.
 */
package com.jalnoren.helper;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA（1024 位，RSA/ECB/PKCS1Padding，按块加密，结果为 Base64）：客户端密钥对与服务器公钥加密
 */
public class RSACodeHelper {

    /**
     * Null until init succeeds. Until then getClentPubKey throws, while clientPriEncrypt catches
     * the failure and returns "".
     */
    private KeyPair clientKeys;

    /** 生成客户端密钥对 */
    public void init() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            clientKeys = generator.generateKeyPair();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 客户端公钥（X.509，Base64） */
    public String getClentPubKey() {
        return Base64.encodeToString(clientKeys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** 用服务器公钥（X.509，Base64）加密；失败时为 "" */
    public String serverPubEncrypt(String data, String pubKey) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pubKey, Base64.DEFAULT)));
            return encrypt(data, key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 用客户端私钥加密（服务器用客户端公钥解开）；失败时为 "" */
    public String clientPriEncrypt(String data) {
        try {
            return encrypt(data, clientKeys.getPrivate());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String encrypt(String data, Key key) throws Exception {
        // A new Cipher is made on each call, so calls never share cipher state.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] in = data.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 1024 位密钥一块最多 117 字节
        for (int i = 0; i < in.length; i += 117) {
            out.write(cipher.doFinal(in, i, Math.min(117, in.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
