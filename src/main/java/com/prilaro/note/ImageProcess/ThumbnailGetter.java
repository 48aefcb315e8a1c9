/*
 * Contract for naming a local file and supplying the original image and its thumbnail bitmaps.
 */
package com.prilaro.note.ImageProcess;

import android.graphics.Bitmap;

public interface ThumbnailGetter {
	
	void generateLocalFilename();
	Bitmap getOriginalImage();
	Bitmap getThumbnail();
	Bitmap getWideThumbnail();
	Bitmap getGroupThumbnail();
	Bitmap getGroupContactThumbnail();
}
