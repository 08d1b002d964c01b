/*
 * Shows a bitmap as a grid of mesh vertices and reshapes it by moving those vertices under the
 * finger with a drag, pucker or bloat brush. Each change to mVerts is copied into mVertsHistory,
 * and resetImg and undoImg move an index through that list to copy snapshots back. DISABLED
 * chooses the mode: draw the mesh, draw the plain bitmap, or draw the mesh and then let the
 * inherited doodle code draw and take touches. The bitmap, BRUSH_SIZE and createCanvas come from
 * DoodleView. The Context must be an EditActivity, because both the constructor and touch handling
 * cast it.
 */
package com.evtabex.adfree;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.evtabex.adfree.activity.EditActivity;

import java.util.ArrayList;

public final class WarpView11 extends DoodleView {

    // 0 = warping, 1 = plain bitmap, 2 = doodling
    public int DISABLED = 0;
    /**
     * Selects which of DRAG, PUCKER or BLOAT onTouchEvent applies.
     */
    public int BRUSH_TYPE = DRAG;

    public static final int DRAG = 0;
    public static final int PUCKER = 1;
    public static final int BLOAT = 2;

    private Xfermode mMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    private Paint mMeshBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int WIDTH = 42;
    private int HEIGHT = 57;
    /**
     * COUNT and the arrays are set once the constructor has fitted HEIGHT to the screen: 43
     * columns of vertices by HEIGHT + 1 rows.
     */
    private int COUNT;
    private final float[] mVerts;
    /**
     * Holds copies of mVerts, never references to it. The index is one past the newest snapshot
     * after each stroke and steps back and forth from there.
     */
    private ArrayList<float[]> mVertsHistory = null;
    private int mVertsHistoryIndex = 0;
    /**
     * Holds the undistorted grid that buildMesh fills. restoreImg copies it back.
     */
    private final float[] mOrig;

    private Context context = null;
    private WarpAnimation animation = null;

    PaintDrawable paintDrawable = null;

    int viewWidth;

    int viewHeight;

    /**
     * Last integer touch position for the drag brush. Deltas are measured from it.
     */
    private int mLastWarpX = 0;
    private int mLastWarpY = 0;

    boolean firstTime = true;

