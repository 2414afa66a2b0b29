package com.opensource.svgaplayer;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for a sprite of the customised SVGAPlayer (see SVGAParser): keeps the set of frames whose
 * content is prepared.
 */
public class SVGAVideoSpriteEntity {

    private final String name;
    private final Set<Integer> frames = new TreeSet<>();

    SVGAVideoSpriteEntity(String name) {
        this.name = name;
    }

    /** Prepares exactly these frames, dropping the others. */
    public synchronized void initFramesContent(Integer[] frameIndexes) {
        frames.clear();
        frames.addAll(Arrays.asList(frameIndexes));
    }

    /** Prepares these frames as well, keeping those prepared before. */
    public synchronized void unremoveOldFrameInitFramesContent(Integer[] frameIndexes) {
        frames.addAll(Arrays.asList(frameIndexes));
    }
}
