/*
 * Shows the device's images in a grid grouped by parent folder name, and returns the MediaStore
 * content Uri of the image the user picks. At the top level it reads every external image's id and
 * path from MediaStore. Tapping a folder starts another instance of this activity with that
 * folder's bundle, which lists each picture in its own cell. A pick is returned as the "uri" extra
 * with RESULT_OK, and onActivityResult passes a nested pick up the chain so every level finishes.
 */
package com.evtabex.adfree.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evtabex.adfree.gallery.FolderGalleryAdapter;

import java.util.ArrayList;

public class EvtabexGallery extends Activity {

    /**
     * Parent from an activity group. When it is absent, the first click replaces it with this
     * activity, and it serves only as the Context for the nested gallery intent.
     */
    Activity parent = null;
    public static int PICK_PICTURE = 0;
    Cursor c = null;
    ArrayList<Bundle> entries = null;
    Bundle info = null;
    /**
     * Folder name whose images are listed one per entry instead of grouped; in a nested gallery it
     * is that folder's own name.
     */
    String imageRoot = "sdcard";
    Intent intent = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.gallery);

        ContentResolver cr = this.getContentResolver();
        entries = new ArrayList<Bundle>();
        intent = this.getIntent();
        parent = this.getParent();
        info = intent.getBundleExtra("info");

        // A nested gallery receives a folder bundle built by addThumb, whose pics and ids lists
        // are parallel, so the index pairs each path with its id.
        if (info != null) {
            imageRoot = info.getString("name");
            ArrayList<String> paths = info.getStringArrayList("pics");
            ArrayList<String> ids = info.getStringArrayList("ids");
            int i = 0;
            for(String path : paths){
                addThumb(path, imageRoot, ids.get(i));
                i++;
            }
        } else {
            String columns[] = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
            c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
            if (c.moveToFirst()) {
                do {
                    String path = c.getString(1);
                    String imgid = c.getString(0);
                    // Uses the second-to-last path segment, the parent directory's name. For
                    // example, /storage/DCIM/Camera/a.jpg splits into five parts and yields
                    // Camera, while paths with fewer than three parts are skipped.
                    String[] components = path.split("/");
                    if(components.length > 2) addThumb(path, components[components.length-2], imgid);
                } while(c.moveToNext());
            }
            c.close();
        }

        FolderGalleryAdapter adapter = new FolderGalleryAdapter(this, R.layout.gallery_grid_entry,
            R.id.desc, entries);

        GridView grid = (GridView) findViewById(R.id.GalleryGrid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Uri u = null;
                Bundle info = (Bundle) parent.getItemAtPosition(position);
                if (info != null) {
                    if(EvtabexGallery.this.parent == null) EvtabexGallery.this.parent = EvtabexGallery.this;
                    if (info.getBoolean("folder")) {
                        Intent i = new Intent(EvtabexGallery.this.parent, EvtabexGallery.class);
                        i.putExtra("info", info);
                        startActivityForResult(i, PICK_PICTURE);
                    } else {
                        ArrayList<String> ids = info.getStringArrayList("ids");
                        // Single-image entries hold exactly one id, which is appended to the
                        // external images Uri to form the picked item's content Uri.
                        u = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+ids.get(0));

                        Intent intent = new Intent();
                        intent.putExtra("uri", u);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Make folder objects based on file name and directory.
     *  Pass the file name and any images directly inside will be grouped and shown together.
     */
    public void addThumb(String path, String p, String imgid) {
        Log.v("~~~~~~~~~~~", path);
        // Any name other than imageRoot is appended to the first entry with that name, or else
        // starts a new folder entry, so folders keep the order of their first image. When p equals
        // imageRoot, each call adds its own non-folder entry with one path and one id.
        if (!imageRoot.equals(p)) {
            for (Bundle b : entries) {
                if (b.getString("name") == null ? p == null : b.getString("name").equals(p)) {
                    ArrayList<String> files = b.getStringArrayList("pics");
                    ArrayList<String> ids = b.getStringArrayList("ids");

                    if(files == null) files = new ArrayList<String>();
                    if(ids == null) ids = new ArrayList<String>();
                    files.add(path);
                    ids.add(imgid);

                    b.putStringArrayList("pics", files);
                    b.putStringArrayList("ids", ids);

                    return;
                }
            }
        }

        Bundle b = new Bundle();
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<String> ids = new ArrayList<String>();
        files.add(path);
        ids.add(imgid);
        if (!imageRoot.equals(p)) {
            b.putString("name", p);
            b.putStringArrayList("pics", files);
            b.putStringArrayList("ids", ids);
            b.putBoolean("folder", true);
        } else {
            b.putString("name", p);
            b.putStringArrayList("pics", files);
            b.putStringArrayList("ids", ids);
            b.putBoolean("folder", false);
        }
        entries.add(b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from a nested gallery is forwarded; a cancelled child leaves this
        // level open.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
