package com.superdo.magina.autolayout.util;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    /** Also the left, top, right and bottom margins, in design pixels. */
    public static void adapterView4LL(View view, float width, float height, float left, float top, float right, float bottom) {
        adapterView(view, width, height);
        margins(view, left, top, right, bottom);
    }

    public static void adapterView4RL(View view, float width, float height, float left, float top, float right, float bottom) {
        adapterView(view, width, height);
        margins(view, left, top, right, bottom);
    }

    /** Text size in design pixels. */
    public static void adapterTextSize(TextView view, int size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * AutoLayout.getUnitSize());
    }

    private static void margins(View view, float left, float top, float right, float bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        float unit = AutoLayout.getUnitSize();
        params.setMargins(float2Int(left * unit), float2Int(top * unit), float2Int(right * unit), float2Int(bottom * unit));
        view.setLayoutParams(params);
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
