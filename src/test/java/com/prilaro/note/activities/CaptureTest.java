/*
 * Drives the camera, voice recorder and QR scanner screens under Robolectric. The two shadows
 * named in Config replace Camera and MediaRecorder for every test of the class: each shot hands
 * back the fixed JPEG bytes, and each started recording leaves a file on disk. Each test opens a
 * screen from the home screen's "+" popup or from the note editor, starts every screen from the
 * intent the previous one queued, and passes results back by hand with receiveResult. The stored
 * note's resources are then checked through Database, with photo bytes compared against JPEG.
 */
package com.prilaro.note.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.EditNote.NoteEditorActivity;
import com.prilaro.note.R;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.zxing.encoding.EncodingHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The camera, voice recorder and QR scanner screens, reached from the home screen.
 */
@Config(shadows = { CaptureTest.JpegCamera.class, CaptureTest.FileRecorder.class })
public class CaptureTest extends AppTestBase {

	/** The picture every shot returns. */
	static final byte[] JPEG = jpeg();

	/** A camera whose shots give a real JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Calls the JPEG callback at once on the calling thread with the fixed bytes and a
			// null camera. The shutter and raw callbacks are never called.
			jpeg.onPictureTaken(JPEG, null);
		}
	}

	/** A recorder that writes its output file when it starts. */
	@Implements(MediaRecorder.class)
	public static class FileRecorder extends ShadowMediaRecorder {
		/**
		 * Set by setOutputFile, which must be called before start so the file can be written.
		 */
		private String path;

		@Implementation
		protected void setOutputFile(String path) {
			super.setOutputFile(path);
			this.path = path;
		}

