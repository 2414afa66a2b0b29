/*
 * Plays sounds from a file path or, when no such file exists, from the app's assets, each with its
 * own MediaPlayer stored under an int id. Callers stop a sound by id; one-shot sounds stop and
 * release themselves when they finish. onPause records which players it paused so onResume
 * restarts only those, and onDestory releases every player.
 */
package com.jalnoren.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.jalnoren.app.App;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 播放声音（assets 中的路径或文件路径），随界面暂停、恢复、销毁
 */
public class MediaPlayerUtil {

    private static MediaPlayerUtil instance;

    private final Map<Integer, MediaPlayer> players = new HashMap<>();
    /**
     * Ids paused by onPause. Sounds already idle or stopped by the caller are not in it, so
     * onResume leaves them alone.
     */
    private final Set<Integer> pausedByActivity = new HashSet<>();
    /**
     * Counts up from 1, which leaves -1 free as the failure value.
     */
    private int nextId = 1;

    public static synchronized MediaPlayerUtil getInstance() {
        if (instance == null) {
            instance = new MediaPlayerUtil();
        }
        return instance;
    }

    /**
     * @return 声音 id，失败时为 -1
     */
    public synchronized int playSound(String path, boolean loop) {
        final MediaPlayer player = new MediaPlayer();
        try {
            // An existing file path wins; otherwise the same string is opened as an asset name.
            if (new File(path).exists()) {
                player.setDataSource(path);
            } else {
                AssetFileDescriptor fd = App.get().getAssets().openFd(path);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The player keeps its own reference once setDataSource returns, so the descriptor
                // can be closed here.
                fd.close();
            }
            player.setLooping(loop);
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtil.e(e);
            // On any failure the half-built player is released and nextId is left unchanged.
            player.release();
            return -1;
        }
        final int id = nextId++;
        players.put(id, player);
        if (!loop) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Removes and releases the finished one-shot player, so no stale entry
                    // remains.
                    stopSound(id);
                }
            });
        }
        return id;
    }

    public synchronized void stopSound(int id) {
        MediaPlayer player = players.remove(id);
        pausedByActivity.remove(id);
        if (player != null) {
            player.release();
        }
    }

    public synchronized void onPause() {
        for (Map.Entry<Integer, MediaPlayer> entry : players.entrySet()) {
            if (entry.getValue().isPlaying()) {
                entry.getValue().pause();
                pausedByActivity.add(entry.getKey());
            }
        }
    }

    public synchronized void onResume() {
        for (Integer id : pausedByActivity) {
            MediaPlayer player = players.get(id);
            if (player != null) {
                player.start();
            }
        }
        pausedByActivity.clear();
    }

    public synchronized void onDestory() {
        for (MediaPlayer player : players.values()) {
            // Paused players are released as well; ids handed out before this then do nothing in
            // stopSound.
            player.release();
        }
        players.clear();
        pausedByActivity.clear();
    }
}
