/*
 * Wraps a Baidu LocationClient to deliver one-shot location results to queued callbacks. The
 * constructor configures GCJ-02 coordinates, network-first priority, no cache, a 3000 ms scan span
 * and a 10000 ms timeout, then starts the client at once. updateLocation queues a callback and
 * restarts the client if it has stopped. The first result received stops the client. A usable fix
 * is turned into an android Location; anything else is reported as a failure. Every queued
 * callback is told once and the queue is emptied, so a callback added later waits for the next
 * result.
 */
package com.prilaro.note.Utilities;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class CXLocation {

	public interface LocationUpdateListener{
		public void locationDidUpdate(Location location);
		public void locationUpdateFail();
	}

	/**
	 * The client starts before any callback is queued. A result that arrives first is broadcast to
	 * an empty list and stops the client, and a later updateLocation call starts it again.
	 */
	public CXLocation(Context context){
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("gcj02");
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.disableCache(true);
		option.setPoiNumber(10);
		option.setScanSpan(3000);
		//设置超时时长
		option.setTimeOut(10000);

		mLocationListener = new MyLocationListener();
		mLocClient = new LocationClient(context);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(mLocationListener);
		mLocClient.start();
	}

	/**
	 * A null listener is dropped, but the client is still restarted if it is stopped.
	 */
	public void updateLocation(LocationUpdateListener listener){
		mLocationListener.addListener(listener);

		// Each received result stops the client, so this restart is what triggers a fresh request.
		if(!mLocClient.isStarted()){
			mLocClient.start();
		}
	}

	private LocationClient mLocClient;
	private MyLocationListener mLocationListener;

	private class MyLocationListener implements BDLocationListener{

		private List<LocationUpdateListener> mLocationUpdateListenerList = new ArrayList<LocationUpdateListener>();

		public MyLocationListener() {
		}

		public void addListener(LocationUpdateListener listener){
			if(listener != null){
				mLocationUpdateListenerList.add(listener);
			}
		}

		private void broadcastLocation(Location location){
			for(LocationUpdateListener listener : mLocationUpdateListenerList){
				listener.locationDidUpdate(location);
			}
			// Clearing after the loop makes each registration one-shot: one success or one
			// failure, never both.
			mLocationUpdateListenerList.clear();
		}

		private void broadcastLocationUpdateFail(){
			for(LocationUpdateListener listener : mLocationUpdateListenerList){
				listener.locationUpdateFail();
			}
			mLocationUpdateListenerList.clear();
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first limits each start to one delivered result.
			mLocClient.stop();
			int resultType = location.getLocType();
			// The offline failure types are reported to listeners as a failed update.
			if (resultType == BDLocation.TypeGpsLocation ||
					resultType == BDLocation.TypeCacheLocation ||
					resultType == BDLocation.TypeNetWorkLocation ||
					resultType == BDLocation.TypeOffLineLocation) {
				// Reached for GPS, cache, network and offline results alike. Only longitude and
				// latitude are copied, in the configured GCJ-02 system, and the provider label is
				// "gps" whatever the real source.
				Location lastLocation = new Location("gps");
				lastLocation.setLongitude(location.getLongitude());
				lastLocation.setLatitude(location.getLatitude());
				Log.i("location", "location did update : " + lastLocation.getLatitude() + ", " + lastLocation.getLongitude());
				broadcastLocation(lastLocation);
			}
			else{
				Log.i("location", "location did update fail");
				broadcastLocationUpdateFail();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}
	}
}
