/*
 * Shows a share link as a QR code. The URL from the launching extras is encoded into a square
 * bitmap about 300dp wide and shown in the image view. A missing bundle, a missing URL or an
 * encoding failure each show a toast and leave the image unset. The close button only finishes.
 * Every start broadcasts a note-list-change action to any receiver registered for it.
 */
package com.prilaro.note.ShareNotes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.prilaro.note.R;
import com.prilaro.note.StateButton.StateButton;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.Utilities.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.EncodingHandler;

public class SendNoteQRActivity extends Activity {

	public static final String SHARE_URL_BUNDLE_KEY = "com.prilaro.note.sendnote.SHARE_URL_BUNDLE_KEY";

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

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_note_qr);

		StateButton closeButton = (StateButton) findViewById(R.id.send_note_qr_activity_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String shareURL = bundle.getString(SHARE_URL_BUNDLE_KEY);
			if (shareURL != null) {
				try {
					// The 300dp size is converted to pixels for this screen and cast to int, which
					// drops any fraction, before it is used as the QR code's size.
					Bitmap qrBitmap = EncodingHandler.createQRCode(shareURL, (int) ViewUtils.convertDpToPixel(300, this));
					ImageView imageView = (ImageView) findViewById(R.id.send_note_qr_image);
					imageView.setImageBitmap(qrBitmap);
					Log.i("jie", "generate QR code success");
				} catch (WriterException e) {
					e.printStackTrace();
					ShowToast.show(this, "QR code generate fail");
				}
			} else {
				ShowToast.show(this, "QR code intent bundle parameter is null");
			}
		} else {
			ShowToast.show(this, "QR code intent bundle is null");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Sent from onStart, so it fires on the first start and again each time the screen returns
		// to the foreground.
		Intent intent = new Intent("note_list_change_action");
		sendBroadcast(intent);
	}

}
