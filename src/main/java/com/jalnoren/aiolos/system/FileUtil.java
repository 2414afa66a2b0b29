/*
 * Line-oriented helpers for small files in the app's private files directory. getCacheFile creates
 * the file if it is missing, writeFile appends or overwrites one line, readLines returns the
 * non-empty lines, and clearFile truncates the file. I/O errors are printed and swallowed, so
 * callers see an empty list or an unchanged file rather than an exception.
 */
package com.jalnoren.aiolos.system;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 缓存文件：应用 files 目录下，一行一条记录
 */
public class FileUtil {

    public static File getCacheFile(Context context, String name) {
        // The Context must be non-null. Before AiolosConfig.init, callers that pass its Context
        // would fail here.
        File file = new File(context.getFilesDir(), name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 写入一行，append 为 false 时覆盖
     */
    public static void writeFile(File file, String content, boolean append) {
        // A newline follows the content, so content that contains its own line breaks is read back
        // as several records.
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(content);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读出所有非空行，文件不存在时为空
     */
    public static ArrayList<String> readLines(File file) {
        ArrayList<String> lines = new ArrayList<>();
        // A null or missing file gives an empty list instead of an error.
        if (file == null || !file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so callers never try to parse an empty record.
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    public static void clearFile(File file) {
        if (file == null) {
            return;
        }
        // A FileWriter opened without append truncates the file to zero length; the flush has
        // nothing to write.
        try (FileWriter writer = new FileWriter(file)) {
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
