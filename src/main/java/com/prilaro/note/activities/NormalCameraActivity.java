package com.prilaro.note.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;

import com.prilaro.note.R;
import com.prilaro.note.db.ResourceData;

import java.io.IOException;

/**
 * Camera for attachments: takes a photo, or records a video when started with photo=false.
 * <ul>
 * <li>InputExtra: photo (boolean, true when absent), note</li>
 * <li>ResultExtra: photo: com.prilaro.note.PhotoAttachemntResult (JPEG bytes) and photo=true;
 * video: photo=false and com.prilaro.note.VoiceAttachemntResult (a video ResourceData)</li>
 * </ul>
 */
public class NormalCameraActivity extends CustomCameraActivity {

	public static final String PHOTO_INTENT_EXTRA_NAME = "photo";
	public static final String PHOTO_ATTACHMENT_RESULT_INTENT_EXTRA_NAME = "com.prilaro.note.PhotoAttachemntResult";

	private boolean photo;

	private MediaRecorder recorder;
	private ResourceData videoAttachment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent extra means photo mode, so photo callers need not pass it.
		photo = getIntent().getBooleanExtra(PHOTO_INTENT_EXTRA_NAME, true);
		if (photo) {
			shotButton.setText(R.string.taking_photo);
		} else {
			shotButton.setText(R.string.new_note_video);
		}
	}

	@Override
	protected void onPause() {
		// A take cut short by leaving the screen is dropped.
		if (recorder != null) {
			releaseRecorder();
			// The recorder is released first so the file is no longer being written when it is
			// deleted.
			videoAttachment.deleteLocalFile();
			// The recorder is null again, so the next tap starts a new take.
			shotButton.setText(R.string.new_note_video);
		}
		super.onPause();
	}

	/**
	 * In video mode the first tap starts recording and the second one stops it.
	 */
	@Override
	protected void shotButtonClick() {
		if (photo) {
			super.shotButtonClick();
		} else if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		// Without an open camera there is nothing to record, so the tap is ignored.
		if (camera == null) {
			return;
		}
		videoAttachment = new ResourceData();
		videoAttachment.setType(ResourceData.TYPE_VIDEO);
		// The filename must exist before getLocalPath is handed to the recorder below.
		videoAttachment.generateLocalFilename();
		videoAttachment.setState(ResourceData.STATE_ADD);

		// The video is as large as the preview on screen.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// MediaRecorder can only use the camera after this process unlocks it; releaseRecorder
		// locks it again.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder needs this order: sources, then output format, then encoders and size,
		// then prepare. Any other order throws IllegalStateException.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoSize(size.width, size.height);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// This only tags the file with a quarter-turn rotation for playback; the frames are not
		// rotated.
		recorder.setOrientationHint(90);
		recorder.setOutputFile(videoAttachment.getLocalPath());
		recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
		try {
			recorder.prepare();
			recorder.start();
			shotButton.setText(R.string.recording);
		} catch (IOException e) {
			Log.e("NormalCamera", "record start error", e);
			// The recorder is null again, so the next tap makes a fresh attempt.
			releaseRecorder();
		} catch (IllegalStateException e) {
			Log.e("NormalCamera", "record start error", e);
			releaseRecorder();
		}
	}

	/**
	 * Stops the take and returns it. A take stopped before any frame was written has no valid
	 * file: it is deleted and the screen stays.
	 */
	private void stopRecording() {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			Log.e("NormalCamera", "record stop error", e);
			releaseRecorder();
			videoAttachment.deleteLocalFile();
			shotButton.setText(R.string.new_note_video);
			return;
		}
		// This runs before the result is sent so the camera is locked back before the screen
		// closes.
		releaseRecorder();

		Intent intent = new Intent();
		intent.putExtra(PHOTO_INTENT_EXTRA_NAME, false);
		// The video goes under the voice result key; photo=false tells the caller to read that
		// key.
		intent.putExtra(VoiceRecordActivity.VOICE_ATTACHMENT_RESULT_INTENT_EXTRA_NAME,
				videoAttachment);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Frees the recorder and hands the camera back to this screen.
	 */
	private void releaseRecorder() {
		// Callers must only call this while recorder is non-null.
		recorder.reset();
		recorder.release();
		recorder = null;
		// The camera was unlocked in startRecording; locking it returns it to this screen's
		// preview and photos.
		camera.lock();
	}

	@Override
	protected void sendBackResult(byte[] jpegData) {
		Intent intent = new Intent();
		// photo=true tells the caller to read the photo key, not the voice key.
		intent.putExtra(PHOTO_INTENT_EXTRA_NAME, true);
		intent.putExtra(PHOTO_ATTACHMENT_RESULT_INTENT_EXTRA_NAME, jpegData);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The callers never ask for the skip button; skipping closes the screen without a result.
	 */
	@Override
	protected void skipButtonClick() {
		finish();
	}
}
