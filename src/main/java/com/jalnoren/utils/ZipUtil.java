/*
 * Extracts every entry of a zip file into a destination directory, creating folders as needed and
 * overwriting files with the same name; the File overload passes its path on. An IOException stops
 * extraction and propagates, and entries already written stay in place.
 */
package com.jalnoren.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压
 */
public class ZipUtil {

    /** 把 zip 解压到目录中（目录不存在时创建） */
    public static void unzip(String zipPath, String destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Copies only the current entry, because ZipInputStream reports end of stream
                    // at the entry's end.
                    zip.transferTo(out);
                }
            }
        }
    }

    public static void unzip(File zipFile, String destDir) throws IOException {
        unzip(zipFile.getPath(), destDir);
    }
}
