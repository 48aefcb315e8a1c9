package com.prilaro.note.define;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and density, read once from the system display metrics.
 */
public class Define {

	public static int widthPx;
	public static int heightPx;
	public static float DENSITY;

	static {
		// The values are read once, when the class is first used; nothing here updates them after
		// a rotation.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		widthPx = metrics.widthPixels;
		heightPx = metrics.heightPixels;
		DENSITY = metrics.density;
	}
}
