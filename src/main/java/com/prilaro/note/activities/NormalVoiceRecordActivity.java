package com.prilaro.note.activities;

import android.content.Intent;

/**
 * The voice recorder. Started with a note extra it returns its takes to the editor; otherwise
 * VoiceRecordActivity saves them as a new note.
 * <ul>
 * <li>InputExtra: note, from_class, com.prilaro.note.IntentExtra.DefaultImage,
 * com.prilaro.note.VoiceButtonSkip</li>
 * <li>ResultExtra: com.prilaro.note.VoiceAttachemntResult (ArrayList of ResourceData, edit
 * mode)</li>
 * </ul>
 */
public class NormalVoiceRecordActivity extends VoiceRecordActivity {

	/**
	 * Returns every finished take to the editor.
	 */
	@Override
	protected void sendBackResult() {
		Intent intent = new Intent();
		// The editor reads this ArrayList of ResourceData under the voice result key, which the
		// video result of NormalCameraActivity also uses.
		intent.putParcelableArrayListExtra(
				VOICE_ATTACHMENT_RESULT_INTENT_EXTRA_NAME, resourceDataList);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Skipping the voice step closes the screen without a result.
	 */
	@Override
	protected void skipButtonClick() {
		finish();
	}
}
