/*
 * Shows a fixed about screen under a browser-style top bar, setting its title from a string
 * resource and making its left button leave the screen through the default back handling.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.prilaro.note.R;
import com.prilaro.note.browser.BrowserTopBar;
import com.prilaro.note.views.TopBar.CommonTopBar;

public class AboutWeiTianNoteAcitvity extends Activity {

	private BrowserTopBar topBar;

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which the framework
		// requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_about);
		topBar = (BrowserTopBar) this.findViewById(R.id.about_topbar);
		topBar.setNoteColor(0xFF000000);
		topBar.setTitle(this.getResources().getString(R.string.about_us));
		topBar.setLeftButtonListener(new CommonTopBar.ButtonClickListener() {

			@Override
			public void buttonClick() {
				// Goes straight to the superclass back handling, so the screen closes as with the
				// system back key.
				AboutWeiTianNoteAcitvity.super.onBackPressed();
			}

		});
	}

}
