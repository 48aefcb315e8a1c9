// Stand-in for the Umeng auto-update SDK (com.umeng.update.UmengUpdateAgent): no update service is
// reachable here, so every update check finds no newer version.
package com.umeng.update;

import android.content.Context;

/**
 * Checks for a newer version of the app and downloads it.
 */
public class UmengUpdateAgent {

	/**
	 * Told when an update download ends. No update is ever found here, so it is never called.
	 */
	public interface OnDownloadListener {
	}

	/**
	 * Whether the check runs only on Wi-Fi; no check reaches a service here.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * Nothing is ever downloaded, so the listener is not kept.
	 */
	public static void setOnDownloadListener(OnDownloadListener listener) {
	}

	/**
	 * Checks for an update: none is found, so nothing is shown or downloaded.
	 */
	public static void update(Context context) {
	}
}
