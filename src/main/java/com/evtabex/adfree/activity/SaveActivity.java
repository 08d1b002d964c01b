package com.evtabex.adfree.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evtabex.adfree.WarpView11;
import com.evtabex.adfree.dialog.ManagedActivityDialog;
import com.evtabex.adfree.dialog.SettingsGenericPromptDialog;
import com.evtabex.adfree.dialog.ManagedDialogsActivity;

/**
 * Save screen: shows the picture EditActivity wrote, lets the user doodle on it, share it or
 * put it in the gallery; saving ends with RESULT_OK.
 */
public class SaveActivity extends ManagedDialogsActivity {
    static final int SETTINGS_DIALOG = 0;
    /** The stroke colours that `color` steps through. */
    static final int[] COLORS = { Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE };

    WarpView11 wv = null;
    Bitmap mBitmap = null;
    Uri bmpUri = null;
    String bmpPath = null;
    int colorIndex = 0;
    SettingsGenericPromptDialog settings = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.save);
        wv = (WarpView11) findViewById(R.id.WarpedImage);

        Bundle info = getIntent().getBundleExtra("info");
        bmpUri = info.getParcelable("bmpUri");
        bmpPath = info.getString("bmpPath");
        mBitmap = BitmapFactory.decodeFile(bmpPath);
        // Plain mode: the picture is drawn as it is and touches never reach the warp path.
        wv.disable();
        wv.setImageBitmap(mBitmap);

        settings = new SettingsGenericPromptDialog(this, SETTINGS_DIALOG, null, R.layout.settings);
        registerDialog(settings);
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.doodle:
                // Setting the image again in doodle mode makes its canvas and mesh; later presses
                // only show the settings, so the strokes stay.
                if (wv.DISABLED != 2) {
                    wv.doodle();
                    wv.setImageBitmap(mBitmap);
                }
                settings.show();
                break;
            case R.id.color:
                colorIndex = (colorIndex + 1) % COLORS.length;
                wv.getPaint().setColor(COLORS[colorIndex]);
                settings.hide();
                break;
            case R.id.blur:
                wv.getPaint().setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
                settings.hide();
                break;
            case R.id.normal:
                wv.getPaint().setMaskFilter(null);
                settings.hide();
                break;
            case R.id.share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(Intent.createChooser(share, "Share the picture"));
                break;
            case R.id.save:
                Uri saved = EditActivity.saveImage(this, wv.loadBitmap());
                Toast.makeText(this, saved != null ? "The picture is in the gallery." : "The picture could not be saved.", Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    public void dialogFinished(ManagedActivityDialog dialog, int buttonWhichID) {
    }
}
