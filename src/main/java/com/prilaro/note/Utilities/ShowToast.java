package com.prilaro.note.Utilities;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a short toast from any thread: the toast is posted to the activity's UI thread.
 */
public class ShowToast {

	public static void show(final Activity activity, final String message) {
		// runOnUiThread runs the toast at once when already on the UI thread, otherwise it posts
		// it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void show(Activity activity, int resId) {
		// The string is looked up on the calling thread.
		show(activity, activity.getString(resId));
	}
}
