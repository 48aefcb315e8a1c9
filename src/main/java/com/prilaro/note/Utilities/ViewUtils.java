package com.prilaro.note.Utilities;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * View size helpers.
 */
public class ViewUtils {

	/**
	 * Converts a size in dp to pixels for the screen density of the context.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 160 dpi is the baseline, where 1dp = 1px. At 480 dpi, 10dp gives 30.0. Not rounded,
		// unlike DensityUtil.dip2px.
		return dp * (metrics.densityDpi / 160f);
	}
}
