package com.opensource.svgaplayer;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for SVGAPlayer's parser (an animation renderer, not served here). The movie asset is a
 * plain placeholder: a properties text with the frame rate ("fps"), the number of frames ("frames")
 * and the sprite names ("sprites", comma separated). A missing or unreadable asset reports onError.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(@NotNull SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** Parses the asset and reports to callback; the fork's third argument is not needed here. */
    public void parse(String assetName, ParseCompletion callback, boolean flag) {
        SVGAVideoEntity entity;
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties movie = new Properties();
            movie.load(in);
            List<SVGAVideoSpriteEntity> sprites = new ArrayList<>();
            for (String name : movie.getProperty("sprites").split(",")) {
                sprites.add(new SVGAVideoSpriteEntity());
            }
            entity = new SVGAVideoEntity(Integer.parseInt(movie.getProperty("fps").trim()),
                    Integer.parseInt(movie.getProperty("frames").trim()), sprites);
        } catch (Exception e) {
            callback.onError();
            return;
        }
        callback.onComplete(entity);
    }
}
