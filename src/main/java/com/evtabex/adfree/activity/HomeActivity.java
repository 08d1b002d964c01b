/*
 * Serves as the start screen of a picture editing flow: on first launch it copies the app's
 * bundled assets to external storage, then lets the user shoot a photo or pick one from the
 * gallery. Button presses arrive in doClick, which routes to an info dialog, a browser page, the
 * gallery picker or, after a camera check, captureImage. Both picture paths end in
 * onActivityResult, which wraps the image URI in an "info" bundle under "imgUri" and starts
 * EditActivity. The myPicture field is shared between captureImage and onActivityResult, so the
 * camera result can fall back to the URI reserved before capture.
 */
package com.evtabex.adfree.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HomeActivity extends Activity {
	// ==========================================================
	// Constants
	// ==========================================================
	/**
	 * Request code used when the camera is called.
	 */
	public static final int TAKE_PICTURE = 1;
	/**
	 * Request code used when choosing a photo from gallery.
	 */
	public static final int CHOOSE_PICTURE = 2;

	// ==========================================================
	// Fields
	// ==========================================================
	static Uri tempUri = null;
		
	SharedPreferences prefs;
	/**
	 * Image URI handed to EditActivity; captureImage sets it to a newly inserted MediaStore row,
	 * and any URI in the returned intent replaces it.
	 */
	Uri myPicture = null;
	/**
	 * Kept in a field because the OK listener dismisses the dialog through it; it is assigned
	 * before show, so it is set by the time OK can be pressed.
	 */
	AlertDialog di = null;
	AlertDialog.Builder builder = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		//load the default preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		//setup the main page
		setContentView(R.layout.home);
				
		// The flag defaults to true, so the copy runs on the first launch only; it is written
		// false right after, so a copy that partly failed is not tried again.
		if (prefs.getBoolean("first_run", true)) {
			CopyAssets();
		}
		prefs.edit().putBoolean("first_run", false).commit();
		
		//large screens with medium density get fixed-size header and buttons
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 1280x800 screen at DENSITY_MEDIUM (160 dpi) takes the fixed sizes below,
		// while the same screen at a higher density keeps the layout's own sizing.
		if((width >= 1024 || height >= 1024) && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
		{
		TableRow.LayoutParams params,params2;
		// Widths passed to LayoutParams are raw pixels, which is why they are applied only at the
		// one density checked above.
		params = new TableRow.LayoutParams(82,
		ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView info = (ImageView) findViewById(R.id.info);
		info.setLayoutParams(params);
		params2 = new TableRow.LayoutParams(70,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.gravity=Gravity.RIGHT;
		ImageView donate = (ImageView) findViewById(R.id.donate);
		donate.setLayoutParams(params2);
		LinearLayout.LayoutParams params3;
		params3 = new LinearLayout.LayoutParams(560,
		ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.gravity=Gravity.CENTER_HORIZONTAL;
		ImageView logo = (ImageView) findViewById(R.id.logo);
		logo.setLayoutParams(params3);
		LinearLayout.LayoutParams params4;
		params4 = new LinearLayout.LayoutParams(280,
		ViewGroup.LayoutParams.WRAP_CONTENT);
		params4.gravity=Gravity.CENTER_HORIZONTAL;
		ImageView starthere = (ImageView) findViewById(R.id.starthere);
		starthere.setLayoutParams(params4);
		LinearLayout.LayoutParams params5;
		params5 = new LinearLayout.LayoutParams(234,
		ViewGroup.LayoutParams.WRAP_CONTENT);
		params5.gravity=Gravity.LEFT;
		Button choose = (Button) findViewById(R.id.choose);
		choose.setLayoutParams(params5);
		// A new params object is made here because the old one already belongs to choose; changing
		// its gravity would also move that button.
		params5 = new LinearLayout.LayoutParams(234,
		ViewGroup.LayoutParams.WRAP_CONTENT);
		params5.gravity=Gravity.RIGHT;
		Button take = (Button) findViewById(R.id.take);		
		take.setLayoutParams(params5);
		}
	}
	
	/**
	 * Copies every top-level asset into a "evtabex" folder on external storage under the same name,
	 * overwriting existing files; a file that fails is logged and skipped.
	 */
	private void CopyAssets() {
		String localFolder = Environment.getExternalStorageDirectory() + File.separator + "evtabex"; 
		File localDir=new File(localFolder);
		// mkdir creates only the last folder level, so the external storage root must already
		// exist.
		if(!localDir.isDirectory()) localDir.mkdir();
		
	    AssetManager assetManager = getAssets();
	    String[] files = null;
	    try {
	        // Lists the names at the asset root; a name that is a folder fails in open below and
	        // is logged and skipped by the catch.
	        files = assetManager.list("");
	    } catch (IOException e) {
	        Log.e("tag", e.getMessage());
	    }
	    for(String filename : files) {
	        InputStream in = null;
	        OutputStream out = null;
	        try {
	          in = assetManager.open(filename);
	          out = new FileOutputStream(localFolder+ File.separator + filename);
	          copyFile(in, out);
	          // Each stream is set to null once closed, so the catch block does not close it a
	          // second time.
	          in.close();
	          in = null;
	          out.flush();
	          out.close();
	          out = null;
	        } catch(Exception e) {
	            Log.e("tag", e.getMessage());
	            try {
	                if (in != null) in.close();
	                if (out != null) out.close();
	            } catch (IOException closing) {}
	        }       
	    }
	    // Announces the storage as mounted so media scanners index the newly copied files.
	    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}    
	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes read; a 2500-byte
	 * file goes out as 1024, 1024 and 452. It leaves closing the streams to the caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	 }

	/**
	 * Captures an image using the phone's camera.
	 */
	public void captureImage()
	{
		// The current time in milliseconds serves as the title, so each capture gets a distinct
		// name.
		String filename = String.valueOf(System.currentTimeMillis());
	    ContentValues values = new ContentValues();
	    values.put(MediaStore.Images.Media.TITLE, filename);
	    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");        
	    // Inserting the row first reserves a content URI, which the camera app is asked to write
	    // into through EXTRA_OUTPUT.
	    myPicture = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);              
	    //call the android camera through an Intent
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);		
		i.putExtra("return-data", true);
		i.putExtra(MediaStore.EXTRA_OUTPUT, myPicture);
		startActivityForResult(i, TAKE_PICTURE);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tells the two flows apart by the request code given to startActivityForResult.
		switch (requestCode) {
		case TAKE_PICTURE:
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Intent intent = new Intent(this, EditActivity.class);
				// A URI in the result takes precedence, then a "uri" extra; with neither (or no
				// result data) the URI from captureImage is used. If none is found, EditActivity
				// opens without the "info" bundle.
				if(data!=null&&data.getData()!=null) myPicture = data.getData();
				else if(data!=null&&data.getParcelableExtra("uri")!=null) myPicture=data.getParcelableExtra("uri");
				if(myPicture!=null)
				{
				Bundle bundle = new Bundle();
				bundle.putParcelable("imgUri", myPicture);
				//pass below the uri of the captured image
				intent.putExtra("info",bundle);
				}
				// Starts the editor even when no URI was found.
				startActivity(intent);
			}
			break;
		}
		case CHOOSE_PICTURE:
		{
			if (resultCode == Activity.RESULT_OK)
			{
			    Intent intent = new Intent(this, EditActivity.class);
			    // The picker returns the chosen image's URI as the result data; the "uri" extra is
			    // read only when that is null.
			    myPicture = data.getData();
			    if(myPicture==null) myPicture=data.getParcelableExtra("uri");
			    Bundle bundle = new Bundle();
			    bundle.putParcelable("imgUri", myPicture);
			    //pass below the uri of the gallery image
			    intent.putExtra("info",bundle);
			    startActivity(intent);
			    }	
		  
			break;
		}
		}
	}
	
	public void doClick (View v) 
	{
		switch(v.getId())
	       {
	       case R.id.info:
	    	   builder = new AlertDialog.Builder(this);
	           builder.setTitle(R.string.modal_title);
	           builder.setMessage(R.string.modal_message);
	    	   builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface arg0, int arg1) {
	    		        	// Closes the dialog through the field set when it was created.
	    		        	di.dismiss();
	    		    }
	    		   		}); 
	    	   di = builder.create();
	             di.show();
	    	   break;
	       // Opens a donation page through a VIEW intent handled by any installed browser.
	       case R.id.donate:
		    	// open the donation page in the browser
		    	Intent browser = new Intent(Intent.ACTION_VIEW);
		    	browser.setData(Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=PAYPAL_BUTTON_ID&lc=RO&item_name=Evtabex&currency_code=USD&bn=PP%2dDonationsBF%3abtn_donate_SM%2egif%3aNonHosted"));
		    	startActivity(browser);
		    	break;
	       case R.id.choose:
	    	    doPickPhotoAction();
		    	break;
	       case R.id.take:
		    	//check that a usable camera is present
	    	 	PackageManager pm = this.getPackageManager();
	    	 	@SuppressWarnings("unused")
				Camera mCameraDevice;
	    	 	boolean canTakePic = true;
	    	 	try {
	    	 		    // Opening and releasing the camera at once tests that it can be claimed; a
	    	 		    // RuntimeException, for example when another app holds it, marks it
	    	 		    // unusable.
	    	 		    mCameraDevice = Camera.open();
	    	 			mCameraDevice.release();
	    	 			} 
	    	 		    catch (RuntimeException e) {canTakePic=false;}
	    	 		
	    	 	// All three checks must pass: a declared camera feature, at least one camera, and
	    	 	// the open test above.
	    	 	if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)&&Camera.getNumberOfCameras()!=0&&canTakePic)
	    	 	{
	    	 	captureImage();
	    	 	}
	    	 	else
	    	 	{
		 			CharSequence text = "Your device doesn't have a physical camera, choose a picture from the gallery instead! ";
		 			int duration = Toast.LENGTH_LONG;

		 			Toast toast = Toast.makeText(this, text, duration);
		 			toast.show();
	    	 	}
		    	break;       	
	       }
	}
	private void doPickPhotoAction()
	{
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try
			{
				// With no app able to handle the pick intent, the exception is only printed and
				// the screen stays as it was.
				startActivityForResult(photoPickerIntent, CHOOSE_PICTURE);
			}catch(ActivityNotFoundException ex) {					ex.printStackTrace();
		}
	}
}
