/*
 * Loads a picture into a WarpView for brush-based warping, then saves the result and hands it to
 * SaveActivity. onCreate takes the "imgUri" from the intent's "info" bundle and resolves it to a
 * file path through MediaStore. loadBmp decodes that file downsampled, and scaleBmp fits it to the
 * view. The options menu sets brush size and type on the view, while doClick drives reset, undo, a
 * repeating WarpAnimation and the save. The mesh vertices survive a configuration change through
 * onRetainNonConfigurationInstance, and the activity finishes as soon as SaveActivity returns.
 */
package com.evtabex.adfree.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evtabex.adfree.WarpAnimation;
import com.evtabex.adfree.WarpView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EditActivity extends Activity {
    /**
     * Request code for SaveActivity; onActivityResult finishes on any result without comparing it.
     */
    static final int SAVE_ACTIVITY = 0;

    WarpView wv = null;
    Button bDrag = null;
    Button bPucker = null;
    Button bBloat = null;
    /**
     * Working bitmap after decoding, rotation and scaling. It is recycled and nulled in clean, and
     * the done button does nothing while it is null.
     */
    private Bitmap mBitmap;
    /**
     * Content Uri of the source image, replaced by the file Uri of the saved PNG once done writes
     * a file.
     */
    Uri bmpUri = null;
    /**
     * File path read from MediaStore's DATA column, then overwritten by saveImagetoFolder with the
     * saved file's path, which is what SaveActivity receives.
     */
    String bmpPath = null;
    private float[] mVerts = null;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    /**
     * Created once in onCreate around the view; stopAnimation and doClick use its started and
     * ended flags to decide whether it is running.
     */
    Animation animation = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.edit);
        wv = (WarpView) findViewById(R.id.editwv);

        animation = new WarpAnimation(wv);

        Toast.makeText(this, "Press the Menu button to bring out the Brush options!", Toast.LENGTH_LONG).show();
        
        Bundle info = this.getIntent().getBundleExtra("info");
        if (info != null) {
            // A long press on restore calls restoreImg, while a plain click reaches doClick's
            // resetImg. Returning true consumes the long press, so the click does not also fire.
            ImageButton b = (ImageButton) findViewById(R.id.restore);
            b.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    stopAnimation();
                    wv.restoreImg();
                    return true;
                }
            });

            Uri u = info.getParcelable("imgUri");
            if (u != null) {
                // Resolves the content Uri to a file path via the DATA column; picPath stays null
                // when the cursor is empty or lacks the column.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(u, filePathColumn, null, null, null);
                String picPath = null;
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0)
                    picPath = cursor.getString(columnIndex);
                cursor.close();
                mBitmap = loadBmp(picPath);
                bmpUri = u;
                bmpPath = picPath;
                // scaleBmp reads mBitmap, so it runs only after a successful decode; on failure
                // the view gets no image.
                if (mBitmap != null) {
                    scaleBmp();
                    wv.setImageBitmap(mBitmap);
                } else {
                    Toast.makeText(this, "The image could not be loaded!\nWe are sorry for the inconvenience.", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Without an info bundle there is no source Uri, so bmpUri and bmpPath stay null until
            // a save.
            mBitmap = loadBmp("");
            if (mBitmap != null) {
                scaleBmp();
                wv.setImageBitmap(mBitmap);
            }
        }

        // Mesh kept across a configuration change by onRetainNonConfigurationInstance. It is
        // applied after the image is set, so the restored warp replaces the fresh mesh. A turn
        // between portrait and landscape changes the mesh's rows, so the picture starts afresh.
        mVerts = (float[]) getLastNonConfigurationInstance();
        if (mVerts != null && mVerts.length == wv.getVerts().length) {
            wv.setVerts(mVerts);
            wv.invalidate();
        }
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions, and
     * the second decodes pixels with a sample size chosen from them. Images within 1080 on both
     * sides load at full size. Otherwise the sample size starts at 4 and doubles while both scaled
     * sides still exceed 1080. For 4000x3000, a size of 4 already gives 1000x750, so the loop does
     * not run. Returns the second decode's result, which is null when the file cannot be decoded.
     */
    public Bitmap loadBmp(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int height = opts.outHeight;
        int width = opts.outWidth;
        int sampleSize;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        opts = new BitmapFactory.Options();
        opts.inDither = true;
        opts.inScaled = true;
        opts.inPurgeable = true;
        // Density and target density get the same value, so the decoder adds no density scaling on
        // top of the sample size.
        opts.inDensity = (int) metrics.density;
        opts.inTargetDensity = (int) metrics.density;

        if (width > 1080 || height > 1080){

            sampleSize = 4;
            while(width / sampleSize > 1080 && height / sampleSize > 1080){
                sampleSize *= 2;
            }
            opts.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.warp_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Size items only change BRUSH_SIZE. Every item, including unknown ids, is reported as
        // handled.
        switch (item.getItemId()) {
            // enable() follows each type change.
            case R.id.small:
                wv.BRUSH_SIZE = WarpView.SMALL;
                break;
            case R.id.medium:
                wv.BRUSH_SIZE = WarpView.MEDIUM;
                break;
            case R.id.large:
                wv.BRUSH_SIZE = WarpView.BIG;
                break;
            case R.id.drag:
                wv.BRUSH_TYPE = WarpView.DRAG;
                wv.enable();
                break;
            case R.id.pucker:
                wv.BRUSH_TYPE = WarpView.PUCKER;
                wv.enable();
                break;
            case R.id.bloat:
                wv.BRUSH_TYPE = WarpView.BLOAT;
                wv.enable();
                break;
            default:
        }
        return true;
    }

    /**
     * Clears the animation from the view and puts the play button back to its play icon. The check
     * passes whenever the animation has started or has not ended, which includes a fresh
     * animation.
     */
    public void stopAnimation(){
        if(animation.hasStarted() || !animation.hasEnded()){
            wv.clearAnimation();
            ImageButton b = (ImageButton) findViewById(R.id.play);
            b.setBackgroundResource(R.drawable.selector_play);
        }    
    }

    public void doClick(View v) {
        switch(v.getId()){
            case R.id.restore:
                if(animation.hasStarted() || !animation.hasEnded()){
                    stopAnimation();
                }
                wv.resetImg();
                break;
            case R.id.undo:
                if(animation.hasStarted() || !animation.hasEnded()){
                    stopAnimation();
                }
                wv.undoImg();
                break;
            case R.id.play:
                // Started and not yet ended means running, so the button stops it. Otherwise it
                // starts a 5 ms cycle repeated without end and shows the stop icon.
                if(animation.hasStarted() && !animation.hasEnded()){
                    stopAnimation();
                } else {
                    animation.setDuration(5);
                    animation.setRepeatCount(Animation.INFINITE);
                    wv.startAnimation(animation);
                    ImageButton b = (ImageButton) findViewById(R.id.play);
                    b.setBackgroundResource(R.drawable.selector_stop);
                }
                break;
            case R.id.done:
                if(mBitmap != null){
                    if(animation.hasStarted() || !animation.hasEnded()){
                        wv.clearAnimation();
                    }
                    Intent i = new Intent(EditActivity.this, SaveActivity.class);
                    Bundle info = new Bundle();
                    // The view is captured only when the warp history has moved past its first
                    // entry; otherwise the unwarped mBitmap is saved directly.
                    if (wv.getVertsHistorySize() > 0 && wv.getVertsHistoryIndex() > 0) {
                        int w = mBitmap.getWidth();
                        int h = mBitmap.getHeight();
                        LinearLayout.LayoutParams oldParam = (LinearLayout.LayoutParams) wv.getLayoutParams();
                        // Lays the view out at the bitmap's size so the drawing cache matches the
                        // image dimensions. The old layout params are then set back, so the next
                        // layout pass returns the view to its place.
                        wv.layout(0, 0, w, h);
                        wv.setDrawingCacheEnabled(true);

                        // Copies the cache because disabling the cache on the next line releases
                        // it; the copy is recycled once written.
                        Bitmap bmp = Bitmap.createBitmap(wv.getDrawingCache());
                        wv.setDrawingCacheEnabled(false);
                        wv.setLayoutParams(oldParam);
                        bmpUri = saveImagetoFolder(bmp);
                        bmp.recycle();
                    } else {
                        bmpUri = saveImagetoFolder(mBitmap);
                    }
                    // A failed write keeps the user in the editor instead of opening SaveActivity.
                    if (bmpUri == null) {
                        Toast.makeText(this, "The image could not be saved!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    info.putParcelable("bmpUri", bmpUri);
                    info.putString("bmpPath", bmpPath);
                    i.putExtra("info", info);
                    startActivityForResult(i, SAVE_ACTIVITY);
                    System.gc();

                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    boolean deleteImage(Uri uri) {
      getContentResolver().delete(uri, null, null);
      return true;
    }

    /**
     * Rotates wider-than-tall images by 90 degrees so they stand upright, then scales them
     * uniformly to fit the view. The view's layout size is read as dp. A negative value, as for
     * MATCH_PARENT or WRAP_CONTENT, falls back to the display width minus 24 dp, or to the display
     * height. Example: a 2000x1000 bitmap becomes 1000x2000, and in a 720x1200 px area s =
     * min(0.72, 0.6) = 0.6, giving 600x1200.
     */
    void scaleBmp() {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int mRotation = 90;

        Matrix matrix = new Matrix();
        Resources resources = this.getResources();

        float LP_WIDTH =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());

        ViewGroup.LayoutParams param = wv.getLayoutParams();

        float img_hpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, param.height, resources.getDisplayMetrics());
        float img_wpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, param.width, resources.getDisplayMetrics());

        if (img_wpixels < 0) img_wpixels = getWindowManager().getDefaultDisplay().getWidth() - LP_WIDTH;
        if (img_hpixels < 0) img_hpixels = getWindowManager().getDefaultDisplay().getHeight();

        if (w > h) {
            matrix.setRotate(mRotation, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, matrix, true);
        }

        w = mBitmap.getWidth();
        h = mBitmap.getHeight();

        float s = Math.min(img_wpixels / w, img_hpixels / h);
        // A zero factor would ask createScaledBitmap for a zero-sized bitmap, which it rejects, so
        // the size stays unscaled.
        if (s == 0) s = 1;
        // Compound assignment on the int sizes truncates the scaled float toward zero.
        w *= s;
        h *= s;
        mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
    }

    @Override
    protected void onDestroy() { 
        super.onDestroy();
        clean();
    }

    /**
     * Detaches background drawables, recycles the bitmap and drops the view reference so they can
     * be collected once the activity is gone.
     */
    private void clean(){
        if(wv != null) unbindDrawables(wv);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        wv = null;
        System.gc();
    }

    /**
     * Walks the view tree depth-first, clearing each background drawable's callback and emptying
     * each ViewGroup after its children are handled.
     */
    private void unbindDrawables(View v) {
        if(v.getBackground() != null)
            v.getBackground().setCallback(null);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return wv.getVerts();
    }

    /**
     * Writes a PNG named by the current millis into the evtabex folder on external storage and
     * updates bmpPath. Returns null if the write throws; the file is closed either way. PNG is
     * lossless, so quality 100 has no effect.
     */
    Uri saveImagetoFolder(Bitmap bmp) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        Uri uri = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String dir = Environment.getExternalStorageDirectory()+File.separator+"evtabex";

        File warpDir = new File(dir);
        // Only the final folder is created; if it cannot be, createNewFile throws and the method
        // returns null.
        if(!warpDir.isDirectory()) warpDir.mkdir();

        File f = new File(dir+File.separator +timeStamp+ ".png");
        try {
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
            uri = Uri.fromFile(f);
            bmpPath = f.getAbsolutePath();
        } catch (IOException e) {}

        return uri;
    }

    /**
     * Inserts a MediaStore row titled by the current millis and writes the bitmap into it as JPEG
     * at quality 100. It returns the new row's Uri, or null if opening or writing the stream
     * throws.
     */
    static Uri saveImage(Context context, Bitmap bmp) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, timeStamp);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outStream = context.getContentResolver().openOutputStream(uri, "w");
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            return uri;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {}

        return null;
    }

}
