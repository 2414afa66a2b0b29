package com.superdo.magina.autolayout.util;

import android.view.View;
import android.view.ViewGroup;

import com.superdo.magina.autolayout.AutoLayout;

/**
 * Part of the AutoLayout replacement (see AutoLayout): sizes views in design pixels.
 */
public class LayoutUtil {

    public static int float2Int(float value) {
        return Math.round(value);
    }

    /** Width and height in design pixels for a view in a LinearLayout; 0 leaves that side as it is. */
    public static void adapterView4LL(View view, float width, float height) {
        adapterView(view, width, height);
    }

    /** The same for a view in a RelativeLayout. */
    public static void adapterView4RL(View view, float width, float height) {
        adapterView(view, width, height);
    }

    private static void adapterView(View view, float width, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width != 0) {
            params.width = float2Int(width * AutoLayout.getUnitSize());
        }
        if (height != 0) {
            params.height = float2Int(height * AutoLayout.getUnitSize());
        }
        view.setLayoutParams(params);
    }
}
