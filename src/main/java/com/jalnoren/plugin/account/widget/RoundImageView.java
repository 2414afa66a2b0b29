/*
 * Draws an ImageView with rounded corners. The whole view is first drawn into an offscreen bitmap.
 * Then an opaque path is painted over each rounded corner in DST_OUT mode, which clears those
 * pixels, and the result is drawn to the real canvas. Radii come from layout attributes scaled by
 * AutoLayout's unit size. A nonzero round_all radius is used for all four corners, and the
 * per-corner radii are then ignored.
 */
package com.jalnoren.plugin.account.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalnoren.plugin.account.R;
import com.superdo.magina.autolayout.AutoLayout;

/**
 * 圆角Image
 */
@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    // 四个圆角(全部)
    private float roundAll = 0;
    // 左上
    private float leftTopRadius = 0;
    // 右上
    private float rightTopRadius = 0;
    // 左下
    private float leftBottomRadius = 0;
    // 右下
    private float rightBottomRadius = 0;

    /**
     * The mask paint's only job is to erase: DST_OUT clears destination pixels wherever the path
     * is drawn opaque, so the colour itself does not show.
     */
    private Paint maskPaint;
    private Paint bitmapPaint;


    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            // Every attribute defaults to 0, which means that corner is left square; for example,
            // round_all="10" gives a radius of 10 times the unit size.
            roundAll = ta.getFloat(R.styleable.RoundImageView_round_all, 0) * AutoLayout.getUnitSize();
            leftTopRadius = ta.getFloat(R.styleable.RoundImageView_round_left_top, 0) * AutoLayout.getUnitSize();
            rightTopRadius = ta.getFloat(R.styleable.RoundImageView_round_right_top, 0) * AutoLayout.getUnitSize();
            leftBottomRadius = ta.getFloat(R.styleable.RoundImageView_round_left_bottom, 0) * AutoLayout.getUnitSize();
            rightBottomRadius = ta.getFloat(R.styleable.RoundImageView_round_right_bottom, 0) * AutoLayout.getUnitSize();
            ta.recycle();
        }
        maskPaint = new Paint();
        maskPaint.setColor(0xFFFFFFFF);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        // A null xfermode means the offscreen bitmap is composited with normal source-over
        // blending.
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // Everything is drawn into an offscreen ARGB_8888 bitmap first, because DST_OUT needs an
        // alpha channel to clear. A zero width or height makes createBitmap throw, so a view with
        // no size yet draws nothing.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas bitmapCanvas = new Canvas(bitmap);
        super.draw(bitmapCanvas);
        // round_all takes precedence: when it is nonzero, the four corner-specific radii are never
        // read.
        if (roundAll != 0) {
            drawTopLeftCorner(bitmapCanvas, roundAll);
            drawTopRightCorner(bitmapCanvas, roundAll);
            drawBottomLeftCorner(bitmapCanvas, roundAll);
            drawBottomRightCorner(bitmapCanvas, roundAll);
        } else {
            if (leftTopRadius != 0) {
                drawTopLeftCorner(bitmapCanvas, leftTopRadius);
            }
            if (rightTopRadius != 0) {
                drawTopRightCorner(bitmapCanvas, rightTopRadius);
            }
            if (leftBottomRadius != 0) {
                drawBottomLeftCorner(bitmapCanvas, leftBottomRadius);
            }
            if (rightBottomRadius != 0) {
                drawBottomRightCorner(bitmapCanvas, rightBottomRadius);
            }
        }
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // The bitmap is created for each draw and recycled once it has been copied to the target
        // canvas.
        bitmap.recycle();
    }

    /**
     * Each corner helper traces the region between the view's corner and a quarter circle. For
     * radius 10, the path runs (0,10) to (0,0) to (10,0), then arcs back to (0,10), and only that
     * sliver is erased.
     */
    private void drawTopLeftCorner(Canvas canvas, float radius) {
        Path path = new Path();
        path.moveTo(0, radius);
        path.lineTo(0, 0);
        path.lineTo(radius, 0);
        // The oval spans 0 to 2r. The arc starts at -90 degrees, the top point (r,0), and sweeps
        // -90 to the left point (0,r).
        path.arcTo(new RectF(0, 0, radius * 2, radius * 2), -90, -90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas, float radius) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radius);
        path.lineTo(0, getHeight());
        path.lineTo(radius, getHeight());
        // The arc starts at 90 degrees, the bottom point of the oval, and sweeps 90 to the left
        // point at 180.
        path.arcTo(new RectF(0, getHeight() - 2 * radius, 2 * radius, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawBottomRightCorner(Canvas canvas, float radius) {
        Path path = new Path();
        path.moveTo(getWidth() - radius, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radius);
        // The arc starts at 0 degrees, the right point, and sweeps 90 to the bottom point.
        path.arcTo(new RectF(getWidth() - 2 * radius, getHeight() - 2 * radius, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawTopRightCorner(Canvas canvas, float radius) {
        Path path = new Path();
        path.moveTo(getWidth(), radius);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radius, 0);
        // The arc starts at -90 degrees, the top point, and sweeps 90 to the right point at 0.
        path.arcTo(new RectF(getWidth() - 2 * radius, 0, getWidth(), radius * 2), -90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }


}
