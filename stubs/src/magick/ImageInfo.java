// Stand-in for JMagick (magick.ImageInfo), the binding of the native ImageMagick library: names the
// image file to read or write.
package magick;

/**
 * The file name of an image.
 */
public class ImageInfo {
	String fileName;

	public ImageInfo(String fileName) throws MagickException {
		this.fileName = fileName;
	}
}
