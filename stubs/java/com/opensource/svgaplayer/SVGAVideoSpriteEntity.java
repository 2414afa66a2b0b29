package com.opensource.svgaplayer;

/**
 * Stand-in for a sprite of the customised SVGAPlayer (see SVGAParser). The view draws one plain shape, so
 * there is no frame content to prepare or release.
 */
public class SVGAVideoSpriteEntity {

    public void initFramesContent(Integer[] frameIndexes) {
    }

    public void unremoveOldFrameInitFramesContent(Integer[] frameIndexes) {
    }
}
