/*
 * Drives EditActivity under Robolectric on a 400x300 landscape PNG whose left half is red and
 * right half blue, listed in the media store. The tests check the upright fitted image, the warp
 * mesh, the brush menu, the mesh history with restore, undo, long press and play, saving through
 * done, and recreation. Touches reach the WarpView through Pictures.stroke, and vertex() reads the
 * mesh as x,y float pairs on rows of 43 vertices.
 */
package com.evtabex.adfree.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;

import com.evtabex.adfree.WarpAnimation;
import com.evtabex.adfree.WarpView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Opaque ARGB red and blue, the colours Pictures.write paints.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    Uri picture;
    ActivityController<EditActivity> controller;
    EditActivity edit;
    WarpView wv;

    @Before
    public void open() throws Exception {
        // The media store provider has to be registered before Pictures.add can insert a row.
        Pictures.mediaStore();
        // A landscape picture, red on its left half: turned upright, red is on top.
        File file = Pictures.write(new File(Environment.getExternalStorageDirectory(), "DCIM/land.png"), 400, 300);
        picture = Pictures.add(file);
        openOn(picture);
    }

    private void openOn(Uri picture) {
        Bundle info = new Bundle();
        info.putParcelable("imgUri", picture);
        Intent intent = new Intent().putExtra("info", info);
        // setup() carries the activity through creation to being visible, so the WarpView is laid
        // out and sized before the checks run.
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        edit = controller.get();
        wv = (WarpView) edit.findViewById(R.id.editwv);
    }

    @Test
    public void opensThePictureUprightAndFitted() {
        // On the 320x470 screen the picture gets 296 px (320 less 24dp): 300x400 upright scales by 296/300.
        Bitmap shown = wv.loadBitmap();
        // Width 300 x 296 / 300 = 296; height 400 x 296 / 300 = 394.67, which comes out as 394.
        assertEquals(296, shown.getWidth());
        assertEquals(394, shown.getHeight());
        // x 148 is the middle column; y 20 lies in the red top half and y 370 in the blue lower
        // half.
        assertEquals(RED, shown.getPixel(148, 20));
        assertEquals(BLUE, shown.getPixel(148, 370));
    }

    @Test
    public void meshFitsTheScreenShape() {
        // 470/320 gives 61 rows under the 42 columns; the last vertex is the picture's corner.
        float[] verts = wv.getVerts();
        // 42 columns and 61 rows give 43 x 62 vertices of two floats each, 5332 floats.
        assertEquals(2 * 43 * 62, verts.length);
        assertEquals(296, verts[verts.length - 2], 0.01f);
        assertEquals(394, verts[verts.length - 1], 0.01f);
        // A landscape screen (ratio 0.68) and a tall one (2.19) show the picture too.
        RuntimeEnvironment.setQualifiers("+land");
        // openOn builds a fresh activity under the new qualifiers and rebinds edit and wv.
        openOn(picture);
        assertEquals(RED, wv.loadBitmap().getPixel(120, 20));
        RuntimeEnvironment.setQualifiers("w320dp-h700dp-port");
        openOn(picture);
        assertEquals(RED, wv.loadBitmap().getPixel(148, 20));
    }

    @Test
    public void picturesThatCannotBeLoadedLeaveTheScreenEmpty() throws Exception {
        File junk = new File(Environment.getExternalStorageDirectory(), "junk.jpg");
        // The file holds plain text, so decoding it fails.
        Files.write(junk.toPath(), "not a picture".getBytes());
        openOn(Pictures.add(junk));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The image could not be loaded!"));
        // A row that is gone, and no picture at all.
        ShadowToast.reset();
        // Row 99 is never inserted here, so the URI resolves to nothing.
        Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "99");
        openOn(gone);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The image could not be loaded!"));
        // An intent with no info bundle; this line only has to set up without throwing.
        Robolectric.buildActivity(EditActivity.class).setup();
        // The view's own loaders take them as well, and it draws nothing.
        wv.setImagePath(junk.getPath());
        wv.setImageURI(gone);
        wv.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void menuChoosesBrushSizeAndType() {
        Menu menu = shadowOf(edit).getOptionsMenu();
        // Three brush sizes and three brush types.
        assertEquals(6, menu.size());
        assertEquals("Small", menu.findItem(R.id.small).getTitle().toString());
        int[] sizes = { R.id.small, R.id.medium, R.id.large };
        float[] sizeValues = { 0.25f, 0.5f, 2.0f };
        for (int i = 0; i < 3; i++) {
            shadowOf(edit).clickMenuItem(sizes[i]);
            assertEquals(sizeValues[i], wv.BRUSH_SIZE, 0);
        }
        int[] types = { R.id.drag, R.id.pucker, R.id.bloat };
        for (int i = 0; i < 3; i++) {
            shadowOf(edit).clickMenuItem(types[i]);
            // BRUSH_TYPE takes the item's position: drag 0, pucker 1, bloat 2.
            assertEquals(i, wv.BRUSH_TYPE);
        }
    }

    @Test
    public void touchWarpsTheMeshIntoTheHistory() {
        float[] before = vertex(21, 31);
        // Down at (140, 200), moving right to (150, 200), and up there.
        stroke(140, 200, 145, 200, 150, 200, 150, 200);
        assertEquals(2, wv.getVertsHistorySize());
        // The horizontal drag moves grid point (21, 31) to the right and leaves its y where it
        // was.
        assertTrue(vertex(21, 31)[0] > before[0]);
        assertEquals(before[1], vertex(21, 31)[1], 0.01f);
    }

    @Test
    public void brushesPullTheirWay() {
        // Grid point (20, 29) of the 42x61 mesh sits at about (141, 187); the finger at (150, 200).
        shadowOf(edit).clickMenuItem(R.id.pucker);
        // Pucker draws the point toward the finger, so its distance shrinks; bloat pushes it away.
        assertTrue(distanceAfterStroke(20, 29) < 0);
        shadowOf(edit).clickMenuItem(R.id.bloat);
        assertTrue(distanceAfterStroke(20, 29) > 0);
        // A bigger brush pulls harder: grid point (16, 23) is about 60 px away.
        shadowOf(edit).clickMenuItem(R.id.small);
        // Each distanceAfterStroke measures before and after its own stroke, so the warps left by
        // earlier strokes do not count.
        float small = distanceAfterStroke(16, 23);
        shadowOf(edit).clickMenuItem(R.id.large);
        // Large is 2.0 against small's 0.25, and its pull must move the point more than four times
        // as far.
        assertTrue(distanceAfterStroke(16, 23) > 4 * small);
    }

    @Test
    public void backForwardAndLongPressRestore() {
        // Cloned so the snapshot stays fixed whether or not getVerts hands back the mesh's own
        // array.
        float[] original = wv.getVerts().clone();
        stroke(100, 100, 110, 100, 120, 100, 130, 100, 130, 100);
        float[] last = wv.getVerts().clone();
        // Restore steps back through the history; three presses reach the first entry, index 0.
        click(R.id.restore);
        click(R.id.restore);
        click(R.id.restore);
        assertEquals(0, wv.getVertsHistoryIndex());
        float[] first = wv.getVerts().clone();
        // Offset 2 x 14 x 43 + 2 x 14 = 1232 is the x of grid point (14, 14), near where the
        // stroke began, so the first entry differs from the last there.
        assertNotEquals(first[2 * 14 * 43 + 2 * 14], last[2 * 14 * 43 + 2 * 14], 0.01f);
        // Undo steps forward again; three presses return to the mesh after the stroke.
        click(R.id.undo);
        click(R.id.undo);
        click(R.id.undo);
        assertArrayEquals(last, wv.getVerts(), 0);
        // A stroke after stepping back drops the forward history.
        click(R.id.restore);
        click(R.id.restore);
        stroke(200, 300, 200, 310, 200, 310);
        assertEquals(3, wv.getVertsHistorySize());
        // A long press on restore empties the history and puts back the unwarped mesh.
        assertTrue(edit.findViewById(R.id.restore).performLongClick());
        assertEquals(0, wv.getVertsHistorySize());
        assertArrayEquals(original, wv.getVerts(), 0);
    }

    @Test
    public void playReplaysTheHistoryBackAndForth() {
        stroke(100, 100, 110, 100, 120, 100, 130, 100, 130, 100);
        // CURRENT_STATE is static, so it is set to a known state before play instead of keeping
        // whatever another test left.
        WarpAnimation.CURRENT_STATE = WarpAnimation.FORWARD_ENDED;
        click(R.id.play);
        // Playing swaps the button's background to the stop selector.
        assertEquals(R.drawable.selector_stop, shadowOf(edit.findViewById(R.id.play).getBackground()).getCreatedFromResId());
        int[] seen = new int[6];
        View screen = (View) wv.getParent();
        // A canvas sized to the WarpView's parent, which is drawn to step the animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < seen.length; i++) {
            screen.draw(canvas);
            seen[i] = wv.getVertsHistoryIndex();
        }
        // The framework applies a first frame when the animation starts, then one per draw.
        assertArrayEquals(new int[] { 1, 0, 1, 2, 3, 2 }, seen);
        // A second click stops playback and brings back the play selector.
        click(R.id.play);
        assertEquals(R.drawable.selector_play, shadowOf(edit.findViewById(R.id.play).getBackground()).getCreatedFromResId());
        screen.draw(canvas);
        // After stopping, a draw leaves the index where the last frame put it.
        assertEquals(2, wv.getVertsHistoryIndex());
    }

    @Test
    public void doneSavesThePictureAndOpensTheSaveScreen() {
        click(R.id.done);
        // Before any stroke, (150, 215) lies below the middle, 394 / 2 = 197, so it is blue.
        assertEquals(BLUE, saved(shadowOf(edit).getNextStartedActivityForResult().intent).getPixel(150, 215));
        // Dragging the red top half down across the middle shows in the saved picture.
        shadowOf(edit).clickMenuItem(R.id.large);
        // A straight drag down x 150 from y 180 to y 220 with the large brush.
        stroke(150, 180, 150, 185, 150, 190, 150, 195, 150, 200, 150, 205, 150, 210, 150, 215, 150, 220, 150, 220);
        click(R.id.done);
        Intent save = shadowOf(edit).getNextStartedActivityForResult().intent;
        Bitmap warped = saved(save);
        assertEquals(296, warped.getWidth());
        // (150, 215) now shows red pulled down from the top half, while (150, 380) near the bottom
        // stays blue.
        assertEquals(RED, warped.getPixel(150, 215));
        assertEquals(BLUE, warped.getPixel(150, 380));
        // A RESULT_OK from the save screen finishes the edit screen.
        shadowOf(edit).receiveResult(save, Activity.RESULT_OK, null);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void doneThatCannotWriteShowsTheError() throws Exception {
        // A file stands where the evtabex folder goes.
        new File(Environment.getExternalStorageDirectory(), "evtabex").createNewFile();
        click(R.id.done);
        // Saving fails, the error toast shows, and no save screen starts.
        assertEquals("The image could not be saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(edit).getNextStartedActivityForResult());
    }

    @Test
    public void rotationKeepsTheWarp() {
        stroke(100, 100, 110, 100, 120, 100, 120, 100);
        float[] warped = wv.getVerts().clone();
        // Same configuration, so the mesh comes back unchanged in a new view.
        controller.recreate();
        WarpView again = (WarpView) controller.get().findViewById(R.id.editwv);
        assertNotEquals(wv, again);
        assertArrayEquals(warped, again.getVerts(), 0);
        // In landscape the mesh has other rows, so the picture starts afresh.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        assertEquals(RED, ((WarpView) controller.get().findViewById(R.id.editwv)).loadBitmap().getPixel(120, 20));
    }

    /** Reads the PNG that `done` wrote, from the SaveActivity intent it started. */
    private Bitmap saved(Intent save) {
        // done must start SaveActivity with a file in the evtabex folder of external storage, and
        // that file's URI beside its path.
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        Bundle info = save.getBundleExtra("info");
        String path = info.getString("bmpPath");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "evtabex"), new File(path).getParentFile());
        assertEquals(Uri.fromFile(new File(path)), info.getParcelable("bmpUri"));
        return BitmapFactory.decodeFile(path);
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
    }

    private void stroke(float... xy) {
        Pictures.stroke(wv, xy);
    }

    private float[] vertex(int gx, int gy) {
        // Vertex (gx, gy) starts at float 2 x (gy x 43 + gx); (21, 31) starts at 2708.
        int i = 2 * (gy * 43 + gx);
        return new float[] { wv.getVerts()[i], wv.getVerts()[i + 1] };
    }

    /** How much a pucker or bloat stroke at (150, 200) changes a grid point's distance to it. */
    private float distanceAfterStroke(int gx, int gy) {
        float[] before = vertex(gx, gy);
        stroke(150, 200, 150, 200, 150, 200);
        float[] after = vertex(gx, gy);
        // Positive when the point ends farther from (150, 200), negative when it ends nearer.
        return (float) (Math.hypot(after[0] - 150, after[1] - 200) - Math.hypot(before[0] - 150, before[1] - 200));
    }
}
