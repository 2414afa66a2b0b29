package com.jalnoren.aiolos.crypto;

/**
 * Stand-in for the module's string cipher, which is not in this tree. It decodes nothing: the
 * hidden string stays hidden. decrypt() hands back the given bytes written as hex, so its caller
 * still gets a fixed key string (not the original one) for the upload's AES layer.
 */
public class StringCipher {

    /**
     * Returns the key unchanged.
     */
    public static String decodeKey(String key) {
        return key;
    }

    /**
     * key is ignored; each byte becomes two lowercase hex digits, e.g. {0x0a, (byte) 0xff} gives
     * "0aff".
     */
    public static String decrypt(byte[] data, String key) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
