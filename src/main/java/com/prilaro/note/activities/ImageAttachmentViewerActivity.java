/*
 * Shows one image file full screen. The caller puts the image's path under IMAGE_PATH_KEY, and
 * onCreate loads it scaled to the screen dimensions into the preview view. The top bar's left
 * button is wired for going back, but the whole bar is set invisible.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.prilaro.note.R;
import com.prilaro.note.Utilities.BitmapUtils;
import com.prilaro.note.define.Define;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.prilaro.note.views.TopBar.NoteTopBar;
import com.umeng.analytics.MobclickAgent;

public class ImageAttachmentViewerActivity extends Activity {
	/**
	 * The starting intent must carry extras, because getExtras() is dereferenced directly when
	 * reading this key.
	 */
	public static final String IMAGE_PATH_KEY = "com.prilaro.note.IntentExtra.PreviewImagePathKey";

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_image_attachment_viewer);

		NoteTopBar topBar = (NoteTopBar) this
				.findViewById(R.id.create_note_top_bar);

		topBar.setEditMode(CommonTopBar.Mode.EDIT);
		topBar.setLeftButtonListener(new TopBarLeftButtonClick());

		ImageView imageView = (ImageView) this
				.findViewById(R.id.image_attachment_preview_imageview);

		topBar.getRightButton().setVisibility(View.INVISIBLE);
		topBar.setTitleVisible(View.INVISIBLE);
		// Hiding the whole bar also hides the left button set up above, so an invisible bar takes
		// no taps.
		topBar.setVisibility(View.INVISIBLE);

		String imagePath = this.getIntent().getExtras()
				.getString(IMAGE_PATH_KEY);
		// Decodes the file within the screen bounds stored in Define rather than at its full size.
		Bitmap bitmap = BitmapUtils.loadPreviewBitmap(
				imagePath, Define.widthPx, Define.heightPx);
		imageView.setImageBitmap(bitmap);

	}

	private class TopBarLeftButtonClick implements CommonTopBar.ButtonClickListener {

		@Override
		public void buttonClick() {
			// Uses the superclass back handling, so closing behaves exactly like the system back
			// key.
			ImageAttachmentViewerActivity.super.onBackPressed();
		}

	}

}
