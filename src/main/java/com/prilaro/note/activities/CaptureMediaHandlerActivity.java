/*
 * Base activity for screens that attach media to a note. The begin methods store the caller's
 * userInfo map and start a camera, gallery picker or voice recorder for a result, using enum
 * ordinals as request codes. onActivityResult matches those same ordinals, turns each returned
 * result into a ResourceData and passes it to the subclass's handleMediaResult together with the
 * stored map. Some write errors are reported as a null resource. onResume and onPause report each
 * visit to the analytics SDK.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.prilaro.note.Utilities.BitmapUtils;
import com.prilaro.note.Utilities.FileUtil;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.define.Define;
import com.prilaro.note.enums.EditNoteActivityRequestCode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class CaptureMediaHandlerActivity extends Activity {
	/**
	 * Source selectors for beginCamera; any other value starts nothing, but the stored userInfo is
	 * still replaced.
	 */
	public static final int SOURCE_TYPE_IMAGE = -1;
	public static final int SOURCE_TYPE_ALBUM = -2;
	public static final int SOURCE_TYPE_Vedio = -3;
	/**
	 * Context from the most recent begin call, passed back with each result; if a second begin
	 * call comes before the first result, both results carry the second map.
	 */
	private HashMap<String, Object> mUserInfo;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics SDK can time each visit to the
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * data must be non-null for the photo and video sources because its extras are read directly;
	 * the album source ignores it.
	 */
	public void beginCamera(Intent data, int sourceType,
			HashMap<String, Object> userInfo) {
		mUserInfo = userInfo;
		if (sourceType == SOURCE_TYPE_IMAGE) {

			Intent intent = new Intent(CaptureMediaHandlerActivity.this,
					NormalCameraActivity.class);
			intent.putExtra("photo", true);
			// Only the presence of a note key is forwarded, and always with the fixed value
			// "note".
			if (data.getExtras() != null) {
				if (data.getExtras().containsKey("note")) {
					intent.putExtra("note", "note");
				}
			}
			startActivityForResult(intent,
					EditNoteActivityRequestCode.CustomCamera.ordinal());
		} else if (sourceType == SOURCE_TYPE_ALBUM) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");

			startActivityForResult(intent,
					EditNoteActivityRequestCode.CustomCameraUserAlbum.ordinal());
		} else if (sourceType == SOURCE_TYPE_Vedio) {

			Intent intent = new Intent(CaptureMediaHandlerActivity.this,
					NormalCameraActivity.class);
			intent.putExtra("photo", false);
			if (data.getExtras() != null) {
				if (data.getExtras().containsKey("note")) {
					intent.putExtra("note", "note");
				}
			}
			startActivityForResult(intent,
					EditNoteActivityRequestCode.CustomCameraVedio.ordinal());
		}

	}

	/**
	 * data must be non-null; the recorder may return several recordings, and each one produces a
	 * separate callback.
	 */
	public void beginAudioRecorder(Intent data, HashMap<String, Object> userInfo) {
		mUserInfo = userInfo;
		Intent intent = new Intent(CaptureMediaHandlerActivity.this,
				NormalVoiceRecordActivity.class);
		if (data.getExtras() != null) {
			if (data.getExtras().containsKey("note")) {
				intent.putExtra("note", "note");
			}
		}
		startActivityForResult(intent,
				EditNoteActivityRequestCode.AudioRecord.ordinal());
	}

	/**
	 * Invoked once per returned resource. For voice results it is called once per list element,
	 * and on some write or lookup errors it is called with null.
	 */
	abstract public void handleMediaResult(ResourceData data,
			HashMap<String, Object> userInfo);

	/**
	 * Non-OK results and unknown request codes produce no callback, and the superclass method is
	 * not called.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EditNoteActivityRequestCode.CustomCamera.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				// a result explicitly marked as non-photo is a video, anything else is a photo
				if (resultCode == Activity.RESULT_OK
						&& data.getExtras() != null
						&& data.getExtras().containsKey("photo")
						&& !data.getExtras().getBoolean("photo")) {
					// The video resource is read as a parcelable stored under the voice result
					// key.
					ResourceData mVideoAttachment = data
							.getParcelableExtra("com.prilaro.note.VoiceAttachemntResult");
					handleMediaResult(mVideoAttachment, mUserInfo);
				} else {
					// The photo arrives as raw bytes, which are written unchanged to the path
					// generated for a new image ResourceData, and that resource is then reported.
					byte[] imageData = data
							.getExtras()
							.getByteArray(
									"com.prilaro.note.PhotoAttachemntResult");
					ResourceData photoResource = new ResourceData();
					photoResource
							.setType(ResourceData.TYPE_IMAGE);
					photoResource.generateLocalFilename();
					File imageFile = new File(
							photoResource.getLocalPath());
					try {
						FileOutputStream fos = new FileOutputStream(
								imageFile);
						fos.write(imageData);
						fos.close();

						handleMediaResult(photoResource, mUserInfo);
					} catch (FileNotFoundException e) {
						handleMediaResult(null, mUserInfo);
						e.printStackTrace();
					} catch (IOException e) {
						handleMediaResult(null, mUserInfo);
					}

				}

			}
		} else if (requestCode == EditNoteActivityRequestCode.AudioRecord
				.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				// A null or empty list results in no callback.
				ArrayList<ResourceData> voiceResource = data
						.getExtras()
						.getParcelableArrayList(
								"com.prilaro.note.VoiceAttachemntResult");

				if (voiceResource != null) {
					for (int i = 0; i < voiceResource.size(); i++) {
						handleMediaResult(voiceResource.get(i), mUserInfo);
					}
				}

			}

		}

		else if (requestCode == EditNoteActivityRequestCode.CustomCameraUserAlbum
				.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				Uri originalUri = data.getData();
				Bitmap photo;

				try {

					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the picked content URI to a file path through the media DATA
					// column; a null or empty cursor ends the branch with no callback.
					Cursor actualimagecursor = managedQuery(originalUri, proj,
							null, null, null);
					if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						String img_path = actualimagecursor
								.getString(actual_image_column_index);
						// The picked file is copied to a new ImageData path, decoded at screen
						// size, and saved back over that copy. It is then re-encoded as JPEG
						// quality 80 into a separate ResourceData file, and that file is the one
						// reported.
						ImageData imagedata = new ImageData();
						imagedata.generateLocalFilename();
						String fileName = "";
						String savePicPath = imagedata.getLocalPath()
								+ imagedata.getLocalFileName();
						FileUtil.copyFile(img_path, savePicPath);
						fileName = savePicPath;

						photo = BitmapUtils
								.loadBitmap(
										CaptureMediaHandlerActivity.this,
										fileName,
										Define.widthPx,
										Define.heightPx, true);
						
						BitmapUtils.saveBitmap(fileName, photo);

						// If decoding returns null, nothing is reported for this pick.
						if (photo != null) {
							ResourceData photoResource = new ResourceData();
							photoResource
									.setType(ResourceData.TYPE_IMAGE);
							photoResource.generateLocalFilename();
							File imageFile = new File(
									photoResource.getLocalPath());

							FileOutputStream fos = new FileOutputStream(
									imageFile);
							
							photo.compress(Bitmap.CompressFormat.JPEG, 80, fos);		

							fos.close();
							// The bitmap is recycled after it is written, so it must not be used
							// after this point.
							photo.recycle();
							handleMediaResult(photoResource, mUserInfo);

						}
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					handleMediaResult(null, mUserInfo);
				} catch (IOException e) {
					e.printStackTrace();
					handleMediaResult(null, mUserInfo);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					handleMediaResult(null, mUserInfo);
				}
			}
		} else if (requestCode == EditNoteActivityRequestCode.CustomCameraVedio
				.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				// Only results explicitly flagged photo=false are reported; missing extras or a
				// missing flag produce no callback.
				if (resultCode == Activity.RESULT_OK) {
					if (data.getExtras() != null) {
						if (data.getExtras().containsKey("photo")) {
							if (!data.getExtras().getBoolean("photo")) {
								ResourceData mVideoAttachment = data
										.getParcelableExtra("com.prilaro.note.VoiceAttachemntResult");
								handleMediaResult(mVideoAttachment, mUserInfo);
							}

						}
					}

				}

			}
		}
	}
}
