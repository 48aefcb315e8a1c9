/*
 * Decodes four fallback drawables once and shares them through one lazily created instance. They
 * are a wide new-note image, a square note-list image, a contact image and a group image.
 */
package com.prilaro.note.ImageProcess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prilaro.note.R;
import com.prilaro.note.WeitianApp;

public class DefaultImages {

	private static DefaultImages mInstance = null;
	private Bitmap defaultNewNoteWideImage;
	private Bitmap defaultSquareNoteImage;
	private Bitmap defaultContactImage;
	private Bitmap defaultGroupImage;


	/**
	 * Must run before the getters are used, since each returns null until then. Calling it again
	 * decodes fresh bitmaps that replace the shared ones.
	 */
	public void initialize(WeitianApp application) {
		this.defaultNewNoteWideImage = BitmapFactory.decodeResource(application.getResources(), R.drawable.default_img_new_note);
		this.defaultSquareNoteImage = BitmapFactory.decodeResource(application.getResources(), R.drawable.default_img_note_list);
		this.defaultContactImage = BitmapFactory.decodeResource(application.getResources(), R.drawable.default_img_note_contact_list);
		this.defaultGroupImage = BitmapFactory.decodeResource(application.getResources(), R.drawable.default_img_note_group);
	}
	
	public Bitmap getDefaultNewNoteWideImage() {
		return defaultNewNoteWideImage;
	}
	
	public Bitmap getDefaultSquareNoteImage() {
		return defaultSquareNoteImage;
	}

	public Bitmap getDefaultContactImage() {
		return defaultContactImage;
	}

	public Bitmap getDefaultGroupImage() {
		return defaultGroupImage;
	}
	
	/**
	 * Double-checked lazy creation; the private constructor leaves every bitmap unset.
	 */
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
	
	private DefaultImages() {
		
	}
}
