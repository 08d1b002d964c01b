/*
 * Checks HomeActivity, the launcher screen, under Robolectric: its layout and widths per screen,
 * the one-time copy of the sample asset to external storage, the info dialog, the donation link,
 * and the two routes into EditActivity, picking through the gallery or taking a photo. Each test
 * starts on a fresh activity with the media store provider registered. editScreenUri reads the
 * imgUri carried by the next EditActivity intent.
 */
package com.evtabex.adfree.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    HomeActivity home;

    @Before
    public void start() {
        Pictures.mediaStore();
        home = Robolectric.setupActivity(HomeActivity.class);
    }

    @Test
    public void launcherShowsTheHomeScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(home.getPackageName());
        // The package's launcher intent resolves to HomeActivity.
        assertEquals(HomeActivity.class.getName(), home.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        for (int id : new int[] { R.id.header, R.id.info, R.id.donate, R.id.logo, R.id.starthere, R.id.choose, R.id.take }) {
            assertTrue(home.findViewById(id).isShown());
        }
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, the logo's width on the default screen.
        assertEquals(-2, home.findViewById(R.id.logo).getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void largeMediumDensityScreenGetsFixedWidths() {
        int[] ids = { R.id.info, R.id.donate, R.id.logo, R.id.starthere, R.id.choose, R.id.take };
        int[] widths = new int[ids.length];
        for (int i = 0; i < ids.length; i++) widths[i] = home.findViewById(ids[i]).getLayoutParams().width;
        // On this large screen each of these views gets a fixed pixel width.
        assertArrayEquals(new int[] { 82, 70, 560, 280, 234, 234 }, widths);
    }

    @Test
    public void firstRunCopiesTheAssetsOnce() throws Exception {
        File copy = new File(Environment.getExternalStorageDirectory(), "evtabex/sample.jpg");
        try (InputStream asset = home.getAssets().open("sample.jpg")) {
            // The launch in start() has already copied the asset byte for byte into the evtabex
            // folder.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertTrue(copy.delete());
        Robolectric.setupActivity(HomeActivity.class);
        // A second launch does not copy the file back, so the copy runs only on the first launch.
        assertFalse(copy.exists());
    }

    @Test
    public void infoShowsTheDialogAndOkClosesIt() {
        home.findViewById(R.id.info).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.modal_title), shadowOf(dialog).getTitle().toString());
        assertEquals(home.getString(R.string.modal_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal that the click posted run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void donateOpensTheDonationPage() {
        home.findViewById(R.id.donate).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent's data starts with the donation page address.
        assertTrue(browser.getDataString().startsWith("https://www.paypal.com/cgi-bin/webscr?cmd=_donations"));
    }

    @Test
    public void chooseGoesThroughTheGalleryToTheEditScreen() {
        home.findViewById(R.id.choose).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Choose asks for a pick from the media store's image collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // As the device does, the type comes from the media store.
        Intent typed = new Intent(pick).setDataAndType(pick.getData(), pick.resolveType(home));
        // With the type set, the pick intent resolves to the app's own EvtabexGallery.
        ResolveInfo picker = home.getPackageManager().resolveActivity(typed, 0);
        assertEquals(EvtabexGallery.class.getName(), picker.activityInfo.name);

        Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/3");
        // A result carrying the picture as intent data opens the edit screen on it.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, editScreenUri());
        // So does a uri extra, the way EvtabexGallery returns its pick.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", picture));
        assertEquals(picture, editScreenUri());
    }

    @Test
    public void takeWithoutACameraShowsTheToast() {
        home.findViewById(R.id.take).performClick();
        // With no camera feature reported by default here, the toast shows and nothing starts.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your device doesn't have a physical camera"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void takeWithACameraOpensTheEditScreenOnThePhoto() throws Exception {
        // Turning on the camera feature and adding one camera's info makes the device appear to
        // have a camera.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        home.findViewById(R.id.take).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent carries the media store row that the photo goes into.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The camera app writes its photo into the row it was given.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        // With no result data, the edit screen opens on the row given in EXTRA_OUTPUT.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(output, editScreenUri());
        // A camera may answer with data that holds no URI: the row's URI still stands.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(output, editScreenUri());
    }

    private Uri editScreenUri() {
        // The edit screen is started without a result request.
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        return edit.getBundleExtra("info").getParcelable("imgUri");
    }
}
