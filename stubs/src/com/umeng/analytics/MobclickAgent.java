// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): no analytics service is
// reachable here, so the calls record nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page-visit reporting and the online configuration of the analytics service.
 */
public class MobclickAgent {

	/**
	 * Called when an activity comes to the front.
	 */
	public static void onResume(Context context) {
	}

	/**
	 * Called when an activity leaves the front.
	 */
	public static void onPause(Context context) {
	}

	/**
	 * Fetches the service's online configuration; there is none here.
	 */
	public static void updateOnlineConfig(Context context) {
	}
}
