/*
 * Robolectric tests that drive SaveActivity on a 200 by 300 picture and check what its doodle,
 * share and save buttons do. Before each test, open() writes the picture and starts the activity
 * on it, so every test begins with a fresh activity. Each test then clicks a button and reads the
 * result from the WarpView11, the started intent, the toast, the activity result or the media
 * store.
 */
package com.evtabex.adfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.evtabex.adfree.WarpView11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    Uri picture;
    SaveActivity save;
    WarpView11 wv;

    @Before
    public void open() throws Exception {
        Pictures.mediaStore();
        // The 200 by 300 size written here is the size that the display and save tests expect
        // back.
        File png = Pictures.write(new File(Environment.getExternalStorageDirectory(), "evtabex/1.png"), 200, 300);
        picture = Uri.fromFile(png);
        Bundle info = new Bundle();
        // The Uri and the path name the same file, and both go inside one Bundle that is passed as
        // the "info" extra.
        info.putParcelable("bmpUri", picture);
        info.putString("bmpPath", png.getPath());
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById.
        save = Robolectric.buildActivity(SaveActivity.class, new Intent().putExtra("info", info)).setup().get();
        wv = (WarpView11) save.findViewById(R.id.WarpedImage);
    }

    @Test
    public void showsTheSavedPicturePlain() {
        Bitmap shown = wv.loadBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(50, 150));
        assertEquals(Color.BLUE, shown.getPixel(150, 150));
        // Before doodle is switched on, a stroke is expected to report false.
        assertFalse(Pictures.stroke(wv, 50, 50));
    }

    @Test
    public void doodlePaintsStrokesWithTheSettings() {
        // Clicking doodle opens a settings dialog, and choosing the color closes it and sets the
        // paint to yellow.
        save.findViewById(R.id.doodle).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.findViewById(R.id.color).performClick();
        assertFalse(settings.isShowing());
        assertEquals(Color.YELLOW, wv.getPaint().getColor());
        Pictures.stroke(wv, 20, 100, 100, 100, 180, 100);
        Bitmap shown = wv.loadBitmap();
        // Points on the stroke's row turn yellow, while a point lower down keeps the picture's
        // red.
        assertEquals(Color.YELLOW, shown.getPixel(60, 100));
        assertEquals(Color.YELLOW, shown.getPixel(140, 100));
        assertEquals(Color.RED, shown.getPixel(60, 200));

        // Each setting needs a new dialog: blur adds a mask filter and normal removes it, while
        // the color and the pixels already painted stay.
        save.findViewById(R.id.doodle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blur).performClick();
        assertNotNull(wv.getPaint().getMaskFilter());
        save.findViewById(R.id.doodle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.normal).performClick();
        assertNull(wv.getPaint().getMaskFilter());
        assertEquals(Color.YELLOW, wv.loadBitmap().getPixel(60, 100));
    }

    @Test
    public void doodleShowsThePictureOnEveryScreenShape() throws Exception {
        for (String screen : new String[] { "+land", "w320dp-h700dp-port" }) {
            // The qualifiers are set before open() rebuilds the activity, so each pass lays out
            // the screen for that shape.
            RuntimeEnvironment.setQualifiers(screen);
            open();
            save.findViewById(R.id.doodle).performClick();
            assertEquals(Color.RED, wv.loadBitmap().getPixel(50, 150));
        }
    }

    @Test
    public void shareSendsThePicture() {
        save.findViewById(R.id.share).performClick();
        // Share starts a chooser that wraps an ACTION_SEND, and the stream extra must be the
        // original Uri.
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveWritesAJpegIntoTheMediaStore() {
        save.findViewById(R.id.save).performClick();
        assertEquals("The picture is in the gallery.", ShadowToast.getTextOfLatestToast());
        // After saving, the activity finishes with RESULT_OK.
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE };
        try (Cursor rows = save.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            // Exactly one row is expected, so the save inserts a single image.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("image/jpeg", rows.getString(1));
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only the type and size, so the file's
            // header is checked without decoding its pixels. 200 by 300 shows the JPEG keeps the
            // picture's size.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(rows.getString(0), bounds);
            assertEquals("image/jpeg", bounds.outMimeType);
            assertEquals(200, bounds.outWidth);
            assertEquals(300, bounds.outHeight);
        }
    }
}
