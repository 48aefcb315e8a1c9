/*
 * Records voice clips by press-and-hold on a button and shows each finished clip in a grid. An
 * optional default image from the launching extras is collected with the clips in
 * resourceDataList. The touch listener starts a MediaRecorder and a one-second Timer, and messages
 * posted to the main-thread handler after the finger lifts stop and save the clip. The flags
 * recording and finsh are shared between these paths and keep a new press from overlapping a stop
 * still in progress. The finish or skip buttons then either return the result through the subclass
 * (edit mode) or save a new note in a chosen category and open the editor.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaro.note.EditNote.NoteEditorActivity;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.StateButton.StateButton;
import com.prilaro.note.StateButton.StateImageView;
import com.prilaro.note.StateButton.StateTextView;
import com.prilaro.note.StateButton.ViewState;
import com.prilaro.note.Utilities.ViewUtils;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.adapters.VoiceAdapter;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.SendNoteState;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Subclasses supply sendBackResult and skipButtonClick; everything else, including recording and
 * note creation, lives here.
 */
public abstract class VoiceRecordActivity extends Activity {

	private ImageButton recordStartButton;
	protected ImageView mImageView;

	private TextView recordTimeTextView;

	private MediaRecorder recorder;
	/**
	 * True only from a successful recorder start until message 2 stops it; failed starts leave it
	 * false.
	 */
	private boolean recording = false;

	/**
	 * Replaced with a new instance on each press, because a cancelled TimerTask cannot be
	 * scheduled again.
	 */
	private MyTimerTask timerTask;
	/**
	 * Daemon timer, so its thread does not keep the process alive; the touch path reuses this one
	 * timer for every clip.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Counts timer ticks, one per second plus one at start; reset to 0 after each stop and written
	 * into the clip's Duration extra.
	 */
	private long recordTimeLength;

	/**
	 * The clip currently being recorded; its local path is the recorder's output file.
	 */
	protected ResourceData mVoiceAttachment;

	/**
	 * Holds the default image first (if given), then clips in the order they were stopped; passed
	 * whole to the database when a note is created.
	 */
	protected ArrayList<ResourceData> resourceDataList = new ArrayList<ResourceData>();

	protected ImageData imageData = null;

	private ImageButton backBtn;

	private StateButton new_record_button;

	private StateButton finish_button;

	private StateButton skip_button;

	private StateImageView iv_new_record;

	private StateTextView tv_title;

	private StateTextView tv_record;

	private StateTextView tv_left_text;

	private GridView voiceGridView;

	private VoiceAdapter voiceAdapter;

	private PopupWindow popWindow;
	/**
	 * Set by a popup button immediately before addNote reads it.
	 */
	private int createNoteType;
	private FrameLayout mengbanFrameLayout;

	public static final String VOICE_ATTACHMENT_RESULT_INTENT_EXTRA_NAME = "com.prilaro.note.VoiceAttachemntResult";
	public static final String VOICE_SHOW_SKIP_BUTTON_INTENT_EXTRA_NAME = "com.prilaro.note.VoiceButtonSkip";
	/**
	 * Value 1 shows skip_button with the "take photo again" label; any other value, or a missing
	 * key (getInt returns 0), hides it.
	 */
	public final static String BUNDLE_NAME_FROM = "from_class";

	/**
	 * True when the launching extras contain the key "note"; makes finish and skip call
	 * sendBackResult instead of opening the category popup.
	 */
	private boolean edit_mode = false;

