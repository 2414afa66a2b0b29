package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SVGAPlayer's view (a renderer, not rebuilt): shows the movie as one plain shape and,
 * while playing, steps through its frames at the movie's frame rate on the main thread, looping at the
 * end, and reports each step to the callback.
 */
public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private boolean animating;
    private int frame;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            frame++;
            if (frame >= videoItem.getFrames()) {
                frame = 0;
                if (callback != null) {
                    callback.onRepeat();
                }
            }
            handler.postDelayed(this, 1000 / videoItem.getFPS());
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) videoItem.getFrames());
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.getPaint().setColor(Color.rgb(255, 167, 38));
        shape.setIntrinsicWidth(100);
        shape.setIntrinsicHeight(100);
        setImageDrawable(shape);
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Goes to frame; with play, plays on from there. */
    public void stepToFrame(int frame, boolean play) {
        if (videoItem == null) {
            return;
        }
        handler.removeCallbacks(step);
        this.frame = frame;
        animating = play;
        if (play) {
            handler.postDelayed(step, 1000 / videoItem.getFPS());
        }
    }

    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(step);
    }
}