		@Implementation
		protected void start() {
			super.start();
			// Writes one byte, so the recorded file exists and is not empty.
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(1);
			} catch (IOException e) {
				// Turns the checked IOException into an unchecked one, since start cannot declare
				// it.
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void quickCaptureMakesNoteWithPhotoAndVoice() throws Exception {
		Activity home = startApp();
		PreCreateNoteCameraActivity camera = fromPopup(home, R.id.new_photo_button);
		// The shot goes straight to the voice recorder for a result, with from_class 1 in the
		// intent.
		camera.shotButton.performClick();
		Intent voiceIntent = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(1, voiceIntent.getIntExtra("from_class", 0));
		NormalVoiceRecordActivity voice = start(voiceIntent);

		record(voice, true);
		NoteEditorActivity editor = saveAs(voice, R.id.type_product_button);
		// Passes the recorder's result back to the camera screen, which must then finish.
		shadowOf(camera).receiveResult(voiceIntent, shadowOf(voice).getResultCode(), null);
		assertTrue(camera.isFinishing());

		NoteData note = Database.getInstance().getNoteWithId(
				editor.getIntent().getIntExtra(NoteEditorActivity.EDIT_NOTE_ID_KEY, 0));
		// Quick capture stores a type 4 note whose Biaoqian is the chosen category, "product".
		assertEquals(4, note.getType());
		assertEquals("product", note.getBiaoqian());
		List<ResourceData> resources = Database.getInstance().getNoteResourceDatas(note);
		assertEquals(2, resources.size());
		ResourceData image = ofType(resources, ResourceData.TYPE_IMAGE);
		assertArrayEquals(JPEG, Files.readAllBytes(new File(image.getLocalPath()).toPath()));
		ResourceData audio = ofType(resources, ResourceData.TYPE_AUDIO);
		// The audio extra must be JSON with a positive whole Duration, for example {"Duration":3}.
		// A zero or leading-zero value does not match.
		assertTrue(audio.getExtra().matches("\\{\"Duration\":[1-9][0-9]*\\}"));
		assertTrue(new File(audio.getLocalPath()).exists());
	}

	@Test
	public void voiceButtonMakesVoiceNote() throws Exception {
		Activity home = startApp();
		NormalVoiceRecordActivity voice = fromPopup(home, R.id.new_video_button);
		record(voice, true);
		NoteEditorActivity editor = saveAs(voice, R.id.type_contact_button);

		NoteData note = Database.getInstance().getNoteWithId(
				editor.getIntent().getIntExtra(NoteEditorActivity.EDIT_NOTE_ID_KEY, 0));
		assertEquals("contact", note.getBiaoqian());
		List<ResourceData> resources = Database.getInstance().getNoteResourceDatas(note);
		assertEquals(1, resources.size());
		assertEquals(ResourceData.TYPE_AUDIO, resources.get(0).getType());
	}

	@Test
	public void editorAttachesPhotoVideoAndVoice() throws Exception {
		Activity home = startApp();
		NoteEditorActivity editor = fromPopup(home, R.id.new_text_button);

		editor.findViewById(R.id.create_note_bottom_bar_camera_button).performClick();
		NormalCameraActivity photoCamera = next(editor);
		photoCamera.shotButton.performClick();
		returnResult(editor, photoCamera);

		editor.findViewById(R.id.attachment_add_button).performClick();
		// Item 2 of the attachment dialog opens the camera in video mode.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		NormalCameraActivity videoCamera = next(editor);
		videoCamera.shotButton.performClick();
		// The video camera is tapped twice before it must be finishing.
		videoCamera.shotButton.performClick();
		returnResult(editor, videoCamera);

		editor.findViewById(R.id.create_note_bottom_bar_audio_button).performClick();
		NormalVoiceRecordActivity voice = next(editor);
		record(voice, true);
		// Two long takes give two audio resources.
		record(voice, true);
		voice.findViewById(R.id.finish_button).performClick();
		returnResult(editor, voice);

		editor.findViewById(R.id.note_list_top_view_right_button).performClick();
		NoteData note = Database.getInstance().getNoteList(4).get(0);
		List<ResourceData> resources = Database.getInstance().getNoteResourceDatas(note);
		List<Integer> types = new ArrayList<Integer>();
		for (ResourceData resource : resources) {
			types.add(resource.getType());
		}
		Collections.sort(types);
		// The expected list is written in the order Collections.sort gives for these type
		// constants.
		assertEquals(Arrays.asList(ResourceData.TYPE_AUDIO, ResourceData.TYPE_AUDIO, ResourceData.TYPE_IMAGE,
				ResourceData.TYPE_VIDEO), types);
		ResourceData image = ofType(resources, ResourceData.TYPE_IMAGE);
		assertArrayEquals(JPEG, Files.readAllBytes(new File(image.getLocalPath()).toPath()));
		assertTrue(new File(ofType(resources, ResourceData.TYPE_VIDEO).getLocalPath()).exists());
	}

	@Test
	public void scannerReturnsTextOfQrCode() throws Exception {
		Activity home = startApp();
		CaptureActivity scanner = fromPopup(home, R.id.qrcode_button);
		String text = "http://notes.example/getexhibition/42";

		// a frame without a code: the scanner waits for the next one
		shadowOf(scanner.camera).invokePreviewCallback(frame(null));
		assertFalse(scanner.isFinishing());
		// The QR bitmap from EncodingHandler is drawn into the centre of a frame, and decoding it
		// ends the scanner with the text.
		shadowOf(scanner.camera).invokePreviewCallback(frame(EncodingHandler.createQRCode(text, 300)));

		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals(text, shadowOf(scanner).getResultIntent().getStringExtra(CaptureActivity.RESULT_INTENT_EXTRA_NAME));
	}

	@Test
	public void takeShorterThanOneTickAddsNoAttachment() throws Exception {
		Activity home = startApp();
		NoteEditorActivity editor = fromPopup(home, R.id.new_text_button);
		editor.findViewById(R.id.create_note_bottom_bar_audio_button).performClick();
		NormalVoiceRecordActivity voice = next(editor);

		record(voice, false);
		voice.findViewById(R.id.finish_button).performClick();
		ArrayList<ResourceData> takes = shadowOf(voice).getResultIntent().getParcelableArrayListExtra(
				VoiceRecordActivity.VOICE_ATTACHMENT_RESULT_INTENT_EXTRA_NAME);
		assertTrue(takes.isEmpty());
	}

	/** Taps a button of the home screen's "+" popup and starts the screen it opens. */
	private static <T extends Activity> T fromPopup(Activity home, int id) throws Exception {
		home.findViewById(R.id.note_list_top_view_right_button).performClick();
		// The popup is the latest one the application shadow recorded; tapping a button in it
		// starts the next screen.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
		return next(home);
	}

	/** Starts the screen that the activity opened last. */
	private static <T extends Activity> T next(Activity from) throws Exception {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// Uses the caller's pending for-result intent, so the result reaches the matching request.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/**
	 * Holds the record button for one take and lets the recorder end it. A long take lasts at
	 * least one timer tick; a short one is released before the first tick is counted.
	 */
	private static void record(VoiceRecordActivity voice, boolean longTake) throws Exception {
		View button = voice.findViewById(R.id.new_record_button);
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// the first tick comes at once from the timer's thread
		for (int i = 0; !voice.timerHhandler.hasMessages(0); i++) {
			assertTrue("no timer tick", i < 500);
			Thread.sleep(10);
		}
		// Releasing after the tick is queued means a long take has at least one tick to count.
		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		if (!longTake) {
			// Dropping the queued tick before it runs leaves the take with no counted tick.
			voice.timerHhandler.removeMessages(0);
		}
		// Runs 400 ms of main-looper time so the queued tick, if any, and the end of the take are
		// processed.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	/** Finishes the recorder and picks the category in its save popup. */
	private static NoteEditorActivity saveAs(VoiceRecordActivity voice, int typeButtonId) throws Exception {
		voice.findViewById(R.id.finish_button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(typeButtonId).performClick();
		// The recorder finishes with result code 9 before it opens the editor.
		assertEquals(9, shadowOf(voice).getResultCode());
		return next(voice);
	}

	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		// Both down time and event time are now, at (10, 10), with no meta state.
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}

	private static ResourceData ofType(List<ResourceData> resources, int type) {
		for (ResourceData resource : resources) {
			if (resource.getType() == type) {
				return resource;
			}
		}
		// Fails with the missing type number, so a missing resource is reported instead of being
		// returned as null.
		throw new AssertionError("no resource of type " + type);
	}

	/**
	 * A 640 x 480 NV21 preview frame: white, with the picture's grey levels at the centre.
	 */
	private static byte[] frame(Bitmap picture) {
		int width = 640;
		int height = 480;
		// NV21 holds a full-size Y plane followed by interleaved chroma at half resolution, so 640
		// x 480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		// Chroma is set to 128, which is neutral, and the Y plane to 0xff, which is white, so only
		// the drawn picture has contrast.
		Arrays.fill(frame, 0, width * height, (byte) 0xff);
		if (picture != null) {
			// A 300 x 300 picture starts at left (640 - 300) / 2 = 170 and top (480 - 300) / 2 =
			// 90.
			int left = (width - picture.getWidth()) / 2;
			int top = (height - picture.getHeight()) / 2;
			for (int y = 0; y < picture.getHeight(); y++) {
				for (int x = 0; x < picture.getWidth(); x++) {
					int pixel = picture.getPixel(x, y);
					// The low byte, the blue channel, is used as the luminance value, which
					// matches grey for black and white pixels.
					frame[(top + y) * width + left + x] = (byte) (pixel & 0xff);
				}
			}
		}
		return frame;
	}

	private static byte[] jpeg() {
		BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		// One red pixel on a 32 x 24 black image, written with ImageIO's JPEG writer.
		image.setRGB(3, 4, 0xff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
