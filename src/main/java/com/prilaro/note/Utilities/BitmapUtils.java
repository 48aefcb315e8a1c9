package com.prilaro.note.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: scaled decoding, saving as JPEG and video thumbnails.
 */
public class BitmapUtils {

	/**
	 * Decodes the image at path scaled to fit w x h. The file is first decoded at a power-of-two
	 * sample size; when exact is true the result is then scaled down, keeping its aspect ratio,
	 * until it fits w x h. Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap loadBitmap(Context context, String path, int w, int h, boolean exact) {
		// The exact step only shrinks the bitmap. A bitmap already within w x h comes back as
		// decoded.
		Bitmap bitmap = loadPreviewBitmap(path, w, h);
		if (bitmap == null || !exact) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= w && height <= h) {
			return bitmap;
		}
		// The tighter side sets the scale. For example, 1000x500 into 400x400 gives min(0.4, 0.8)
		// = 0.4, so the result is 400x200.
		float scale = Math.min((float) w / width, (float) h / height);
		// Math.max(1, ...) keeps a very thin side from rounding to 0, which createScaledBitmap
		// rejects.
		int scaledWidth = Math.max(1, Math.round(width * scale));
		int scaledHeight = Math.max(1, Math.round(height * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		// createScaledBitmap may return the same bitmap. Recycling it then would free the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Decodes the image at path with the smallest power-of-two sample size that makes it fit
	 * maxW x maxH. Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap loadPreviewBitmap(String path, int maxW, int maxH) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass reads the size without allocating pixels. On failure outWidth and
		// outHeight are -1, the loop below does not run, and the second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles until both sides fit. For example, 4000x3000 into 1000x1000 stops at 4, giving
		// 1000x750.
		while (options.outWidth / sampleSize > maxW || options.outHeight / sampleSize > maxH) {
			sampleSize *= 2;
		}
		// New options, so inJustDecodeBounds is off and the pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves the bitmap as a JPEG at path; a null bitmap writes nothing.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		writeBitmapToFile(bitmap, path);
	}

	/**
	 * Writes the bitmap as a JPEG to path, replacing the file. A failure is only logged.
	 */
	public static void writeBitmapToFile(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// Quality 100 is the highest JPEG quality.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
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

	/**
	 * Makes a w x h thumbnail from a frame of the video at videoPath, or null when no frame can
	 * be read.
	 */
	public static Bitmap createVideoThumbnail(String videoPath, int w, int h) {
		Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath,
				MediaStore.Images.Thumbnails.MINI_KIND);
		if (frame == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT frees frame once the thumbnail is made, so frame must not be used
		// afterwards.
		return ThumbnailUtils.extractThumbnail(frame, w, h,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * Encodes the bitmap as JPEG bytes.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		// bitmap must not be null.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}
}
