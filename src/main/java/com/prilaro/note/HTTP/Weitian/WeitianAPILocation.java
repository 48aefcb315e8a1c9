/*
 * Builds a GET to the location path with longitude and latitude and no auth token. The reply
 * becomes one ResultHandler call: requestFinish with the reply object on SUCCESS, requestFail with
 * error_msg on any other status, and requestFail with the given text from jsonFail or fail.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import org.json.JSONObject;

/**
 * Asks for the exhibitions near a position; no login is needed.
 */
public class WeitianAPILocation extends WeitianApiBase {
	private static final String LOCATION_URL = "/location";
	private static final String ERROR_MSG = "error_msg";

	public WeitianAPILocation(String baseURL, String longitude, String latitude, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + LOCATION_URL);
		setHttpMethodName("get");
		
		// The coordinates are taken as strings and sent unchanged, so the caller chooses their
		// format and precision.
		putParameter("longitude", longitude);
		putParameter("latitude", latitude);
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getRequestStatus(jsonObject);
				if (resultHandler != null) {
					if (responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					} else {
						resultHandler.requestFail(jsonObject.optString(ERROR_MSG, ""));
					}
				}
			}
			
			@Override
			public void jsonFail(String response) {
				if (resultHandler != null) {
					resultHandler.requestFail(response);
				}
			}

			@Override
			public void finish(String response) {
				Log.i("NoteApi", "api location response : " + response);
			}
			
			@Override
			public void fail(String response) {
				if (resultHandler != null) {
					resultHandler.requestFail(response);
				}
			}
		};
		setResponseHandler(responseHandler);
	}
}
