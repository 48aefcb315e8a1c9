/*
 * Sends a GET to /shareisreceived with the auth token and a share key, and passes the JSON reply
 * to the ResultHandler. The reply is judged by the base getRequestStatus directly. Only SUCCESS is
 * treated as success; every other status, a parse failure or a transport failure goes to
 * requestFail.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import org.json.JSONObject;

public class WeitianAPICheckNoteIsReceived extends WeitianApiBase {
	private static final String CHECK_NOTE_RECEIVE_URL = "/shareisreceived";
    private static final String PARAM_KEY_AUTH_TOKEN = "auth_token";
    private static final String PARAM_KEY_SHARE_KEY = "share_key";
	private static final String ERROR_MSG = "error_msg";
	public WeitianAPICheckNoteIsReceived(String baseUrl,String authToken,String shareKey,final WeitianClient.ResultHandler resultHandler) {
		super(baseUrl + CHECK_NOTE_RECEIVE_URL);
		setHttpMethodName("get");
		putParameter(PARAM_KEY_AUTH_TOKEN, authToken);
        putParameter(PARAM_KEY_SHARE_KEY, shareKey);
    	HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				// The qualified super call goes straight to WeitianApiBase's getRequestStatus and
				// skips any override. Only Status.SUCCESS passes here, so a non-ERROR status that
				// the upload requests would accept counts as a failure.
				Status responseStatus = WeitianAPICheckNoteIsReceived.super.getRequestStatus(jsonObject);
				if (resultHandler != null) {
					if (responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					} else {
						// The failure message is the server's error_msg, or "" when it is absent.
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
				// finish only logs the raw reply under the NoteSync tag. Results reach the caller
				// through jsonFinish, jsonFail and fail.
				Log.i("NoteSync", "check note receive response : " + response);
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
