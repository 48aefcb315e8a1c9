/*
 * Shake-to-share screen. It waits until it has both a device location and a shake, then sends one
 * request with the auth token, coordinates, shake time and, when sending, the share key. The mode
 * and key come from the launching extras. In Receive mode, a reply with a share key and link shows
 * a yes/cancel dialog naming the sender and note count; yes returns the key as the activity
 * result. A busy flag allows only one request or dialog at a time and is cleared on every reply
 * path.
 */
package com.prilaro.note.ShareNotes;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.R;
import com.prilaro.note.StateButton.StateButton;
import com.prilaro.note.Utilities.CXLocation;
import com.prilaro.note.Utilities.DiskLogger;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.Utilities.SimpleDialogManager;
import com.prilaro.note.WeitianApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShakeActivity extends Activity {

	public static final String SHARE_KEY_BUNDLE_KEY = "com.infothinker.ShakeActivity.SHARE_KEY_BUNDLE_KEY";
	public static final String SHAKE_TYPE_BUNDLE_KEY = "com.infothinker.ShakeActivity.SHAKE_TYPE_BUNDLE_KEY";

	public static enum ShakeType {
		Send, Receive
	};

	public static final String RESULT_RECEIVE_SHARE_KEY_BUNDLE_KEY = "com.infothinker.ShakeActivity.RESULT_RECEIVE_SHARE_KEY_BUNDLE_KEY";

	private ShakeType shakeType;
	private String shareKey;
	private Location currentLocation = null;

	private ShakeEventListener shakeEventListener = null;
	/**
	 * Seconds since the epoch of the latest shake; 0 means no shake yet, which locationHandler
	 * checks before sending.
	 */
	private long shakeTime = 0;
	/**
	 * Set from the start of a request until its reply is handled, or until the dialog is closed,
	 * so shakes and location updates in between send nothing.
	 */
	private boolean isGettingResultFromServer = false;

	private class OnShakeEventListener implements ShakeEventListener.OnShakeListener {

		public void onShake() {
			// Dividing milliseconds by 1000 gives whole seconds. This local value shadows the
			// field, and shakeHandler then stores it there.
			long shakeTime = System.currentTimeMillis() / 1000;
			shakeHandler(shakeTime);
		}
	}

	private void initArguments() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			shakeType = (ShakeType) bundle.getSerializable(SHAKE_TYPE_BUNDLE_KEY);
			shareKey = bundle.getString(SHARE_KEY_BUNDLE_KEY);
		}
	}

	private void sendRequestToServer() {
		// Both shakeHandler and locationHandler call this; the check stops a second request while
		// one is in flight.
		if (!isGettingResultFromServer) {
			isGettingResultFromServer = true;

			String userToken = WeitianApp.getInstance().getAuthToken();
			// currentLocation is non-null here, because both callers only get this far after a
			// location has been stored.
			double longitude = currentLocation.getLongitude();
			double latitude = currentLocation.getLatitude();

			if (shakeType == ShakeType.Send) {
				DiskLogger.getInstance().log(String.format("send shake to send request"));
				WeitianClient.getInstance().shakeToSendNote(userToken, longitude, latitude, shakeTime, shareKey, new WeitianClient.ResultHandler() {

					@Override
					public void requestFinish(JSONObject response) {
						// The body of the send reply is not read; the reply only ends the busy
						// state.
						isGettingResultFromServer = false;
					}

					@Override
					public void requestFail(String errorMessage) {
						DiskLogger.getInstance().log(String.format("send shake to send request fail"));
						isGettingResultFromServer = false;
					}
				});
			} else if (shakeType == ShakeType.Receive) {
				DiskLogger.getInstance().log(String.format("send shake to receive request"));
				WeitianClient.getInstance().shakeToReceiveNote(userToken, longitude, latitude, shakeTime, new WeitianClient.ResultHandler() {

					@Override
					public void requestFinish(JSONObject response) {
						// optString gives an empty string for a missing key, so both values are
						// checked for length rather than for null.
						final String shareKey = response.optString("share_key");
						String shareLink = response.optString("share_link", "");
						if (shareKey.length() > 0 && shareLink.length() > 0) {
							Log.i("jie", "get share key : " + shareKey);
							Log.i("jie", "get share link : " + shareLink);

							String fromUsername = ReceiveNotesAction.getShareUsername(shareLink);
							String shareNoteCount = ReceiveNotesAction.getShareNoteCount(shareLink);

							final String dialogTitle = String.format(getResources().getString(R.string.receive_note_alert_content_format_string), fromUsername,
									shareNoteCount);
							final List<String> listItems = new ArrayList<String>();
							listItems.add(getResources().getString(R.string.yes));
							listItems.add(getResources().getString(R.string.cancel));

							// Posting to the main looper lets the dialog be shown whatever thread
							// the reply arrives on.
							Handler uiHandler = new Handler(Looper.getMainLooper());
							uiHandler.post(new Runnable() {

								@Override
								public void run() {
									SimpleDialogManager.showListDialog(ShakeActivity.this, dialogTitle, listItems, new SimpleDialogManager.SimpleListDialogListener() {

										@Override
										public void dialogCancel() {
											isGettingResultFromServer = false;
										}

										@Override
										public void dialogButtonClickOnPosition(int position) {
											// Position 0 is the yes item, which was added to
											// listItems first. Any other position only clears the
											// busy flag and leaves the screen open.
											if (position == 0) {
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putString(RESULT_RECEIVE_SHARE_KEY_BUNDLE_KEY, shareKey);
												intent.putExtras(bundle);
												setResult(RESULT_OK, intent);
												finish();
											}
											isGettingResultFromServer = false;
										}
									});
								}
							});
						} else {
							// A reply that lacks either value is dropped, and the next shake can
							// try again.
							isGettingResultFromServer = false;
						}
					}

					@Override
					public void requestFail(String errorMessage) {
						DiskLogger.getInstance().log(String.format("send shake to receive request fail"));
						isGettingResultFromServer = false;
					}
				});
			}
		}
	}

	private void shakeHandler(long shakeTime) {
		this.shakeTime = shakeTime;
		Log.i("jie", "shake!!!! : " + shakeTime);
		DiskLogger.getInstance().log(String.format("shake time : %d", shakeTime));
		// With no location yet, the shake time is only recorded. For example, a shake at time t
		// before any fix waits, and the fix that arrives later sends the request stamped with t.
		if (currentLocation != null) {
			sendRequestToServer();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shake);

		StateButton backButton = (StateButton) findViewById(R.id.shake_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShakeActivity.super.onBackPressed();
			}
		});

		initArguments();

		// A failure only shows a toast and leaves currentLocation null, so later shakes are
		// recorded but not sent.
		WeitianApp.getInstance().getCxLocation().updateLocation(new CXLocation.LocationUpdateListener() {

			@Override
			public void locationUpdateFail() {
				Log.i("jie", String.format("get location fail"));
				DiskLogger.getInstance().log(String.format("get location fail"));
				ShowToast.show(ShakeActivity.this, R.string.location_update_fail);
			}

			@Override
			public void locationDidUpdate(Location location) {
				Log.i("jie", String.format("get location success : %f, %f", location.getLatitude(), location.getLongitude()));
				DiskLogger.getInstance().log(String.format("get location success : %f, %f", location.getLatitude(), location.getLongitude()));
				locationHandler(location);
			}
		});

		// The listener starts here and again in onResume. onPause and onStop both unregister it,
		// so the sensor is off while the screen is not in the foreground.
		initializeShakeEventListener();
	}

	private void initializeShakeEventListener() {
		shakeEventListener = new ShakeEventListener(this);
		shakeEventListener.setOnShakeListener(new OnShakeEventListener());
		shakeEventListener.startEventListener();
	}

	private void locationHandler(Location newLocation) {
		currentLocation = newLocation;
		if (shakeTime > 0) {
			sendRequestToServer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		shakeEventListener.startEventListener();
	}

	@Override
	protected void onStop() {
		shakeEventListener.stopEventListener();

		super.onStop();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		shakeEventListener.stopEventListener();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
