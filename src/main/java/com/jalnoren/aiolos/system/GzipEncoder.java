/*
 * Compresses a string with GZIP and returns the compressed bytes as Base64 text, so binary output
 * can be carried as a string. Null or empty input and any I/O failure give null rather than an
 * exception. The PatchProxy hook may supply the result first.
 */
package com.jalnoren.aiolos.system;

import android.text.TextUtils;
import android.util.Base64;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class GzipEncoder {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String compress(String content) {
        PatchProxyResult localPatchProxyResult = PatchProxy.proxy(new Object[]{content}, null, changeQuickRedirect, true, "do(String)", new Class[]{String.class}, String.class);
        if (localPatchProxyResult.isSupported) {
            return (String) localPatchProxyResult.result;
        }
        // TextUtils.isEmpty treats null and "" alike, so both return null rather than an encoded
        // empty archive.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            // getBytes() with no argument encodes using the platform default charset.
            gzip.write(content.getBytes());
            // Closing the GZIP stream writes its trailer, so the stream must be closed before
            // toByteArray() or the archive would be incomplete.
            gzip.close();
            byte[] output = out.toByteArray();
            out.flush();
            out.close();
            // Base64.DEFAULT wraps the output at 76 characters and ends it with a newline.
            return Base64.encodeToString(output, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
