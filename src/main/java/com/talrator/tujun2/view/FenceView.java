package com.talrator.tujun2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the fence circle over the map: centre (cx, cy) and radius in pixels, labelled with its
 * radius in metres (radiusText). Nothing is drawn while the radius is 0.
 */
public class FenceView extends View {
    public int cx;
    public int cy;
    /** Radius on screen, in pixels. */
    public int radius;
    /** Radius on the ground, in metres. */
    public int radiusText;

    private Paint mFillPaint;
    private Paint mStrokePaint;
    private Paint mTextPaint;

    public FenceView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        float vDensity = getResources().getDisplayMetrics().density;
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0x332C8EF8);
        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(2 * vDensity);
        mStrokePaint.setColor(0xFF2C8EF8);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xFF2C8EF8);
        mTextPaint.setTextSize(14 * vDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Redraws the circle at a new (cx, cy). */
    public void setXY() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        super.onDraw(pCanvas);
        if (radius <= 0) {
            return;
        }
        pCanvas.drawCircle(cx, cy, radius, mFillPaint);
        pCanvas.drawCircle(cx, cy, radius, mStrokePaint);
        pCanvas.drawCircle(cx, cy, mStrokePaint.getStrokeWidth() * 2, mStrokePaint);
        pCanvas.drawText(radiusText + "m", cx, cy - mTextPaint.getTextSize(), mTextPaint);
    }
}
