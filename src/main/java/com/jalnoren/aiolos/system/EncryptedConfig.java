/*
 * Turns a fixed byte array into a string each time decrypt() is called, by passing the bytes and a
 * key decoded from a Base64 literal to StringCipher and then trimming the result. The PatchProxy
 * hook is checked first, and when it reports isSupported its result is returned instead of
 * decrypting.
 */
package com.jalnoren.aiolos.system;

import com.jalnoren.aiolos.crypto.StringCipher;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class EncryptedConfig {
    public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Ciphertext read on every decrypt() call, so any change to these bytes changes every
         * later result.
         */
        public static final byte[] encryptedData = new byte[]{10, -31, 69, -8, -107, 60, -16, -34, 9, 43, -59, 123, -123, 24, 5, 78, -24, -4, 123, 10, 121, -104, 24, -58};

        public static String decrypt() {
            PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "do()", new Class[0], String.class);
            if (localPatchProxyResult.isSupported) {
                return (String)localPatchProxyResult.result;
            } else {
                // The trim below needs at least two characters of decrypted text, or substring
                // throws StringIndexOutOfBoundsException.
                String content = StringCipher.decrypt(encryptedData, StringCipher.decodeKey("PtRYi3sp7TOR69UrKEIicA=="));
                // The decrypted text carries two trailing characters that are dropped
                return content.substring(0, content.length() - 2);
            }
        }

}
