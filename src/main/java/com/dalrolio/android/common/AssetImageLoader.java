/*
 * Decodes an image from the app's assets and sets it on the given ImageView. It returns true only
 * when the open, decode, set and close steps all finish without an IOException.
 */
package com.dalrolio.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class AssetImageLoader {
	public static boolean loadAsset(Context context, String asset, ImageView imageView) {
		
		InputStream istr = null;
		
	    try {
	    	// An asset that cannot be opened goes to the empty catch, and the method returns
	    	// false.
	    	istr = context.getAssets().open(asset);
	        Bitmap img = BitmapFactory.decodeStream(istr);
	        imageView.setImageBitmap(img);
	        return true;
	    }
	    catch (IOException ex) { }
	    finally {
	        try {
	        	if (istr != null) istr.close();
	        } catch (IOException ex) {
	        	// a failed close counts as a failed load
	        	return false;
	        }
	    }
	    
	    return false;
	}

}
