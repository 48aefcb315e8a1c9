// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): hands on to Android's
// LocationManager and reports its last known fix.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each start() reports one result to every registered listener, on the main looper: the last
 * known fix of the GPS, network or passive provider (the first that has one) as a
 * TypeNetWorkLocation result, or a TYPE_NO_FIX result when no provider has a fix.
 */
public class LocationClient {
	/** The result type sent when no position can be found (62, "no location data"). */
	private static final int TYPE_NO_FIX = 62;
	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

	private LocationManager locationManager;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started = false;

	// Reads the fix when it runs, not when start() is called, and only while still started.
	private Runnable reportRunnable = new Runnable() {
		@Override
		public void run() {
			if (started) {
				reportLocation();
			}
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The options do not change the result here (see LocationClientOption).
	 */
	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Starts the client and posts one report; a report still pending is replaced, not doubled.
	 */
	public void start() {
		started = true;
		handler.removeCallbacks(reportRunnable);
		handler.post(reportRunnable);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(reportRunnable);
	}

	public boolean isStarted() {
		return started;
	}

	private void reportLocation() {
		Location lastKnownLocation = null;
		for (String provider : PROVIDERS) {
			lastKnownLocation = locationManager.getLastKnownLocation(provider);
			if (lastKnownLocation != null) {
				break;
			}
		}

		BDLocation location;
		if (lastKnownLocation != null) {
			// Every fix here, even one from the GPS provider, is typed TypeNetWorkLocation,
			// whereas Baidu's client types a satellite fix TypeGpsLocation.
			location = new BDLocation(BDLocation.TypeNetWorkLocation,
					lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
		} else {
			location = new BDLocation(TYPE_NO_FIX, 0, 0);
		}
		// A copy, as a listener may stop the client or register another listener.
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
