/*
 * Builds local paths for audio, image and video files and serves images as bitmaps. getLocalImage
 * turns a filename and ImageType into a path, checks an LRU cache keyed by that path, then loads
 * the file. For a thumbnail type whose file fails to load, it builds one from the original with
 * generateThumbnailBitmap, caches it and saves it as JPEG. Thumbnail sizes are 0 until
 * setApplication runs, so it must come first.
 */
package com.prilaro.note.ImageProcess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.prilaro.note.Utilities.AppSettings;
import com.prilaro.note.Utilities.BitmapUtils;
import com.prilaro.note.Utilities.ViewUtils;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.define.Define;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

public class ResourceUtils {
	
	private int THUMBNAIL_WIDTH;
	private int THUMBNAIL_HEIGHT;
	private int WIDE_THUMBNAIL_WIDTH;
	private int WIDE_THUMBNAIL_HEIGHT;
	private int GROUP_THUMBNAIL_WIDTH;
	private int GROUP_THUMBNAIL_HEIGHT;
	
	private static final int BITMAP_CACHE_SIZE = 10;
	
	/**
	 * LruCache counts entries unless sizeOf is overridden, so this holds the 10 most recently used
	 * bitmaps.
	 */
	private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(BITMAP_CACHE_SIZE);
	
	private static ResourceUtils mInstance = null;
	
	private ResourceUtils() {
		
	}
	
	/**
	 * Converts fixed dp sizes to pixels through ViewUtils and truncates each one to int.
	 * generateThumbnailBitmap divides by THUMBNAIL_WIDTH, so this must run before it.
	 */
	public void setApplication(WeitianApp application) {
		this.THUMBNAIL_WIDTH = (int) ViewUtils.convertDpToPixel(108, application);
		this.THUMBNAIL_HEIGHT = (int) ViewUtils.convertDpToPixel(84, application);
		this.WIDE_THUMBNAIL_WIDTH = (int) ViewUtils.convertDpToPixel(282, application);
		this.WIDE_THUMBNAIL_HEIGHT = (int) ViewUtils.convertDpToPixel(182, application);
		this.GROUP_THUMBNAIL_WIDTH = (int) ViewUtils.convertDpToPixel(48, application);
		this.GROUP_THUMBNAIL_HEIGHT = (int) ViewUtils.convertDpToPixel(37f, application);
	}
	
	// resourceType: 0 = audio, 1 = image, 2 = video
	public String getLocalResourcePath(String filename, int resourceType){
		String name = null;
		if(resourceType == ResourceData.TYPE_AUDIO){
			name = AppSettings.getInstance().getAudioResourceDir() + '/' + filename;			
		}else if(resourceType == ResourceData.TYPE_IMAGE){
			name = AppSettings.getInstance().getImageResourceDir() + '/' + filename;		
		}else if(resourceType == ResourceData.TYPE_VIDEO){
			name = AppSettings.getInstance().getVideoResourceDir() + '/' + filename;		
		}
		return name;
	}
	