	/**
	 * False from a successful press start until message 1, 300 ms after release, sets it back;
	 * both a new press and the stop in message 2 need it true.
	 */
	boolean finsh = true;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 添加分析
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 添加分析
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_voice_record);

		mengbanFrameLayout = (FrameLayout) findViewById(R.id.mengban);
		// The overlay is shown only on the first visit and dismissed by a tap, which also clears
		// the first-visit flag so it does not return.
		if (WeitianApp.getInstance().isFirstVoice()) {
			mengbanFrameLayout.setVisibility(View.VISIBLE);
			mengbanFrameLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mengbanFrameLayout.setVisibility(View.GONE);
					WeitianApp.getInstance().setFirstVoice(false);
				}
			});
		} else {
			mengbanFrameLayout.setVisibility(View.GONE);
			WeitianApp.getInstance().setFirstVoice(false);
		}

		recordStartButton = (ImageButton) findViewById(R.id.voice_record_start_button);
		mImageView = (ImageView) findViewById(R.id.voice_record_background_imageview);
		Button skipButton = (Button) findViewById(R.id.voice_record_skip_button);
		recordTimeTextView = (TextView) findViewById(R.id.voice_record_time);
		skipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				skipButtonClick();
			}
		});
		new_record_button = (StateButton) findViewById(R.id.new_record_button);
		// Recording is driven by raw touch events, not clicks, so press and release can start and
		// stop it.
		new_record_button.setOnTouchListener(new RecordStartOnTouchListener());
		StateButton back_button = (StateButton) findViewById(R.id.close_button);
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes without setting a result, so the caller gets the default cancelled
				// result.
				VoiceRecordActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		finish_button = (StateButton) findViewById(R.id.finish_button);
		finish_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finish and skip behave the same: in edit mode the subclass returns the clips,
				// otherwise the user picks a note category.
				if (edit_mode) {
					sendBackResult();
				} else {
					showPopWindow();
				}

			}
		});

		skip_button = (StateButton) findViewById(R.id.skip_button);
		skip_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edit_mode) {
					sendBackResult();
				} else {
					showPopWindow();
				}
			}
		});
		iv_new_record = (StateImageView) findViewById(R.id.iv_new_record);
		tv_title = (StateTextView) findViewById(R.id.tv_title);
		// getTime(0) gives "00:00:00", the reset value also shown after every stop.
		tv_title.setText(getTime(0));
		tv_left_text = (StateTextView) findViewById(R.id.tv_left_text);
		tv_record = (StateTextView) findViewById(R.id.tv_record);
		voiceGridView = (GridView) findViewById(R.id.voice_gridView);

		DisplayMetrics dm = new DisplayMetrics();
		dm = this.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		float padding = ViewUtils.convertDpToPixel(20, this);
		float width = ViewUtils.convertDpToPixel(60, this);
		// Fits 60 dp cells into the width minus 20 dp; for example 1080 px at density 3 gives
		// (1080 - 60) / 180 = 5.67, truncated to 5 columns.
		int numColumns = (int) ((screenWidth - padding) / width);

		voiceAdapter = new VoiceAdapter(this);
		voiceGridView.setNumColumns(numColumns);
		voiceGridView.setAdapter(voiceAdapter);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			edit_mode = bundle.containsKey("note");
			// The image entry is added before any clip, so it is always first in resourceDataList.
			if (bundle.getSerializable("com.prilaro.note.IntentExtra.DefaultImage") != null) {
				imageData = (ImageData) bundle
						.getSerializable("com.prilaro.note.IntentExtra.DefaultImage");
				ResourceData mImageAttachment = new ResourceData();
				mImageAttachment.setType(ResourceData.TYPE_IMAGE);
				mImageAttachment.setLocalFileName(imageData.getLocalFileName());
				mImageAttachment.setState(ResourceData.STATE_ADD);
				resourceDataList.add(mImageAttachment);
				setBackgroundImage(imageData);
			}
			if (bundle.getInt(BUNDLE_NAME_FROM) == 1) {
				skip_button.setVisibility(View.VISIBLE);
				tv_left_text.setText(getString(R.string.take_photo_again));
			} else {
				skip_button.setVisibility(View.GONE);
				tv_left_text.setText(getString(R.string.close));
			}

			// This controls the separate skip button bound to skipButtonClick, not skip_button.
			boolean showSkipButton = bundle.getBoolean(
					VOICE_SHOW_SKIP_BUTTON_INTENT_EXTRA_NAME, false);
			if (showSkipButton) {
				skipButton.setVisibility(View.VISIBLE);
			} else {
				skipButton.setVisibility(View.GONE);
			}

		} else {
			// Without extras edit_mode stays false and skip_button keeps its layout visibility.
			skipButton.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示选择分类的窗口
	 */
	private void showPopWindow() {
		// The popup and its listeners are built once and reused on later calls.
		if (popWindow == null) {
			View mContentView = getLayoutInflater().inflate(
					R.layout.save_note, null);
			popWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			popWindow.setFocusable(true);
			popWindow.setOutsideTouchable(true);
			// A fully transparent background together with outside-touch handling lets a tap
			// outside the content dismiss the window.
			popWindow.setBackgroundDrawable(new ColorDrawable(0));

			StateButton type_product_button = (StateButton) mContentView
					.findViewById(R.id.type_product_button);
			StateButton type_contact_button = (StateButton) mContentView
					.findViewById(R.id.type_contact_button);
			StateButton type_company_button = (StateButton) mContentView
					.findViewById(R.id.type_company_button);
			StateButton type_other_note_button = (StateButton) mContentView
					.findViewById(R.id.type_other_note_button);

			type_product_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Acting only while the popup is showing stops a second tap from creating a
					// second note.
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();
						createNoteType = NoteData.TYPE_PRODUCT;
						addNote();
					}
				}
			});

			type_contact_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();
						createNoteType = NoteData.TYPE_CONTACT;
						addNote();
					}
				}
			});

			type_company_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popWindow != null && popWindow.isShowing()) {
						popWindow.dismiss();
						createNoteType = NoteData.TYPE_COMPANY;
						addNote();
					}
				}
			});

			type_other_note_button
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (popWindow != null && popWindow.isShowing()) {
								popWindow.dismiss();
								createNoteType = NoteData.TYPE_NONE;
								addNote();
							}
						}
					});

		}

		if (!popWindow.isShowing()) {
			// Centred in the window that holds mImageView, shifted 20 px down.
			popWindow.showAtLocation(mImageView, Gravity.CENTER, 0, 20);

		}
	}

	/**
	 * Builds a NoteData for the category in createNoteType, stores it with every collected
	 * attachment, then opens the editor on the new row and closes this screen.
	 */
	private void addNote() {
		// Stays 0 when createNoteType matches none of the four branches, and is then passed to
		// canEditWithNoteId unchanged.
		int library_id = 0;
		if (createNoteType == NoteData.TYPE_PRODUCT) {
			NoteData note = new NoteData();

			note.setType(NoteData.TYPE_NONE);
			note.setStructuredMessage("");

			note.setTitle(getResources().getString(R.string.unnamed_product));
			note.setRating(0);
			// Each note gets a fresh random UUID as its label.
			String uuid = UUID.randomUUID().toString();
			note.setLabel(uuid);
			note.setFrom("");
			note.setTo("");
			note.setMemo("");
			note.setBiaoqian("product");
			note.setState(NoteData.STATE_ADD);
			note.setSendState(SendNoteState.Normal);
			note.setShareKey("");
			note.setTransferType(NoteData.TranferType.Normal);
			note.setBiaoqian("product");

			// Every branch stores the note as TYPE_NONE; the category survives only in the title
			// and the biaoqian tag.
			library_id = Database.getInstance().addLibraryItemNote(note,
					null, NoteData.TYPE_NONE, resourceDataList,
					new ArrayList<>(), new ArrayList<>(),
					new ArrayList<>());

		} else if (createNoteType == NoteData.TYPE_COMPANY) {
			NoteData note = new NoteData();

			note.setType(NoteData.TYPE_NONE);
			note.setStructuredMessage("");

			note.setTitle(getResources().getString(R.string.unnamed_company));
			note.setRating(0);
			String uuid = UUID.randomUUID().toString();
			note.setLabel(uuid);
			note.setFrom("");
			note.setTo("");
			note.setMemo("");
			note.setBiaoqian("company");
			note.setState(NoteData.STATE_ADD);
			note.setSendState(SendNoteState.Normal);
			note.setShareKey("");
			note.setTransferType(NoteData.TranferType.Normal);
			note.setBiaoqian("company");
			library_id = Database.getInstance().addLibraryItemNote(note,
					null, NoteData.TYPE_NONE, resourceDataList,
					new ArrayList<>(), new ArrayList<>(),
					new ArrayList<>());
		} else if (createNoteType == NoteData.TYPE_CONTACT) {
			NoteData note = new NoteData();

			note.setType(NoteData.TYPE_NONE);
			note.setTitle(getResources()
					.getString(R.string.unnamed_contact));
			note.setRating(0);
			String uuid = UUID.randomUUID().toString();
			note.setLabel(uuid);
			note.setFrom("");
			note.setTo("");
			note.setMemo("");
			note.setBiaoqian("contact");
			note.setState(NoteData.STATE_ADD);
			note.setSendState(SendNoteState.Normal);
			note.setShareKey("");
			note.setTransferType(NoteData.TranferType.Normal);
			note.setBiaoqian("contact");

			library_id = Database.getInstance().addLibraryItemNote(note,
					null, NoteData.TYPE_NONE, resourceDataList,
					new ArrayList<>(), new ArrayList<>(),
					new ArrayList<>());

		} else if (createNoteType == NoteData.TYPE_NONE) {

			NoteData note = new NoteData();

			note.setType(NoteData.TYPE_NONE);
			note.setStructuredMessage("");

			note.setTitle("");
			note.setRating(0);
			String uuid = UUID.randomUUID().toString();
			note.setLabel(uuid);
			note.setFrom("");
			note.setTo("");
			note.setMemo("");
			note.setBiaoqian("none");
			note.setState(NoteData.STATE_ADD);
			note.setSendState(SendNoteState.Normal);
			note.setShareKey("");
			note.setTransferType(NoteData.TranferType.Normal);

			library_id = Database.getInstance().addLibraryItemNote(note,
					null, NoteData.TYPE_NONE, resourceDataList,
					new ArrayList<>(), new ArrayList<>(),
					new ArrayList<>());
		}
		// The editor is opened only for an id that NoteEditorActivity accepts; otherwise this
		// screen stays open.
		if (NoteEditorActivity.canEditWithNoteId(library_id)) {
			Bundle b = new Bundle();
			b.putInt("com.prilaro.note.IntentExtra.EditNoteType", NoteData.TYPE_NONE);
			b.putInt("com.prilaro.note.IntentExtra.EditNoteId", library_id);
			Intent intent = new Intent(this, NoteEditorActivity.class);
			intent.putExtras(b);
			// The result code is set before finish so the caller can tell a note was created.
			setResult(CustomCameraActivity.RESULT_NOTE_CREATED);
			startActivity(intent);
			// 设置转场动画
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}

	protected abstract void sendBackResult();

	/**
	 * Runs on the Timer thread, so it only posts a message and leaves the UI update to the main
	 * thread.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			timerHhandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created on the main thread with the activity, so each tick's counter and title update happen
	 * there.
	 */
	Handler timerHhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A press held 2.5 s stops at 2.9 s, after ticks at 0, 1 and 2 s, giving
			// recordTimeLength 3.
			recordTimeLength++;
			tv_title.setText(getTime(recordTimeLength));
			super.handleMessage(msg);
		}
	};

	/**
	 * Each click toggles between starting and stopping a recording on recordStartButton.
	 */
	private class RecordStartOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.i("VoiceRecord", "record start");
			recordStartButton.setEnabled(false);
			// Message 0 re-enables the button 600 ms later, spacing out clicks.
			handler.sendEmptyMessageDelayed(0, 600);
			if (!recording) {
				recorder = new MediaRecorder();

				mVoiceAttachment = new ResourceData();
				mVoiceAttachment.setType(ResourceData.TYPE_AUDIO);
				mVoiceAttachment.generateLocalFilename();

				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setOutputFile(mVoiceAttachment.getLocalPath());
				recorder.setOnErrorListener(new RecordErrorListener());
				recorder.setOnInfoListener(new RecordInfoListener());
				try {
					recorder.prepare();
					recorder.start();
					timer.schedule(timerTask, 0, 1000);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				recordStartButton.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_record_pressed));
				recording = !recording;
			} else {
				Log.i("VoiceRecord", "record stop");
				recorder.stop();
				recorder.reset();
				recorder.release();
				recorder = null;
				timer.cancel();
				timer = null;

				// Stored as JSON, for example {"Duration":3} after three ticks.
				mVoiceAttachment.setExtra("{\"Duration\":"
						+ recordTimeLength + "}");

				recordStartButton.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_record_normal));
				recording = !recording;
			}
		}
	}

	/**
	 * Message 0 re-enables recordStartButton, message 1 re-enables new presses, and message 2
	 * stops and saves the current clip.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				recordStartButton.setEnabled(true);
			} else if (msg.what == 1) {
				new_record_button.setEnabled(true);
				// Must run before message 2 (posted 100 ms later), because message 2 does nothing
				// while finsh is false.
				finsh = true;
			} else if (msg.what == 2) {
				if (recording && finsh) {

					if (timerTask != null) {
						timerTask.cancel();
					}
					timerTask = null;

					// The recorder is stopped and the clip saved only after at least one tick;
					// with the immediate first tick this holds for almost any press.
					if (recorder != null && recordTimeLength > 0) {
						recorder.stop();
						recorder.reset();
						recorder.release();
						recorder = null;

						mVoiceAttachment.setExtra("{\"Duration\":"
								+ recordTimeLength + "}");
						resourceDataList.add(mVoiceAttachment);
						// The grid shows each saved clip by its length string, in the same order
						// as resourceDataList.
						voiceAdapter.addAttachment(mVoiceAttachment
								.getAudioLengthString());
					}
					iv_new_record.changeState(ViewState.NORMAL);
					tv_record.setText(getResources().getString(
							R.string.touch_to_add_record));

					recordTimeLength = 0;
					tv_title.setText(getTime(recordTimeLength));
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						Log.e("VoiceTimer", "sleep for reset error Error", e);
					}
					// The guard required recording to be true, so this always sets it to false.
					recording = recording ? false : true;

				}
			}

		}
	};

	/**
	 * Stops and releases the recorder, then returns the result through the subclass.
	 */
	private class RecordStopOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.i("VoiceRecord", "record stop");
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
			sendBackResult();
		}
	}

	/**
	 * Recorder info events are only logged.
	 */
	private class RecordInfoListener implements MediaRecorder.OnInfoListener {

		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			Log.i("VoiceRecord", "record info : " + what);
		}
	}

	/**
	 * Recorder errors are only logged; recording and the timer are left as they are.
	 */
	private class RecordErrorListener implements MediaRecorder.OnErrorListener {

		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			Log.i("VoiceRecord", "record error : " + what);
		}
	}

	public void setBackgroundImage(ThumbnailGetter image) {
		// Shows the full-size image, not a thumbnail, behind the recording controls.
		mImageView.setImageBitmap(image.getOriginalImage());
	}

	protected abstract void skipButtonClick();

	/**
	 * 把秒数格式化为 时:分:秒
	 */
	private String getTime(long time) {
		String h = "00";
		String m = "00";
		String s = "00";

		// For 3725 seconds: 3725 / 3600 = 1 hour, (3725 - 3600) / 60 = 2 minutes, 3725 - 3600 -
		// 120 = 5 seconds, giving "01:02:05".
		long segment = time;
		long h_value = segment / (60 * 60);
		long m_value = (segment - h_value * (60 * 60)) / (60);
		long s_value = segment - h_value * (60 * 60) - m_value * 60;
		h = h_value + "";
		m = m_value + "";
		s = s_value + "";

		// Only single digits get a leading zero; 100 or more hours print as three digits.
		if (h_value < 10) {
			h = "0" + h;
		}
		if (m_value < 10) {
			m = "0" + m;
		}
		if (s_value < 10) {
			s = "0" + s;
		}
		return h + ":" + m + ":" + s;
	}

	/**
	 * Needs a non-null recorder; restores the idle UI and leaves recording false and finsh true,
	 * so the next press can try again.
	 */
	private void onRecordStartFailed() {
		recorder.release();
		recorder = null;
		iv_new_record.changeState(ViewState.NORMAL);
		tv_record.setText(getResources().getString(
				R.string.touch_to_add_record));
		Toast.makeText(this, "Unable to start recording", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * A press starts a clip; the release schedules messages 1 and 2 on the handler to re-enable
	 * presses and then stop the clip.
	 */
	private class RecordStartOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Ignored while a clip runs or while the previous release has not yet been
				// handled.
				if (!recording && finsh) {
					iv_new_record.changeState(ViewState.HIGHLIGHTED);
					tv_record.setText(getResources().getString(
							R.string.recording));
					// A new recorder and attachment per clip; the attachment's generated file name
					// becomes the MPEG-4/AAC output path.
					recorder = new MediaRecorder();
					mVoiceAttachment = new ResourceData();
					mVoiceAttachment.setType(ResourceData.TYPE_AUDIO);
					mVoiceAttachment.generateLocalFilename();
					mVoiceAttachment.setState(ResourceData.STATE_ADD);
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					recorder.setOutputFile(mVoiceAttachment.getLocalPath());
					recorder.setOnErrorListener(new RecordErrorListener());
					recorder.setOnInfoListener(new RecordInfoListener());
					try {
						recorder.prepare();
						recorder.start();
						// Cancels any leftover task so only one ticks into recordTimeLength.
						if (timerTask != null) {
							timerTask.cancel();
						}
						timerTask = new MyTimerTask();
						timer.schedule(timerTask, 0, 1000);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						// On failure break skips the state change below, so a later release finds
						// recording false and message 2 does nothing.
						onRecordStartFailed();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						onRecordStartFailed();
						break;
					}
					// Reached only when prepare and start succeeded, so the state matches the
					// running recorder.
					recording = !recording;
					// Blocks further presses until message 1 after release sets it back.
					finsh = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Clearing pending messages first means only the latest release schedules a stop.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 300);

				handler.removeMessages(2);
				// Posted 100 ms after message 1 so finsh is already true when the stop runs.
				handler.sendEmptyMessageDelayed(2, 400);

				break;

			}
			// Every event is consumed, so the button's own touch handling never runs and the
			// ACTION_UP events keep arriving here.
			return true;
		}
	}

}
