// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): no push service is reachable
// here, so nothing is registered and no push message arrives.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Start-up and device registration of the push service.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debugMode) {
	}

	public static void init(Context context) {
	}

	/**
	 * Registers this device under an alias and tags (null tags leave them unchanged).
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
