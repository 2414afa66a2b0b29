package com.superdo.magina.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.superdo.magina.autolayout.AutoLayout;

/**
 * Part of the AutoLayout replacement (see AutoLayout): a RelativeLayout whose children's sizes and
 * margins, written in px in the layout, are design pixels scaled to the screen.
 */
public class AutoRelativeLayout extends RelativeLayout {

    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams params = super.generateLayoutParams(attrs);
        float unit = AutoLayout.getUnitSize();
        if (params.width > 0) {
            params.width = Math.round(params.width * unit);
        }
        if (params.height > 0) {
            params.height = Math.round(params.height * unit);
        }
        params.setMargins(Math.round(params.leftMargin * unit), Math.round(params.topMargin * unit),
                Math.round(params.rightMargin * unit), Math.round(params.bottomMargin * unit));
        return params;
    }
}
