/*
 * Callback signalling that creating a cache frame has completed.
 */
package com.jalnoren.listeners;

public interface CreateCacheFrameListener {
    void onCreateComplete();
}
