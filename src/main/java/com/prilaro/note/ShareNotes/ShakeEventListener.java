package com.prilaro.note.ShareNotes;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Finds a shake from accelerometer readings: at least 3 strong movements, each within 200 ms of
 * the last, all within 400 ms.
 */
public class ShakeEventListener implements SensorEventListener {

	public static interface OnShakeListener {

		void onShake();
	}

	/** Minimum movement force to consider. */
	private static final int MIN_FORCE = 3;
	/** Minimum times in a shake gesture that the direction of movement needs to
	 * change. */
	private static final int MIN_DIRECTION_CHANGE = 3;

	/** Maximum pause between movements. */
	private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;

	/** Maximum allowed time for shake gesture. */
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;

	/** Time when the gesture started. */
	private long mFirstDirectionChangeTime = 0;

	/** Time when the direction last changed. */
	private long mLastDirectionChangeTime;

	/** How many times the direction changed. */
	private int mDirectionChangeCount = 0;

	/** The last x position. */
	private float lastX = 0;

	/** The last y position. */
	private float lastY = 0;

	/** The last z position. */
	private float lastZ = 0;

	/** OnShakeListener that is called when shake is detected. */
	private OnShakeListener mShakeListener;

	/** SensorManager instance. */
	private SensorManager mSensorManager;

	/** Constructor of SensorEventListener. */
	public ShakeEventListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/** Set the OnShakeListener. */
	public void setOnShakeListener(OnShakeListener listener) {
		this.mShakeListener = listener;
	}

	/** Start listening for shakes. */
	public void startEventListener() {
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	/** Stop listening for shakes. */
	public void stopEventListener() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Compares only the sum of the three axes with the last sum, so opposite changes on two
		// axes can cancel out.
		float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

		// Filter out too small movements
		if (totalMovement > MIN_FORCE) {
			long now = System.currentTimeMillis();

			// Update first direction change time
			if (mFirstDirectionChangeTime == 0) {
				// The first strong movement starts a gesture; both times are set so the pause
				// check below passes for it.
				mFirstDirectionChangeTime = now;
				mLastDirectionChangeTime = now;
			}

			// Check if the last change was too long ago
			long lastChangeWasAgo = now - mLastDirectionChangeTime;
			// A strong movement after a pause of 200 ms or more drops the gesture instead of
			// starting a new one.
			if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {
				mLastDirectionChangeTime = now;
				mDirectionChangeCount++;

				// The baseline moves only on counted movements; after a reset it goes back to 0,
				// so the next reading is measured against zero.
				lastX = x;
				lastY = y;
				lastZ = z;

				// Check if enough movements have been made to qualify as a shake, and that it didn't take too long time
				if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE
				        && (now - mFirstDirectionChangeTime) < MAX_TOTAL_DURATION_OF_SHAKE) {
					// It's a shake! Notify listeners
					mShakeListener.onShake();
					// Reset right after notifying so one gesture fires onShake only once.
					resetShakeParameters();
				}
			} else {
				resetShakeParameters();
			}
		}
	}

	/** Resets the shake parameters to their default values. */
	private void resetShakeParameters() {
		mFirstDirectionChangeTime = 0;
		mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}
}
