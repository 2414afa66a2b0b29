package com.opensource.svgaplayer;

import java.util.List;

/**
 * Stand-in for SVGAPlayer's movie (see SVGAParser): frame rate, frame count and sprites.
 */
public class SVGAVideoEntity {

    private final int fps;
    private final int frames;
    private final List<SVGAVideoSpriteEntity> sprites;

    SVGAVideoEntity(int fps, int frames, List<SVGAVideoSpriteEntity> sprites) {
        this.fps = fps;
        this.frames = frames;
        this.sprites = sprites;
    }

    /** The view draws one plain shape: nothing to smooth. */
    public void setAntiAlias(boolean antiAlias) {
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }

    public List<SVGAVideoSpriteEntity> getSprites() {
        return sprites;
    }
}
