package com.prilaro.note.activities;

import android.content.Intent;
import android.os.Bundle;

import com.prilaro.note.EditNote.NoteEditorActivity;
import com.prilaro.note.Utilities.BitmapUtils;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.define.Define;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera step before creating a new note; the taken photo is saved and
 * passed on to the voice recording step.
 * <ul>
 * <li>InputExtra: yes</li>
 * <li>ResultExtra: no</li>
 * </ul>
 */
public class PreCreateNoteCameraActivity extends CustomCameraActivity {

	/**
	 * Saves the JPEG bytes to a new local image file, then hands the image on to the voice step. A
	 * failed write is only logged, and the flow still goes on.
	 */
	@Override
	protected void sendBackResult(byte[] data) {
		ImageData mImageData = new ImageData();
		mImageData.generateLocalFilename();

		File photo_file = new File(mImageData.getLocalPath());
		try {
			FileOutputStream fos = new FileOutputStream(photo_file);
			fos.write(data);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Load the saved photo as a bitmap.
		BitmapUtils.loadBitmap(this, mImageData.getLocalPath(),
				Define.widthPx, Define.heightPx, true);
		// The incoming extras are reused, so whatever the caller passed travels on to the next
		// steps.
		Bundle bundle = getIntent().getExtras();

		// Tells the voice activity that the flow came from this camera screen.
		bundle.putInt("from_class", 1);
		bundle.putSerializable("com.prilaro.note.IntentExtra.DefaultImage",
				mImageData);

		// the voice step is not skipped
		bundle.putBoolean("com.prilaro.note.VoiceButtonSkip", false);

		Intent intent = new Intent(PreCreateNoteCameraActivity.this,
				NormalVoiceRecordActivity.class);
		intent.putExtras(bundle);

		startActivityForResult(intent, 1);
	}

	@Override
	protected void skipButtonClick() {
		// Skipping the photo goes straight to the editor, without the voice step.
		Intent intent = new Intent(PreCreateNoteCameraActivity.this,
				NoteEditorActivity.class);
		Bundle bundle = getIntent().getExtras();
		// the voice step is skipped
		bundle.putBoolean("com.prilaro.note.VoiceButtonSkip", true);

		intent.putExtras(bundle);
		startActivity(intent);
	}
}
