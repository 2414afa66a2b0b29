package com.superdo.magina.autolayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.superdo.magina.autolayout.AutoLayout;

/**
 * Part of the AutoLayout replacement (see AutoLayout): a TextView whose text size, written in px in
 * the layout, is in design pixels scaled to the screen.
 */
public class AutoTextView extends TextView {

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * AutoLayout.getUnitSize());
    }
}
