/*
 * Entry point for a link that carries a shared note. It reads the url query parameter from the
 * launching URI and retargets that same intent. When the value is not empty, a stored user id of 0
 * sends it to login and any other id sends it to the receive screen, with the value and a share
 * flag in a bundle. An empty value opens the note list. The activity finishes at once and keeps
 * nothing on the back stack.
 */
package com.prilaro.note.ShareNotes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.activities.UserLoginActivity;
import com.umeng.analytics.MobclickAgent;

public class ReceviedNoteQRBeforeActivity extends Activity {

	private static String PAEAMETER_KEY = "url";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent scheme_Intent = getIntent();
		Uri uri = scheme_Intent.getData();
		String paramValue = uri.getQueryParameter(PAEAMETER_KEY);

		// A missing parameter gives null, which is not equal to "", so it also takes the
		// forwarding branch.
		if (!"".equals(paramValue)) {
			SharedPreferences sharedPreferences = getSharedPreferences("application_appstate", MODE_APPEND);
			int user_id = sharedPreferences.getInt("current_user_id", 0);
			if (user_id != 0) {
				scheme_Intent.setClass(this, ReceiveNoteQRActivity.class);
			} else {
				scheme_Intent.setClass(this, UserLoginActivity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putString("com.prilaro.note.receivenote.SHARE_URL_BUNDLE_KEY", paramValue);
			bundle.putBoolean("com.prilaro.note.receivenote.SHARE_FLAG_BUNDLE_KEY", true);
			scheme_Intent.putExtras(bundle);
		} else {
			scheme_Intent.setClass(this, LibraryItemNotesListActivity.class);
		}
		startActivity(scheme_Intent);
		finish();
	}

}
