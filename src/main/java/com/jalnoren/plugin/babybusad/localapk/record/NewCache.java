/*
 * A RecordCache kept under its own preferences key, localapk_new_cache.
 */
package com.jalnoren.plugin.babybusad.localapk.record;

/**
 * 游戏运行记录
 */
public class NewCache extends RecordCache {

    public NewCache() {
        super("localapk_new_cache");
    }
}
