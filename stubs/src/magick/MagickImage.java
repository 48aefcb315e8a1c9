// Stand-in for JMagick (magick.MagickImage), the binding of the native ImageMagick library: reads the
// image size with BitmapFactory bounds; the images read here are taken as RGB, so no colour
// conversion is ever needed, and writing copies the file's bytes.
package magick;

import android.graphics.BitmapFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * An image read from a file.
 */
public class MagickImage {
	/** ImageMagick's colorspace code of RGB. */
	private static final int RGB_COLORSPACE = 1;

	private String sourceFileName;
	private String fileName;
	private int width;

	/**
	 * Reads the image's size; fails when the file is not an image BitmapFactory can read.
	 */
	public MagickImage(ImageInfo imageInfo) throws MagickException {
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageInfo.fileName, boundsOptions);
		if (boundsOptions.outWidth <= 0) {
			throw new MagickException("cannot read image " + imageInfo.fileName);
		}
		sourceFileName = imageInfo.fileName;
		fileName = imageInfo.fileName;
		width = boundsOptions.outWidth;
	}

	public int getWidth() {
		return width;
	}

	public int getColorspace() {
		return RGB_COLORSPACE;
	}

	/**
	 * The image is already RGB, so there is nothing to convert.
	 */
	public boolean transformRgbImage(int colorspace) {
		return true;
	}

	/**
	 * Sets the file that writeImage writes to.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Writes the image to its file name by copying the bytes of the file it was read from.
	 */
	public boolean writeImage(ImageInfo imageInfo) throws MagickException {
		// JMagick takes write options from imageInfo, but this stub never reads it; the bytes are
		// copied without re-encoding, whatever the target's extension.
		File source = new File(sourceFileName);
		File target = new File(fileName);
		if (source.getAbsoluteFile().equals(target.getAbsoluteFile())) {
			return true;
		}
		try {
			FileUtils.copyFile(source, target);
		} catch (IOException e) {
			throw new MagickException("cannot write image " + fileName + ": " + e.getMessage());
		}
		return true;
	}
}
