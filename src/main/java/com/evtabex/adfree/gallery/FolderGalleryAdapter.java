/*
 * Binds picture bundles to grid rows, showing the first path of each bundle's "pics" list as a
 * downsampled thumbnail and, for folder bundles, a name with a picture count. Rows are recycled,
 * each keeping a ViewHolder in its tag that looks up its child views only once. One decode pass
 * reads the image size, then a second decodes the pixels at a power-of-two sample factor.
 */
package com.evtabex.adfree.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtabex.adfree.activity.R;

import java.util.ArrayList;
import java.util.List;

/** Thumbnail gallery adapter
 *
 */
public class FolderGalleryAdapter extends ArrayAdapter<Bundle> {

	Intent intent = null;
	
    public FolderGalleryAdapter(final Context context, int resourceId, int textViewResourceId,
			final List<Bundle> infos) {
        super(context, resourceId, textViewResourceId, infos);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Finds each child view on first request and keeps it, so rebinding a recycled row skips
     * findViewById.
     */
    public class ViewHolder {
        private View mRow;
        private ImageView iv = null;
        private TextView desc = null;

        public ViewHolder(final View row) {
            mRow = row;
        }

        public TextView getDesc() {
        	if (desc == null)
        			desc = (TextView) mRow.findViewById(R.id.desc);
	    	return desc;
	    }

        public ImageView getImageView() {
    		if (iv == null)
    			iv = (ImageView) mRow.findViewById(R.id.image);
	    	return iv;
    	}
    }
    
    public void setIntent(final Intent intent) {
    	this.intent = intent;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View listItemView = convertView;
        // Starting power-of-two subsample factor; the loop below only doubles it, so the thumbnail
        // is always at least halved.
        int sample=2;

        final Bundle bundle = getItem(position);

        // Only fresh rows get a holder; a recycled convertView already carries one in its tag.
        if (listItemView == null) {
            listItemView = mInflater.inflate(R.layout.gallery_grid_entry, null);
            holder = new ViewHolder(listItemView);
            listItemView.setTag(holder);
        }

        holder = (ViewHolder) listItemView.getTag();
        final ImageView iv = holder.getImageView();        
        final BitmapFactory.Options ops = new BitmapFactory.Options(); 
        // Each bundle needs a non-empty "pics" list, since its first path is decoded below; a
        // missing "folder" key reads as false.
        final ArrayList<String> data = bundle.getStringArrayList("pics");
        final String name = bundle.getString("name");
        final boolean folder = bundle.getBoolean("folder");
        if (folder) {
        	// The folder label is the name with its picture count, for example "Trips (12)".
        	final String desc = name + " (" + Integer.toString(data.size()) + ")";
	    	final TextView descView = holder.getDesc();
        	descView.setText(desc);
        	descView.setVisibility(View.VISIBLE);
        } else {
        	holder.getDesc().setVisibility(View.GONE);
        }
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(data.get(0), ops);
        int width = ops.outWidth;
        int height = ops.outHeight;
        
        // shrink the sample size until the thumbnail falls below 128 pixels
        while (width / sample >= 128 || height / sample >= 128) {
        	// A 1000x800 image gives 500x400, 250x200, then 125x100 at sample 8. If the size can't
        	// be read, both values are -1, the loop is skipped and sample stays 2.
        	sample *= 2;
        }
        // The second pass decodes the real pixels, with each side divided by the chosen sample
        // factor.
        ops.inJustDecodeBounds = false;
        ops.inSampleSize = sample;
        
        Bitmap bitmap = BitmapFactory.decodeFile(data.get(0),ops);
        iv.setImageBitmap(bitmap);
        return listItemView;
    }
    
    protected LayoutInflater mInflater;
    public Context mContext;
}
