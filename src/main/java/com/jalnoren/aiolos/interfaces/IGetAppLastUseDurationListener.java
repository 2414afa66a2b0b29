/*
 * Single-method callback, so it can be supplied as a lambda.
 */
package com.jalnoren.aiolos.interfaces;

/**
 * 新会话开始时收到上次的使用时长（秒）
 */
public interface IGetAppLastUseDurationListener {
    void receive(long duration);
}
