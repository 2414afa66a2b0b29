package com.opensource.svgaplayer;

import java.util.List;

/**
 * Stand-in for SVGAPlayer's movie (see SVGAParser): frame rate, frame count and sprites.
 */
public class SVGAVideoEntity {

    private final int fps;
    private final int frames;
    private final List<SVGAVideoSpriteEntity> sprites;
    private boolean antiAlias;

    SVGAVideoEntity(int fps, int frames, List<SVGAVideoSpriteEntity> sprites) {
        this.fps = fps;
        this.frames = frames;
        this.sprites = sprites;
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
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
