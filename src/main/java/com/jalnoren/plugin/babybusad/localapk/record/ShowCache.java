/*
 * A RecordCache kept under the key localapk_show_cache.
 */
package com.jalnoren.plugin.babybusad.localapk.record;

/**
 * 展示过的应用记录
 */
public class ShowCache extends RecordCache {

    public ShowCache() {
        super("localapk_show_cache");
    }
}
