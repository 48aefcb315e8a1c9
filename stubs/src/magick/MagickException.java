// Stand-in for JMagick (magick.MagickException), the binding of the native ImageMagick library: the
// error of an image that cannot be read or written.
package magick;

/**
 * An image could not be read or written.
 */
public class MagickException extends Exception {

	public MagickException(String message) {
		super(message);
	}
}
