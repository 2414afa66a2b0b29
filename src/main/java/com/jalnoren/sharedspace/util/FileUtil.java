/*
 * Reads a whole file into a String, overwrites a file with text, and deletes single files or whole
 * directory trees, reporting failure by return value ("" or false) rather than by exceptions. Each
 * method first lets PatchProxy.proxy supply the result when the redirect reports it supported.
 * deleteDirectory and deleteFile work together: a directory's files go through deleteFile, its
 * subdirectories go through a recursive deleteDirectory call, and the directory itself is removed
 * only after all of its children are gone.
 */
package com.jalnoren.sharedspace.util;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Describe: 文件读写工具类.
 */
public class FileUtil {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static String readFile(File file) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{file}, null, changeQuickRedirect, true, "a(File)", new Class[]{File.class}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        if (file == null) {
            return "";
        }

        InputStream is = null;
        try {
            // Bytes are collected whole and decoded once at the end, so multi-byte characters
            // split across 1024-byte reads stay intact; toString decodes with the platform default
            // charset.
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int size = 0;
            is = new FileInputStream(file);
            while ((size = is.read(buffer)) != -1) {
                builder.write(buffer, 0, size);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed in finally after success or failure; an error on close is only
            // printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean writeFile(File file, String data) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{file, data}, null, changeQuickRedirect, true, "a(File,String)", new Class[]{File.class, String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        // Null or empty data is rejected here, so the later check adds only the null-file test.
        if (!ValidateUtil.isAllNonEmpty(data))
            return false;

        if (file == null || data == null || "".equals(data)) {
            return false;
        }

        FileWriter writer = null;
        try {
            // append=false truncates existing content before writing; FileWriter encodes with the
            // platform default charset.
            writer = new FileWriter(file, false);
            writer.write(data);
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean deleteDirectory(String sPath) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{sPath}, null, changeQuickRedirect, true, "a(String)", new Class[]{String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        if (!ValidateUtil.isAllNonEmpty(sPath))
            return false;

        // A trailing separator is added, e.g. "/data/x" becomes "/data/x/"; java.io.File drops it
        // again when building the path.
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        boolean flag = true;
        // listFiles returns null on an I/O error, which is treated as failure.
        File[] files = dirFile.listFiles();
        if (files == null)
            return false;

        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                // Deletion stops at the first child that cannot be removed; children already
                // deleted stay deleted, and the rest and the directory remain.
                if (!flag) break;
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            return false;
        }
        // The directory is deleted last because File.delete removes a directory only when it is
        // empty.
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true, "b(String)", new Class[]{String.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        if (!ValidateUtil.isAllNonEmpty(path))
            return false;
        File file = new File(path);
        // Only regular files are deleted; a directory or a missing path gives false and nothing is
        // touched.
        if (file.isFile() && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }
}
