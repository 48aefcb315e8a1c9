/*
 * Posts the login email, password and device id, and hands the server's JSON answer to a
 * ResultHandler: requestFinish on a SUCCESS status, requestFail on anything else.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import org.json.JSONObject;

/**
 * Logs in with email and password from this device. The reply carries user_id, auth_token and
 * share_links.
 */
public class WeitianAPILogin extends WeitianApiBase {
	private static final String LOGIN_URL = "/login";
	private static final String ERROR_MSG = "error_msg";

	public WeitianAPILogin(String baseURL, String email, String password, String deviceID, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + LOGIN_URL);
		setHttpMethodName("post");
		
		putParameter("email", email);
		// The password goes under the key pwd exactly as given; it is not hashed or changed here.
		putParameter("pwd", password);
		putParameter("device_id", deviceID);
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getRequestStatus(jsonObject);
				if (resultHandler != null) {
					if (responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					} else {
						// A refused login reports error_msg, or an empty string when the reply has
						// none.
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
				// Unlike the other calls, the reply body is not logged, so the auth_token it
				// carries stays out of the log.
				Log.i("NoteApi", "api login response received");
			}
			
			@Override
			public void fail(String response) {
				// A request that fails reaches the caller as requestFail with the failure text.
				if (resultHandler != null) {
					resultHandler.requestFail(response);
				}
			}
		};
		setResponseHandler(responseHandler);
	}
}
