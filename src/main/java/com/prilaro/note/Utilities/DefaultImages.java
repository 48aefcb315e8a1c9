/*
 * A lazily created singleton that holds the decoded default note bitmap. getDefaultNoteImage
 * returns null until initialize has been called with the application.
 */
package com.prilaro.note.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prilaro.note.R;
import com.prilaro.note.WeitianApp;

public class DefaultImages {

	private static DefaultImages mInstance = null;

	private Bitmap defaultNoteImage;

	/**
	 * Decodes the drawable again on each call and replaces the held bitmap.
	 */
	public void initialize(WeitianApp application){
		defaultNoteImage = BitmapFactory.decodeResource(application.getResources(), R.drawable.default_img_new_note);
	}

	public Bitmap getDefaultNoteImage(){
		return defaultNoteImage;
	}

	private DefaultImages(){

	}

	public static DefaultImages getInstance() {
		if (mInstance == null) {
			synchronized (DefaultImages.class) {
				if (mInstance == null) {
					mInstance = new DefaultImages();
				}
			}
		}
		return mInstance;
	}
}
