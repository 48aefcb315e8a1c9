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
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prilaro.note.R;

import java.io.IOException;

/**
 * QR code scanner: decodes camera preview frames one at a time until one holds a QR code.
 * <ul>
 * <li>InputExtra: com.infothinker.qrcode_camera_title (String, optional)</li>
 * <li>ResultExtra: result (the decoded text) with RESULT_OK</li>
 * </ul>
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Callers build their intents with these names, so changing them breaks those callers.
	 */
	public static final String TITLE_INTENT_EXTRA_NAME = "com.infothinker.qrcode_camera_title";
	public static final String RESULT_INTENT_EXTRA_NAME = "result";

	/**
	 * Null while paused or when opening failed; every use checks it first.
	 */
	Camera camera;

	/** Set while the preview surface exists. */
	private SurfaceHolder surfaceHolder;

	/**
	 * One reader serves every frame. It is reset after each decode so no state carries into the
	 * next frame.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qr_main);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);

		String title = getIntent().getStringExtra(TITLE_INTENT_EXTRA_NAME);
		if (title != null) {
			TextView titleTextView = (TextView) findViewById(R.id.qrcode_camera_title_text_view);
			titleTextView.setText(title);
		}

		Button cancelButton = (Button) findViewById(R.id.btn_cancel_scan);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Opened in onResume and released in onPause, so other apps can use the camera while
			// this screen is in the background.
			camera = Camera.open();
		} catch (RuntimeException e) {
			// The camera is missing or held by another app.
			Log.e("Capture", "open camera error", e);
		}
		if (camera != null) {
			// The screen is portrait and the sensor landscape; QR codes decode at any turn, so the
			// frames are used as they come.
			camera.setDisplayOrientation(90);
			// One-shot: a single frame arrives, and the next is requested only after its decode
			// fails, so frames never pile up behind a slow decode.
			camera.setOneShotPreviewCallback(this);
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clears the callback so no frame arrives after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/**
	 * Decodes one NV21 frame; on a QR code returns its text, otherwise asks for the next frame.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// No preview size is set, so this is the camera's own choice; it is read for each frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			Intent intent = new Intent();
			intent.putExtra(RESULT_INTENT_EXTRA_NAME, text);
			setResult(RESULT_OK, intent);
			// setResult comes before finish so the caller receives the text.
			finish();
		} else {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * The luminance plane of an NV21 frame is its first width * height bytes. Returns null when
	 * the frame holds no readable QR code.
	 */
	private String decode(byte[] data, int width, int height) {
		// The crop is the whole frame: left 0, top 0, full width and height. false means no
		// horizontal mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// Any ReaderException, whether no code, a checksum or a format error, just means
			// trying the next frame.
			return reader.decode(bitmap).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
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
			// A frame is requested on each restart, such as after surfaceChanged.
			camera.setOneShotPreviewCallback(this);
		} catch (IOException e) {
			Log.e("Capture", "preview error", e);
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
}
