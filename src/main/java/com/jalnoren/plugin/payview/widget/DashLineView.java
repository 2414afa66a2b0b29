/*
 * Draws a horizontal row of light grey filled dots across the view's vertical centre. The dots are
 * sized and spaced from AutoLayout's unit size. The attributes passed to the constructors are not
 * read.
 */
package com.jalnoren.plugin.payview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.superdo.magina.autolayout.AutoLayout;

/**
 * 虚线View
 */
public class DashLineView extends View {

    private Paint dashPaint = null;
    private float dashPeriod = 0f;
    private float dashLength = 0f;

    public DashLineView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public DashLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public DashLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DashLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    public void initAttrs(Context context, AttributeSet attrs) {
        // Example: with a unit size of 2, the dot radius is 6 and the spacing between centres is
        // 24.
        dashLength = 3 * AutoLayout.getUnitSize();
        dashPeriod = dashLength * 4;
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.FILL);
        dashPaint.setColor(Color.parseColor("#e5e5e5"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The division is integer, so an odd height rounds down; a height of 7 gives a y of 3.
        float yAxis = getHeight() / 2;
        // The first centre sits one radius in, so the first dot's left edge touches x = 0.
        float dash = dashLength;//第一个点位置
        // With a radius of 6, a period of 24 and a width of 100, centres fall at 6, 30, 54 and 78.
        // A dot whose centre lies just inside the width can still be clipped at the right edge.
        while (dash < getWidth()) {//画完所有的点
            canvas.drawCircle(dash, yAxis, dashLength, dashPaint);//画点
            dash += dashPeriod;//下一个点
        }
    }
}
