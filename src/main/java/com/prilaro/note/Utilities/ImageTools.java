package com.prilaro.note.Utilities;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for the photos PictureUtils takes and crops.
 */
public class ImageTools {

	/**
	 * Deletes path/name when it exists.
	 */
	public static void deletePhotoAtPathAndName(String path, String name) {
		File file = new File(path, name);
		// isFile skips folders and missing paths, so only a plain file is deleted.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * Returns a copy of the bitmap scaled to w x h.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		// Aspect ratio is not kept, and the source is not recycled. When w x h equals the source
		// size, the same bitmap may come back.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Saves the bitmap as a JPEG to path/name, creating the folder when needed; a null bitmap
	 * writes nothing.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String name) {
		if (photoBitmap == null) {
			return;
		}
		File dir = new File(path);
		// Does nothing when the folder already exists.
		dir.mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, name));
			// Quality 100, the highest JPEG quality. The file is replaced if it exists.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
