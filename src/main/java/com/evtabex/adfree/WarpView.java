/*
 * Draws a bitmap through a grid of mesh vertices and lets touches deform that grid with a drag,
 * pucker or bloat brush. The constructor sizes the grid from the screen's aspect ratio, and
 * buildMesh lays it evenly over the bitmap when an image is set while enabled. Each touch event
 * that moves vertices saves a copy into a history list. resetImg and undoImg step an index back
 * and forward through that list, WarpAnimation calls them frame by frame, and restoreImg returns
 * to the untouched grid.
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
import android.graphics.Xfermode;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.evtabex.adfree.activity.EditActivity;

import java.util.ArrayList;

public final class WarpView extends View {

	public static final int DRAG = 0;
	public static final int PUCKER = 1;
	public static final int BLOAT = 2;
	
	public static final float SMALL = 0.25f;
	public static final float MEDIUM = 0.5f;
	public static final float BIG = 2.0f;
	

	/**
	 * 0 means warping is on; any other value draws the plain bitmap and passes touches to View.
	 */
	public int DISABLED = 0;
	public int BRUSH_TYPE = DRAG;
	/**
	 * Scales the constant K in every warp method, so doubling it doubles the pull before the cap.
	 */
	public float BRUSH_SIZE = 1.0f;

	private Xfermode mMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	
    private float           radius = 6;
    private Paint           mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int WIDTH = 42;
	private int HEIGHT = 57;
	
	/**
	 * Set with the arrays once the constructor has fitted HEIGHT to the screen: 43 columns of
	 * vertices by HEIGHT + 1 rows.
	 */
	private int COUNT;

	private Bitmap mBitmap = null;
	/**
	 * Interleaved x,y pairs, vertex i at [2i] and [2i+1], row by row; warps edit it in place and
	 * onDraw reads it.
	 */
	private final float mVerts[];
	/**
	 * mVertsHistoryIndex is where resetImg and undoImg move from; it equals the size after each
	 * new snapshot.
	 */
	private ArrayList<float[]> mVertsHistory = null;
	private int mVertsHistoryIndex = 0;
	
	
	private final float mOrig[];
	
	private Context context = null;
	private WarpAnimation animation = null;
	

	PaintDrawable paintDrawable = null;
	
	public WarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVertsHistory = new ArrayList<float[]>();

		this.context = context;

		// Context must be an Activity or the cast throws. On a 1280 by 720 display the ratio is
		// about 1.78, so HEIGHT is (int)(42 * 1.78) = 74 and COUNT is 43 * 75 = 3225, giving 6450
		// floats per array.
		float ratio = (float) ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight()
				/ ((Activity) context).getWindowManager().getDefaultDisplay()
						.getWidth();

		HEIGHT = (int) (WIDTH * ratio);
		COUNT = (WIDTH + 1) * (HEIGHT + 1);
		mVerts = new float[COUNT * 2];
		mOrig = new float[COUNT * 2];

		setFocusable(true);
	
		mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
		mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);		
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setXfermode(mMode );

		paintDrawable = new PaintDrawable();
		paintDrawable.getPaint().setColor(Color.TRANSPARENT);

		setBackgroundDrawable(paintDrawable);
	}
	
	public int getVertsHistoryIndex() {
		return mVertsHistoryIndex;
	}
	
	public int getVertsHistorySize() {
		return mVertsHistory.size();
	}
	
	public void disable() {
		DISABLED = 1;
	}

	public void enable() {
		DISABLED = 0;
	}

	/**
	 * Returns the live array, so a caller's changes show on the next draw.
	 */
	public float[] getVerts(){
		return  mVerts;
	}
	
	/**
	 * Copies verts.length floats, so an array longer than COUNT * 2 throws.
	 */
	public void setVerts(float[] verts){
		 System.arraycopy(verts, 0, mVerts, 0,	verts.length);
	}
	
	/**
	 * Drops snapshots after the current index before a new one is added. With size 5 and index 2,
	 * entries 4 and 3 go, entry 2 stays, and the index becomes 3. A running replay is cleared.
	 */
	void clearRemainingHistory() {
		if (mVertsHistoryIndex < mVertsHistory.size()) {
			for (int i = mVertsHistory.size() - 1; i > mVertsHistoryIndex; i--) {
				mVertsHistory.remove(i);
			}
			mVertsHistoryIndex = mVertsHistory.size();
		}
		
		if(animation!=null && !animation.hasEnded())
			clearAnimation();
	}

	/**
	 * Stores a copy because the caller keeps editing the same array.
	 */
	void addToHistory(float [] verts) {
		float[] auxVerts=new float[verts.length];
		System.arraycopy(verts, 0, auxVerts, 0,
				verts.length);
		mVertsHistory.add(auxVerts);
		mVertsHistoryIndex = mVertsHistory.size();
	}

	
    /**
     * Fills mVerts and mOrig with the same even grid over the bitmap's pixels. For an 840 pixel
     * wide bitmap, column x sits at x * 20, so column 42 lands on the right edge.
     */
    private void buildMesh() {
        final float w = mBitmap.getWidth();
        final float h = mBitmap.getHeight();
        int index = 0;
        for (int y = 0; y <= HEIGHT; y++) {
            float fy = y * h / HEIGHT;
            for (int x = 0; x <= WIDTH; x++) {
                float fx = x * w / WIDTH;
                setXY(mVerts, index, fx, fy);
                setXY(mOrig, index, fx, fy);
                index++;
            }
        }
    }
    

    private static void setXY(final float[] array, final int index, final float x, final float y) {
        array[index*2 + 0] = x;
        array[index*2 + 1] = y;
    }

	
    @Override 
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(DISABLED == 0) {
		    if (mBitmap != null)
		    	canvas.drawBitmapMesh(mBitmap, WIDTH, HEIGHT, mVerts, 0, null, 0, mBitmapPaint);
    	}
        else {
		    if (mBitmap != null)
		    	canvas.drawBitmap(mBitmap, 0, 0,mBitmapPaint);
        }
		    	
    }
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
	    
    	// Returning true while enabled keeps this gesture's later events coming here.
    	boolean res=true;
	    
	    if(DISABLED == 0) {
	    	((EditActivity) context).stopAnimation();
			// Bitmap filtering smooths the stretched pixels while warped.
			mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	    	float pt[] = { event.getX(), event.getY() };
			int x = (int)pt[0];
            int y = (int)pt[1];
            
	       	// Pucker and bloat act on every event except touch down, so each move and the final
	       	// lift apply one step and save a snapshot.
	       	if(BRUSH_TYPE == PUCKER){
	    		if(event.getAction() != MotionEvent.ACTION_DOWN) {
	    			pucker_warp(pt[0], pt[1]);
	    			invalidate();
	    			clearRemainingHistory();
	    			addToHistory(mVerts);
	    		}
	    	}
	    	else if(BRUSH_TYPE == BLOAT){
	    		if(event.getAction() != MotionEvent.ACTION_DOWN) {
	    			bloat_warp(pt[0], pt[1]);
	    			invalidate();
	    			clearRemainingHistory();
	    			addToHistory(mVerts);
	    		}
	    	}
	    	else if(BRUSH_TYPE==DRAG){
	    		
	    		// Recording the down position makes the test below false on down, so dragging
	    		// warps only once the integer position changes; this also keeps ddist in warp
	    		// above zero.
	    		if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mLastWarpX = x;
                    mLastWarpY = y;
	            }
	    		
                if (mLastWarpX != x || mLastWarpY != y) {
                    warp(pt[0], pt[1], x - mLastWarpX, y - mLastWarpY);
                    mLastWarpX = x;
                    mLastWarpY = y;
                    invalidate();
	    			clearRemainingHistory();
	    			addToHistory(mVerts);
                }
                
	    	}

	    }
	    else
	    	res= super.onTouchEvent(event);
	
		
		return res;
	}
	
    private int mLastWarpX = 0;
    private int mLastWarpY = 0;
 

	/**
	 * Moves every vertex along the drag direction by 4 * pull pixels, pull being about K / d cubed
	 * at distance d. With BRUSH_SIZE 1 and d = 30, pull = 10000 / 900 / 30 ≈ 0.37, a 1.5 pixel
	 * shift. At d = 20 it is 1.25, capped to 0.9, so no vertex moves over 3.6 pixels per event.
	 */
	private void warp(float cx, float cy, float distx, float disty) {
		final float K = 10000 * BRUSH_SIZE;
		
		final float[] src = mVerts;
		final float[] dst = mVerts;
		
		for (int i = 0; i < COUNT * 2; i += 2) {
                        float x = src[i+0];
                        float y = src[i+1];
                        float dx = cx - x;
                        float dy = cy - y;
                        
                        float ddist = FloatMath.sqrt(distx*distx + disty*disty);
                        float dd = dx*dx + dy*dy;
                        float d = FloatMath.sqrt(dd);
                        float pull; 
                        if(dd == 0)
                        	pull =0;
                        else {
                        	pull= K / (1e-6f + dd);
	                        pull /= (1e-6f + d);
                        }
 
                        pull =pull>= 1.0f ? .9f :pull;// pulls of 1.0f or more are limited to 0.9f
                        
                        dst[i+0] = x + 4*distx/ddist*pull;
                        dst[i+1] = y + 4*disty/ddist*pull;

		}
	    
	}
	
	/**
	 * Since atan2 takes (dx, dy), sin(atg) is dx / d and cos(atg) is dy / d. Subtracting therefore
	 * pushes each vertex away from the touch by pull, at most 1 pixel per event.
	 */
	private void bloat_warp(float cx, float cy) {
		final float K = 10000 * BRUSH_SIZE;
		final float[] src = mVerts;
		final float[] dst = mVerts;

		for (int i = 0; i < COUNT * 2; i += 2) {
			float x = src[i + 0];
			float y = src[i + 1];
			float dx = cx - x;
			float dy = cy - y;
			float dd = dx * dx + dy * dy;
			float d = FloatMath.sqrt(dd);
			float pull = K / (1e-6f + dd);
			pull /= (1e-6f + d);
			float atg = (float) Math.atan2(dx, dy);

			pull = pull > 1.0f ? 1.0f : pull;// max pull of 1.0f
			dst[i + 0] = (float) (x - Math.sin(atg) * pull);
			dst[i + 1] = (float) (y - Math.cos(atg) * pull);
		}
	}
	
	/**
	 * Same pull as bloat_warp but added, so vertices move toward the touch.
	 */
	private void pucker_warp(float cx, float cy) {
		final float K = 10000 * BRUSH_SIZE;
		final float[] src = mVerts;
		final float[] dst = mVerts;

		for (int i = 0; i < COUNT * 2; i += 2) {
			float x = src[i + 0];
			float y = src[i + 1];
			float dx = cx - x;
			float dy = cy - y;
			float dd = dx * dx + dy * dy;
			float d = FloatMath.sqrt(dd);
			float pull = K / (1e-6f + dd);
			pull /= (1e-6f + d);
			float atg = (float) Math.atan2(dx, dy);

			pull = pull > 1.0f ? 1.0f : pull;// max pull of 1.0f

			dst[i + 0] =  (float)(x + Math.sin(atg) * pull);
			dst[i + 1] =  (float)(y + Math.cos(atg) * pull);
		}
	}
	
	/**
	 * Steps back one snapshot: from index 3 it moves to 2 and copies entry 2. Right after
	 * addToHistory that entry equals mVerts, so the first step shows no change. Nothing happens at
	 * index 0.
	 */
	public void resetImg(){ 
		if(mVertsHistoryIndex > 0) {
			mVertsHistoryIndex--;
			System.arraycopy(mVertsHistory.get(mVertsHistoryIndex), 0, mVerts, 0,
					mVertsHistory.get(mVertsHistoryIndex).length);
			if(mVertsHistoryIndex <=1) 
				mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			invalidate();
		}
	}
	
	/**
	 * Empties history, so resetImg and undoImg do nothing until new snapshots are added.
	 */
	public void restoreImg(){ 
		mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mVertsHistory.clear();
		mVertsHistoryIndex = 0;
		System.arraycopy(mOrig, 0, mVerts, 0, mOrig.length);
		invalidate();
	}

	/**
	 * Copies the entry at the index, then advances. From index 0 it shows entry 0 and leaves the
	 * index at 1.
	 */
	public void undoImg(){
		if(mVertsHistoryIndex < mVertsHistory.size()) {
			System.arraycopy(mVertsHistory.get(mVertsHistoryIndex), 0, mVerts, 0,
					mVertsHistory.get(mVertsHistoryIndex).length);
			invalidate();
			mVertsHistoryIndex++;
		}
	}

	/**
	 * Rebuilds the mesh only when enabled; enable() itself never rebuilds it.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		if(DISABLED == 0) {
        	buildMesh(); 
        }
		invalidate();
	}

	/**
	 * If decoding fails, mBitmap is null, so onDraw draws nothing and loadBitmap throws.
	 */
	public void setImagePath(String filePath) {
		mBitmap = BitmapFactory.decodeFile(filePath);
        if(DISABLED == 0 && mBitmap != null) {
        	buildMesh(); 
        }

		invalidate();
	}
	
	public void setImageURI(Uri imgUri) {

		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		// Reads the file path from the MediaStore DATA column for the URI, then decodes it as
		// setImagePath does.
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
	 * Lays the view out at the image's size and draws it, including any mesh warp when enabled,
	 * into a new ARGB_8888 bitmap. Requires an image to be set.
	 */
	public Bitmap loadBitmap() {
		int ih = this.mBitmap.getHeight();
		int iw = this.mBitmap.getWidth();
		Bitmap b = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		this.layout(0, 0, iw, ih);
		this.draw(c);
		return b;
	}


	
	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);		
		// Only a WarpAnimation may be passed, or the cast throws. Keeping it lets
		// clearRemainingHistory stop a running replay.
		this.animation = (WarpAnimation)animation;
	}
		
	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		// Flips the shared direction at the end of each run.
		if(WarpAnimation.CURRENT_STATE == WarpAnimation.BACKWARD_ENDED)
			WarpAnimation.CURRENT_STATE = WarpAnimation.FORWARD_ENDED;
		else if(WarpAnimation.CURRENT_STATE == WarpAnimation.FORWARD_ENDED)
			WarpAnimation.CURRENT_STATE = WarpAnimation.BACKWARD_ENDED;

		clearAnimation();
	}


	boolean firstTime = true;
}