    public WarpView11(Context c, AttributeSet a) {
        super(c, a);
        mVertsHistory = new ArrayList<float[]>();
        context = c;
        // An 800 by 480 display gives ratio 1.67 and HEIGHT 70.
        float ratio = (float) ((Activity) context).getWindowManager().getDefaultDisplay().getHeight() / ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // Sizes the row count from the screen's height-to-width ratio, so the vertex arrays, which
        // are final, get their fixed size here once.
        HEIGHT = (int)(WIDTH * ratio);
        COUNT = (WIDTH + 1) * (HEIGHT + 1);
        mVerts = new float[COUNT*2];
        mOrig = new float[COUNT*2];
        setFocusable(true);
        mMeshBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mMeshBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        paintDrawable = new PaintDrawable();
        paintDrawable.getPaint().setColor(Color.TRANSPARENT);
        setBackgroundDrawable(paintDrawable);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getVertsHistoryIndex() {
        return mVertsHistoryIndex;
    }

    public int getVertsHistorySize() {
        return mVertsHistory.size();
    }

    public void doodle() {
        DISABLED = 2;
    }

    public void disable() {
        DISABLED = 1;
    }

    public void enable() {
        DISABLED = 0;
    }

    public float[] getVerts() {
        return mVerts;
    }

    public void setVerts(float[] verts) {
        System.arraycopy(verts, 0, mVerts, 0, verts.length);
    }

    /**
     * Cuts the history after the current index so a new stroke replaces any later snapshots. For
     * example, size 5 with index 2 removes entries 4 and 3, keeps 0 to 2, and leaves index 3,
     * ready for addToHistory to append.
     */
    void clearRemainingHistory() {
        if(mVertsHistoryIndex < mVertsHistory.size()) {
            for (int i = mVertsHistory.size() - 1; i > mVertsHistoryIndex; i--)
                mVertsHistory.remove(i);
            mVertsHistoryIndex = mVertsHistory.size();
        }
        if(animation != null && !animation.hasEnded())
            clearAnimation();
    }

    void addToHistory(float[] verts) {
        float [] auxVerts = new float[verts.length];
        System.arraycopy(verts, 0, auxVerts, 0, verts.length);
        mVertsHistory.add(auxVerts);
        mVertsHistoryIndex = mVertsHistory.size();
    }

    /**
     * Places the vertices evenly over the bitmap's own pixel size, row by row, into both mVerts
     * and mOrig. It then resets the history to one snapshot of the original grid with index 1.
     */
    private void buildMesh() {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        int index = 0;
        for (int y = 0; y <= HEIGHT; y++) {
            float fy = h * y / HEIGHT;
            for (int x = 0; x <= WIDTH; x++) {
                float fx = w * x / WIDTH;
                setXY(mVerts, index, fx, fy);
                setXY(mOrig, index, fx, fy);
                index += 1;
            }
        }
        mVertsHistory.clear();
        addToHistory(mOrig);
    }

    private static void setXY(float[] array, int index, float x, float y) {
        array[index*2 + 0] = x;
        array[index*2 + 1] = y;
    }

    /**
     * Mode 1 draws the bitmap unwarped at its pixel size from the top-left corner. Mode 2 draws
     * the mesh first, so the superclass's doodle drawing lands on top of it.
     */
    @Override protected void onDraw(Canvas canvas) {
        if (DISABLED == 0) {
            if (mBitmap != null) {
                canvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, mMeshBitmapPaint);
            }
        }
        else if (DISABLED == 1){
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, null, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mMeshBitmapPaint);
            }
        }
        else if (DISABLED == 2) {
            canvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0/*vertOffset*/, null, 0, mMeshBitmapPaint);
            super.onDraw(canvas);
        }
    }


    @Override public boolean onTouchEvent(MotionEvent event) {
        if (DISABLED == 0) {
            ((EditActivity)context).stopAnimation();
            float [] pt = {event.getX(), event.getY()};
            int x = (int) pt[0];
            int y = (int) pt[1];
            if(BRUSH_TYPE == PUCKER){
                // Pucker and bloat act on every event except the press, including the release.
                // Each such event pushes one snapshot.
                if (!(event.getAction() == MotionEvent.ACTION_DOWN)) {
                    pucker_warp(pt[0], pt[1]);
                    invalidate();
                    clearRemainingHistory();
                    addToHistory(mVerts);
                }
            }
            else if(BRUSH_TYPE == BLOAT){
                if (!(event.getAction() == MotionEvent.ACTION_DOWN)) {
                    bloat_warp(pt[0], pt[1]);
                    invalidate();
                    clearRemainingHistory();
                    addToHistory(mVerts);
                }
            }
            else if(BRUSH_TYPE == DRAG){
                // The press only records the start point, so the first move is measured from where
                // the finger landed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mLastWarpX = x;
                    mLastWarpY = y;
                }
                // Warps only when the integer position changed. This also keeps the drag length in
                // warp from being zero.
                if(mLastWarpX != x || mLastWarpY != y) {
                    warp(pt[0], pt[1], x - mLastWarpX, y - mLastWarpY);
                    mLastWarpX = x;
                    mLastWarpY = y;
                    invalidate();
                    clearRemainingHistory();
                    addToHistory(mVerts);

                }
            }
            // Returning true keeps the rest of the gesture coming to this view. Mode 1 returns
            // false and ignores touches.
            return true;
        }
        else if(DISABLED == 2) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Shifts every vertex along the drag direction by 4 times the unit drag vector times pull.
     * Pull falls off as about K over distance cubed and is capped at 0.9. With K 10000, a vertex
     * 20 px away gets pull 1.25, capped to 0.9, and moves 3.6 px. At 100 px it moves 0.04 px.
     * Source and destination are the same array, and each vertex uses only its own coordinates.
     */
    private void warp(float cx, float cy, float distx, float disty) {
        final float K = 10000*BRUSH_SIZE;
        float[] src = mVerts;
        float[] dst = mVerts;
        for (int i = 0; i < COUNT*2; i += 2) {
            float x = src[i+0];
            float y = src[i+1];
            float dx = cx - x;
            float dy = cy - y;
            float dists = FloatMath.sqrt((distx*distx)+(disty*disty));
            float dd = dx*dx + dy*dy;
            float d = FloatMath.sqrt(dd);
            float pull = 0;
            // A vertex exactly under the finger keeps pull 0 and does not move.
            if (dd != 0) {
                pull = K / (1e-6f + dd);
                pull /= (1e-6f + d);
            }
            if (pull >= 1) pull = .9f;
            dst[i+0] = x + 4 * distx / dists * pull;
            dst[i+1] = y + 4 * disty / dists * pull;
        }
    }

    /**
     * Since atan2 takes (dx, dy) here, sin(angle) is dx/d and cos(angle) is dy/d. Subtracting
     * therefore pushes each vertex straight away from the touch point by pull, at most 1 px per
     * event.
     */
    private void bloat_warp(float cx, float cy) {
        final float K = 10000 * BRUSH_SIZE;
        float[] src = mVerts;
        float[] dst = mVerts;
        for (int i = 0; i < COUNT * 2; i += 2) {
            float x = src[i + 0];
            float y = src[i + 1];
            float dx = cx - x;
            float dy = cy - y;
            float dd = dx * dx + dy * dy;
            float d = FloatMath.sqrt(dd);
            float pull = K / (1e-6f + dd);
            pull /= (1e-6f + d);
            float angle = (float) Math.atan2(dx, dy);
            if (pull >= 1)
                pull = 1;
            dst[i + 0] = (float)(x - Math.sin(angle) * pull);
            dst[i + 1] = (float)(y - Math.cos(angle) * pull);
        }
    }

    /**
     * Uses the same falloff as bloat_warp but adds the offset, so vertices move toward the touch
     * point by at most 1 px per event.
     */
    private void pucker_warp(float cx, float cy) {
        final float K = 10000 * BRUSH_SIZE;
        float[] src = mVerts;
        float[] dst = mVerts;
        for (int i = 0; i < COUNT * 2; i += 2) {
            float x = src[i + 0];
            float y = src[i + 1];
            float dx = cx - x;
            float dy = cy - y;
            float dd = dx * dx + dy * dy;
            float d = FloatMath.sqrt(dd);
            float pull = K / (1e-6f + dd);
            pull /= (1e-6f + d);
            float angle = (float) Math.atan2(dx, dy);
            if (pull > 1)
                pull = 1;
            dst[i + 0] = (float)(x + Math.sin(angle) * pull);
            dst[i + 1] = (float)(y + Math.cos(angle) * pull);
        }
    }

    /**
     * Steps the history index back by one and copies the snapshot at the new index into mVerts.
     * When the index reaches 1 or 0, the mesh paint is replaced with a fresh anti-aliased one.
     */
    public void resetImg() {
            if (DISABLED == 0) {
                    if (mVertsHistoryIndex > 0) {
                        mVertsHistoryIndex--;
                        System.arraycopy(mVertsHistory.get(mVertsHistoryIndex), 0, mVerts, 0, mVertsHistory.get(mVertsHistoryIndex).length);
                        if(mVertsHistoryIndex <= 1)
                            mMeshBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        invalidate();
                    }
            }
            else if (DISABLED == 2)
                invalidate();
    }

    /**
     * Empties the history with index 0, so resetImg and undoImg do nothing until the next stroke
     * pushes a snapshot.
     */
    public void restoreImg() {
        mMeshBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mVertsHistory.clear();
        mVertsHistoryIndex = 0;
        System.arraycopy(mOrig, 0, mVerts, 0, mOrig.length);
        invalidate();
    }

    /**
     * Copies the snapshot at the index into mVerts and then advances, so repeated calls walk
     * forward until the index equals the list size.
     */
    public void undoImg() {
        if(DISABLED == 0) {
            if (mVertsHistoryIndex < mVertsHistory.size()) {
                System.arraycopy(mVertsHistory.get(mVertsHistoryIndex), 0, mVerts, 0, mVertsHistory.get(mVertsHistoryIndex).length);
                invalidate();
                mVertsHistoryIndex++;
            }
        }
        else if(DISABLED == 2)
            invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Works on a mutable ARGB_8888 copy of the given bitmap, not on the caller's bitmap. In
        // mode 1 the mesh and history stay as they were.
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if(DISABLED == 0 || DISABLED == 2) {
            createCanvas();
            buildMesh();
        }
        invalidate();
    }

    public void setImagePath(String filePath) {
        mBitmap = BitmapFactory.decodeFile(filePath);
        // decodeFile gives null when the file cannot be decoded. The mesh is then left unchanged,
        // and only mode 0 rebuilds it.
        if(DISABLED == 0 && mBitmap != null) {
            buildMesh();
        }
        invalidate();
    }

    public void setImageURI(Uri imgUri) {
        // Looks up the file path in the MediaStore DATA column. If there is no row or no such
        // column, filePath stays null.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = context.getContentResolver().query(imgUri,
                filePathColumn, null, null, null);
        String filePath = null;
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        if (cursor.moveToFirst() && columnIndex >= 0)
            filePath = cursor.getString(columnIndex);
        cursor.close();
        mBitmap = BitmapFactory.decodeFile(filePath);
        if(DISABLED == 0 && mBitmap != null) {
            buildMesh();
        }
        invalidate();
    }

    /**
     * Renders the view, in its current mode, into a new bitmap the size of the source image.
     * layout first resizes the view's bounds to that size, and that change stays after the call.
     */
    public Bitmap loadBitmap() {
        int height = mBitmap.getHeight();
        int width = mBitmap.getWidth();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        layout(0, 0, width, height);
        draw(c);
        return b;
    }

    @Override
    public void startAnimation(Animation animation){
        super.startAnimation(animation);
        // Keeps the animation so clearRemainingHistory can cancel it if it is still running.
        // Anything other than a WarpAnimation fails this cast.
        this.animation = (WarpAnimation) animation;
    }

    @Override
    protected void onAnimationStart(){
        super.onAnimationStart();
    }

    @Override
    protected void onAnimationEnd(){
        super.onAnimationEnd();
        // Flips the shared static state between the two ended values, so the next run can go the
        // other way. Other states are left as they are.
        if(WarpAnimation.CURRENT_STATE == WarpAnimation.BACKWARD_ENDED) {
            WarpAnimation.CURRENT_STATE = WarpAnimation.FORWARD_ENDED;
        }
        else if(WarpAnimation.CURRENT_STATE == WarpAnimation.FORWARD_ENDED) {
            WarpAnimation.CURRENT_STATE = WarpAnimation.BACKWARD_ENDED;
        }
        this.clearAnimation();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Caches the measured size for getViewWidth and getViewHeight.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
    }
}
