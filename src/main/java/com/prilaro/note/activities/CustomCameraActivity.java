package com.prilaro.note.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.prilaro.note.R;

import java.io.IOException;

/**
 * Full-screen camera preview with a shot button; the taken JPEG goes to sendBackResult. Subclasses
 * decide what a picture and the skip button lead to.
 * <ul>
 * <li>InputExtra: com.prilaro.note.IntentExtra.ShowSkipButton (boolean), kept intact for
 * subclasses</li>
 * <li>ResultExtra: as the subclass sets</li>
 * </ul>
 */
public abstract class CustomCameraActivity extends Activity implements
		SurfaceHolder.Callback {

	/**
	 * Callers build their intents with this name, so changing it breaks those callers.
	 */
	public static final String SHOW_SKIP_BUTTON_INTENT_EXTRA_NAME = "com.prilaro.note.IntentExtra.ShowSkipButton";

	/**
	 * The result VoiceRecordActivity sets when it has created a note; the camera step is then
	 * over too.
	 */
	public static final int RESULT_NOTE_CREATED = 9;

	protected Camera camera;
	protected SurfaceView surfaceView;
	protected Button shotButton;

	/** Set while the preview surface exists. */
	private SurfaceHolder surfaceHolder;

	/**
	 * Receives the JPEG of a taken picture.
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The preview has stopped by the time the picture arrives. It restarts only through
			// onResume or a surface change.
			sendBackResult(data);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_camera);

		surfaceView = (SurfaceView) findViewById(R.id.camera_surface_view);
		surfaceView.getHolder().addCallback(this);

		shotButton = (Button) findViewById(R.id.shot_button);
		shotButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shotButtonClick();
			}
		});

		Button skipButton = (Button) findViewById(R.id.camera_skip_button);
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				skipButtonClick();
			}
		});
		// Without the extra the default is false, so skip stays hidden.
		if (getIntent().getBooleanExtra(SHOW_SKIP_BUTTON_INTENT_EXTRA_NAME, false)) {
			skipButton.setVisibility(View.VISIBLE);
		} else {
			skipButton.setVisibility(View.GONE);
		}

		Button cancelButton = (Button) findViewById(R.id.custom_camera_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set, so the caller gets RESULT_CANCELED.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// The camera is missing or held by another app.
			Log.e("CustomCamera", "open camera error", e);
		}
		if (camera != null) {
			// The screen is portrait and the sensor landscape.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			// setRotation marks the JPEG as turned 90 degrees to match the portrait screen;
			// setDisplayOrientation affects only the preview.
			parameters.setRotation(90);
			camera.setParameters(parameters);
			startPreview();
		}
		// Enabled on every resume, even when the camera failed to open. A tap then does nothing,
		// because shotButtonClick checks camera.
		shotButton.setEnabled(true);
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_NOTE_CREATED closes the camera too. Other results leave
		// it open for another shot.
		if (resultCode == RESULT_NOTE_CREATED) {
			finish();
		}
	}

	/**
	 * Takes a picture; the button stays off until the screen resumes, so a second tap cannot
	 * start a second picture.
	 */
	protected void shotButtonClick() {
		if (camera != null) {
			shotButton.setEnabled(false);
			// No shutter or raw callback; only the JPEG is delivered.
			camera.takePicture(null, null, jpegCallback);
		}
	}

	private void startPreview() {
		// The preview needs both the camera (onResume) and the surface (surfaceCreated); whichever
		// comes last starts it.
		if (camera == null || surfaceHolder == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("CustomCamera", "preview error", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceHolder = holder;
		if (camera != null) {
			// The running preview is stopped before the display is set again on the changed
			// surface.
			camera.stopPreview();
		}
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera is released in onPause.
		surfaceHolder = null;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/**
	 * Called with the JPEG bytes of the picture taken.
	 */
	protected abstract void sendBackResult(byte[] jpegData);

	/**
	 * Reachable only when the skip extra was true, since the button is hidden otherwise.
	 */
	protected abstract void skipButtonClick();
}
