/*
 * Collects a finger stroke as a smoothed path and, when the finger lifts, paints it into mBitmap
 * through a canvas built on that bitmap. setImageBitmap, or createCanvas after mBitmap is set, has
 * to run before the first lift, because ACTION_UP draws on mCanvas. onDraw shows only the stroke
 * still under way; mX and mY carry the last touch point from one event to the next.
 */
package com.evtabex.adfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Paints finger strokes onto mBitmap: the stroke under way is drawn by onDraw and goes into the
 * bitmap through its canvas when the finger lifts.
 */
public class DoodleView extends View {

    public float BRUSH_SIZE = 1.0f;

    protected Bitmap mBitmap;
    private Canvas mCanvas;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private float mX;
    private float mY;

    public DoodleView(Context c, AttributeSet a) {
        super(c, a);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
    }

    /**
     * The stroke's paint: its colour and mask filter are the doodle settings.
     */
    public Paint getPaint() {
        return mPaint;
    }

    /**
     * mBitmap must be mutable.
     */
    public void createCanvas() {
        mCanvas = new Canvas(mBitmap);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        createCanvas();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point and ends halfway to the new one: from (10, 10)
                // to (20, 30) the segment ends at (15, 20).
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // The last curve stopped halfway, so a line closes the stroke before it is drawn
                // into the bitmap and then cleared from the view.
                mPath.lineTo(x, y);
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            default:
                // Other actions are not consumed and leave the path and the last point unchanged.
                return false;
        }
        mX = x;
        mY = y;
        invalidate();
        return true;
    }
}
