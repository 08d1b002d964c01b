/*
 * Checks EvtabexGallery under Robolectric: each test lists real image files from a temporary
 * storage root named sdcard in the media store and opens the gallery. It then checks how rows
 * group into folder entries, what an entry shows, and how a pick returns as a "uri" extra, through
 * a nested gallery when a folder is opened first.
 */
package com.evtabex.adfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EvtabexGalleryTest {

    File root;

    @Before
    public void store() {
        Pictures.mediaStore();
        // A device's storage root is named sdcard: pictures straight in it are not a folder.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"));
        root = Environment.getExternalStorageDirectory();
    }

    @Test
    public void folderPickUnwindsToTheCaller() throws Exception {
        // a and b share the Camera folder and c sits in Pictures, so the top grid has two entries.
        Pictures.add(Pictures.write(new File(root, "DCIM/Camera/a.jpg"), 300, 200));
        Uri b = Pictures.add(Pictures.write(new File(root, "DCIM/Camera/b.jpg"), 300, 200));
        Pictures.add(Pictures.write(new File(root, "Pictures/c.jpg"), 300, 200));
        EvtabexGallery top = Robolectric.setupActivity(EvtabexGallery.class);
        GridView grid = (GridView) top.findViewById(R.id.GalleryGrid);
        assertEquals(2, grid.getAdapter().getCount());
        View entry = grid.getAdapter().getView(0, null, grid);
        // A folder entry shows its name with the number of pictures in it, plus a thumbnail
        // bitmap.
        assertEquals("Camera (2)", ((TextView) entry.findViewById(R.id.desc)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) entry.findViewById(R.id.image)).getDrawable()).getBitmap());

        grid.performItemClick(null, 0, 0);
        // Clicking a folder starts a nested gallery for a result.
        Intent folder = shadowOf(top).getNextStartedActivityForResult().intent;
        // The nested gallery is built from that intent, as the system would start it.
        EvtabexGallery nested = Robolectric.buildActivity(EvtabexGallery.class, folder).setup().get();
        GridView pictures = (GridView) nested.findViewById(R.id.GalleryGrid);
        assertEquals(2, pictures.getAdapter().getCount());
        // Position 1 in Camera holds b; picking it finishes the nested gallery with b's URI.
        pictures.performItemClick(null, 1, 1);
        assertTrue(nested.isFinishing());
        assertEquals(b, shadowOf(nested).getResultIntent().getParcelableExtra("uri"));

        // Handing that result back makes the top gallery finish with RESULT_OK and the same URI.
        shadowOf(top).receiveResult(folder, Activity.RESULT_OK, shadowOf(nested).getResultIntent());
        assertTrue(top.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(top).getResultCode());
        assertEquals(b, shadowOf(top).getResultIntent().getParcelableExtra("uri"));
    }

    @Test
    public void picturesGroupByTheirFolder() throws Exception {
        Pictures.add(Pictures.write(new File(root, "Pictures/a.jpg"), 50, 50));
        // A row for a file that was never written, at the filesystem root; the grid count below
        // shows that it gets no entry.
        Pictures.add(new File("/x.jpg"));
        Pictures.add(Pictures.write(new File(root, "Pictures/b.jpg"), 50, 50));
        // c lies straight in the storage root, so it is listed as a picture of its own, not as a
        // folder.
        Uri loose = Pictures.add(Pictures.write(new File(root, "c.jpg"), 50, 50));
        EvtabexGallery gallery = Robolectric.setupActivity(EvtabexGallery.class);
        GridView grid = (GridView) gallery.findViewById(R.id.GalleryGrid);
        assertEquals(2, grid.getAdapter().getCount());
        // Grid items are Bundles holding the name, a folder flag and the folder's pictures as a
        // string list under pics.
        Bundle folder = (Bundle) grid.getAdapter().getItem(0);
        assertEquals("Pictures", folder.getString("name"));
        assertTrue(folder.getBoolean("folder"));
        assertEquals(2, folder.getStringArrayList("pics").size());
        assertFalse(((Bundle) grid.getAdapter().getItem(1)).getBoolean("folder"));
        // Clicking a plain picture entry returns its URI at once, with no nested gallery.
        grid.performItemClick(null, 1, 1);
        assertEquals(loose, shadowOf(gallery).getResultIntent().getParcelableExtra("uri"));
    }
}
