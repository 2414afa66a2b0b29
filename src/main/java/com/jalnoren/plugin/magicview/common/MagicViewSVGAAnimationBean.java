/*
 * Describes one effect to play: a name, an inclusive frame range, a sound name, and an optional
 * callback run when playback ends.
 */
package com.jalnoren.plugin.magicview.common;

/**
 * 一段动效：svga 中的帧范围（含两端）与播放时的声音（assets/sound/声音名.mp3）
 */
public class MagicViewSVGAAnimationBean {

    public String animationName;
    public int startFrame;
    public int endFrame;
    private final String soundName;
    /** 播完时执行（可为空） */
    public Runnable animationEndCallback;

    public MagicViewSVGAAnimationBean(String animationName, int startFrame, int endFrame, String soundName) {
        this.animationName = animationName;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.soundName = soundName;
    }

    public String getSoundName() {
        return soundName;
    }

    /**
     * A null callback is skipped, so callers may call this after every effect.
     */
    public void executeAnimationEndCallback() {
        if (animationEndCallback != null) {
            animationEndCallback.run();
        }
    }
}
