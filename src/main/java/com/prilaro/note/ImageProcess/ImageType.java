/*
 * Picks which stored image variant, and so which directory and thumbnail size, a lookup uses.
 */
package com.prilaro.note.ImageProcess;

public enum ImageType {
	ORIGINAL, THUMBNAIL, WIDE_THUMBNAIL, GROUP_THUMBNAIL
}
