package com.superdo.magina.autolayout;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Replacement of the AutoLayout library (not served here), with the members the app calls: sizes
 * are given in pixels of a design screen, and one unit (a design pixel) is scaled to this screen.
 */
public class AutoLayout {

    public enum ScreenOrientation { LANDSCAPE, PORTRAIT }

    private static float unitSize = 1f;

    /**
     * The design size, given either way round, is fitted to the screen: its long side to the screen's
     * long side and its short side to the short side, whichever ratio is smaller.
     */
    public static void setUISizeAndScreenOrientation(int uiWidth, int uiHeight, ScreenOrientation orientation) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        float screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        unitSize = Math.min(screenLong / Math.max(uiWidth, uiHeight), screenShort / Math.min(uiWidth, uiHeight));
    }

    /** Screen pixels per design pixel. */
    public static float getUnitSize() {
        return unitSize;
    }
}
