/*
 * Plays a raw resource once, through a fresh MediaPlayer per call, so effects can overlap. Each
 * player releases itself when playback finishes. MediaPlayer.create returns null on failure, and
 * then nothing plays.
 */
package com.jalnoren.utils;

import android.media.MediaPlayer;

import com.jalnoren.app.App;

/**
 * 音效（raw 资源），播完即释放
 */
public class SoundUtil {

    private static SoundUtil instance;

    public static synchronized SoundUtil get() {
        if (instance == null) {
            instance = new SoundUtil();
        }
        return instance;
    }

    public void playEffect(int rawRes) {
        try {
            MediaPlayer player = MediaPlayer.create(App.get(), rawRes);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
