/*
 * Single-method callback with no arguments, usable as a lambda.
 */
package com.jalnoren.aiolos.interfaces;

/**
 * 退出时的上报结束（或超时）
 */
public interface IOnExitListener {
    void onExit();
}
