/*
 * Draws a 270-degree arc that turns once per second and redraws itself every frame. A colour
 * change appears on the next frame.
 */
package com.wang.dialoganim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画：按名字记下动画，画一段按指定颜色旋转的圆弧
 */
public class AVLoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private String mIndicator;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
    }

    public void setIndicator(String indicatorName) {
        mIndicator = indicatorName;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, but at least 2 px. A 100 × 60 view gives a 6
        // px stroke.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
        mPaint.setStrokeWidth(stroke);
        // Inset by the stroke width so the thick line stays inside the view bounds.
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // 每秒转一圈
        float start = SystemClock.uptimeMillis() % 1000 * 360 / 1000f;
        canvas.drawArc(mOval, start, 270, false, mPaint);
        // Requests the next frame, so the arc keeps turning while the view is drawn.
        postInvalidateOnAnimation();
    }
}
