/*
 * Closes a Closeable and skips null. An IOException from close is swallowed, so the call can sit
 * in a finally block without its own try.
 */
package com.jalnoren.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流
 */
public class IOUtil {

    /** 关闭，null 与关闭时的异常都忽略 */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
