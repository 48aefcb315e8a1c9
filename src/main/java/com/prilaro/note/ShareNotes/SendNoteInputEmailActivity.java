/*
 * Screen that collects an email address and returns it to the caller as an activity result.
 * Pressing send returns the typed text under RESULT_BUNDLE_KEY_EMAIL, plus any share URL the
 * screen was started with under RESULT_BUNDLE_KEY_SHARE_URL, and then finishes. The caller reads
 * both in its result handler. The top bar's left button goes back instead and returns no data.
 */
package com.prilaro.note.ShareNotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.prilaro.note.R;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.prilaro.note.views.TopBar.InputEmailTopBar;
import com.umeng.analytics.MobclickAgent;

public class SendNoteInputEmailActivity extends Activity {

	public static final String BUNDLE_KEY_SHARE_URL = "com.prilaro.note.SendNoteInputEmailActivity.BUNDLE_KEY_SHARE_URL";
	public static final String RESULT_BUNDLE_KEY_EMAIL = "com.prilaro.note.SendNoteInputEmailActivity.BUNDLE_KEY_EMAIL";
	public static final String RESULT_BUNDLE_KEY_SHARE_URL = "com.prilaro.note.SendNoteInputEmailActivity.RESULT_BUNDLE_KEY_SHARE_URL";

	private EditText emailEditText;
	private Button sendButton;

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

		// Window features have to be requested before setContentView, or the framework rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_note_input_email);

		emailEditText = (EditText) findViewById(R.id.input_email_email);
		sendButton = (Button) findViewById(R.id.input_email_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shareURL = null;
				Bundle bundle = getIntent().getExtras();
				if (bundle != null) {
					shareURL = bundle.getString(BUNDLE_KEY_SHARE_URL);
				}

				Intent intent = new Intent();
				Bundle resultBundle = new Bundle();
				// The text is returned as typed, with no format check; an empty field gives an
				// empty string.
				resultBundle.putString(RESULT_BUNDLE_KEY_EMAIL, emailEditText.getText().toString());
				// The share URL is copied only when it was present, so a caller that started the
				// screen without one finds no share-URL entry in the result.
				if (shareURL != null) {
					resultBundle.putString(RESULT_BUNDLE_KEY_SHARE_URL, shareURL);
				}
				intent.putExtras(resultBundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		InputEmailTopBar topBar = (InputEmailTopBar) findViewById(R.id.input_email_top_bar);
		topBar.setTitle(getResources().getString(R.string.email));
		topBar.setLeftButtonListener(new CommonTopBar.ButtonClickListener() {

			@Override
			public void buttonClick() {
				// Going back without calling setResult leaves the default RESULT_CANCELED, so the
				// caller gets no email.
				onBackPressed();
			}
		});
	}
}
