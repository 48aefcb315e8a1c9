package com.prilaro.note.activities;

import android.content.Intent;
import android.os.Bundle;

import com.prilaro.note.EditNote.NoteEditorActivity;
import com.prilaro.note.db.ResourceData;

/**
 * An activity for starting a voice recording for a new note.
 * <ul>
 * <li>InputExtra: yes</li>
 * <li>ResultExtra: no</li>
 * </ul>
 */
public class PreCreateNoteVoiceRecorderActivity extends VoiceRecordActivity {

	/**
	 * Opens the note editor with the recorded voice attached.
	 */
	@Override
	protected void sendBackResult() {
		// mVoiceAttachment is the recording made in VoiceRecordActivity.
		ResourceData newVoice = mVoiceAttachment;
		Intent intentEdit = new Intent(PreCreateNoteVoiceRecorderActivity.this,
				NoteEditorActivity.class);
		// The caller's extras, including any image from the camera step, are passed on together
		// with the audio.
		Bundle bundle = getIntent().getExtras();
		bundle.putParcelable("com.prilaro.note.IntentExtra.DefaultAudio", newVoice);
		intentEdit.putExtras(bundle);
		startActivity(intentEdit);
	}

	@Override
	protected void skipButtonClick() {
		Intent intentEdit = new Intent(PreCreateNoteVoiceRecorderActivity.this,
				NoteEditorActivity.class);
		// Skipping passes only the original extras, with no audio attached.
		Bundle bundle = getIntent().getExtras();
		intentEdit.putExtras(bundle);
		startActivity(intentEdit);
	}
}