	/**
	 * Returns null when the path cannot be built or nothing loads. Only thumbnail types are
	 * regenerated; a failed ORIGINAL stays null.
	 */
	public Bitmap getLocalImage(String filename, ImageType imageType) {
		String localImagePath = getLocalImagePath(filename, imageType);
		if (localImagePath == null) {
			return null;
		} else {
			String cacheKey = localImagePath;
			// The key is the full path, so one filename cached as ORIGINAL and as THUMBNAIL fills
			// two entries.
			Bitmap result = this.bitmapCache.get(cacheKey);
			if (result != null) {
				return result;
			} else {
				Bitmap localBitmap = BitmapUtils.loadPreviewBitmap(localImagePath, Define.widthPx, Define.heightPx);
				if (localBitmap != null) {
					this.bitmapCache.put(cacheKey, localBitmap);
					return localBitmap;
				} else {
					if (imageType == ImageType.THUMBNAIL || imageType == ImageType.WIDE_THUMBNAIL || imageType == ImageType.GROUP_THUMBNAIL) {
						Bitmap localThumbnailBitmap = generateThumbnailBitmap(filename, imageType);
						if (localThumbnailBitmap != null) {
							this.bitmapCache.put(cacheKey, localThumbnailBitmap);
							
							// Saving the thumbnail at its own path lets a later cache miss load it
							// from disk. A failed write is only logged, and the bitmap is still
							// returned.
							File file = new File(localImagePath);
							FileOutputStream fOut;
							try {
								fOut = new FileOutputStream(file);
								localThumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
								fOut.flush();
								fOut.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							return localThumbnailBitmap;
						} else 
							return null;
					} else
						return null;
				}
				
			}
			
		}
	}
	
	/**
	 * Returns null when the original is missing or still cannot be decoded, and also for ORIGINAL.
	 */
	private Bitmap generateThumbnailBitmap(String filename, ImageType imageType) {
		String localOriginalImagePath = getLocalImagePath(filename, ImageType.ORIGINAL);
		Log.i("yuelai", localOriginalImagePath);
		File originImageFile = new File(localOriginalImagePath);
		if (!originImageFile.exists()){
			return null;
		}
		
		int sampleSize = 16;	// 要对原图进行缩放的倍数
		ImageInfo originImageInfo = null;
		MagickImage imageCMYK = null;
		try {
			originImageInfo = new ImageInfo(localOriginalImagePath);
			imageCMYK = new MagickImage(originImageInfo);
			// Rounds down: a 3240 px original with a 324 px THUMBNAIL_WIDTH gives 10. The wide and
			// group variants reuse this factor, and it stays 16 if reading the image throws.
			sampleSize = imageCMYK.getWidth() / THUMBNAIL_WIDTH;
		} catch (MagickException e1) {
			e1.printStackTrace();
		}
		
		Log.i("ttt", "sample size : " + sampleSize);
		
		BitmapFactory.Options originalImageWithSampleSizeDecodeOptions = new BitmapFactory.Options();
		originalImageWithSampleSizeDecodeOptions.inSampleSize = sampleSize;	// 要对原图进行缩放的倍数
		
		Bitmap originalBitmapWithSampleSize = BitmapFactory.decodeFile(localOriginalImagePath, originalImageWithSampleSizeDecodeOptions);
		if (originalBitmapWithSampleSize == null) {
			if (originImageInfo != null && imageCMYK != null) {
				try {
					// colorspace 12 is treated as CMYK
					if (imageCMYK.getColorspace() == 12) {
						Log.i("jie", "image is CMYK, do convert!");
						
						// convert colorspace to RGB
						Log.d("jie", "ColorSpace BEFORE => " + imageCMYK.getColorspace());
						boolean status = imageCMYK.transformRgbImage(12);
						Log.d("jie", "ColorSpace AFTER => " + imageCMYK.getColorspace() + ", success = " + status);
						
						// Overwrites the original file with the converted image, so this decode
						// and all later ones read the converted data.
						imageCMYK.setFileName(localOriginalImagePath);
				        imageCMYK.writeImage(originImageInfo);
						
						// This second decode uses the same sample size as the first one.
						originalBitmapWithSampleSize = BitmapFactory.decodeFile(localOriginalImagePath, originalImageWithSampleSizeDecodeOptions);
					}
				} catch (MagickException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (originalBitmapWithSampleSize == null) {
			return null;
		}
		
		// extractThumbnail scales and center-crops the sampled bitmap to the exact size for the
		// requested type.
		if (imageType == ImageType.THUMBNAIL) {
			return ThumbnailUtils.extractThumbnail(originalBitmapWithSampleSize, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
		} else if (imageType == ImageType.WIDE_THUMBNAIL) {
			return ThumbnailUtils.extractThumbnail(originalBitmapWithSampleSize, WIDE_THUMBNAIL_WIDTH, WIDE_THUMBNAIL_HEIGHT);
		} else if (imageType == ImageType.GROUP_THUMBNAIL) {
			return ThumbnailUtils.extractThumbnail(originalBitmapWithSampleSize, GROUP_THUMBNAIL_WIDTH, GROUP_THUMBNAIL_HEIGHT);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns null when no branch matches, such as for a null type, or when the directory is null.
	 */
	private String getLocalImagePath(String filename, ImageType imageType) {
		String imageDir = null;
		
		if (imageType == ImageType.THUMBNAIL) {
			imageDir = AppSettings.getInstance().getThumbnailDir();
		} else if (imageType == ImageType.WIDE_THUMBNAIL) {
			imageDir = AppSettings.getInstance().getWideThumbnailDir();
		} else if (imageType == ImageType.ORIGINAL) {
			imageDir = AppSettings.getInstance().getImageResourceDir();
		} else if (imageType == ImageType.GROUP_THUMBNAIL) {
			imageDir = AppSettings.getInstance().getGroupThumbnailDir();
		}

		if (imageDir == null) {
			return null;
		} else {
			return imageDir + '/' + filename;
		}
	}
	
	/**
	 * Decodes with the given sample size, for example 4 for a quarter of each dimension, and
	 * overwrites the same file with the re-encoded bytes. A file that cannot be decoded is left
	 * unchanged.
	 */
	public void reduceImageSize(String imagePath, int sampleSize) {
		
		BitmapFactory.Options originalImageWithSampleSizeDecodeOptions = new BitmapFactory.Options();
		// 要对原图进行缩放的倍数
		originalImageWithSampleSizeDecodeOptions.inSampleSize = sampleSize;
		Bitmap originalBitmapWithSampleSize = BitmapFactory.decodeFile(imagePath, originalImageWithSampleSizeDecodeOptions);
		if(originalBitmapWithSampleSize != null) {
			byte[] bytes = BitmapUtils.bitmapToByteArray(originalBitmapWithSampleSize);
			
			File imageNewFile = new File(imagePath);
			try {
				FileOutputStream fos = new FileOutputStream(imageNewFile);
				//构建输出流
				fos.write(bytes);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static ResourceUtils getInstance() {
		if (mInstance == null) { 
			synchronized (ResourceUtils.class) {
				if (mInstance == null) {
					mInstance = new ResourceUtils();
				}
			}
		}
		
		return mInstance;
	}
}
