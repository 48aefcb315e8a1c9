package com.prilaro.note.Utilities;

import android.content.Context;

/**
 * Density conversions.
 */
public class DensityUtil {

	/**
	 * Converts dp to whole pixels, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 and truncating rounds to nearest. For example, 3dp at density 1.5 is 4.5 +
		// 0.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
