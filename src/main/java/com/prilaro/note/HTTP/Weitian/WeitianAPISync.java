/*
 * Builds the GET request to the sync endpoint, sending auth_token and sync_version as parameters.
 * A reply whose error_code reads "0" goes whole to requestFinish. Any other code, a JSON-parse
 * failure or a transport failure becomes requestFail, carrying the body's error_msg or the raw
 * response text.
 */
package com.prilaro.note.HTTP.Weitian;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.Utilities.LogUtils;

import org.json.JSONObject;

public class WeitianAPISync extends WeitianApiBase {

    private static final String SYNC_URL = "/sync";
	private static final String USER_ID_KEY = "user_id";
	private static final String ERROR_MSG = "error_msg";
	private static final String ERROR_CODE ="error_code";
	public WeitianAPISync(String baseURL, String auth_token, int sync_version, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + SYNC_URL);
		setHttpMethodName("get");
		putParameter("auth_token", auth_token);
		putParameter("sync_version", sync_version);
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {

			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status requestStatus = getResultStatus(jsonObject);
				if(resultHandler != null) {
					if(requestStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					}else {
						// A missing error_msg yields an empty string, so requestFail can receive
						// "".
						resultHandler.requestFail(jsonObject.optString(ERROR_MSG, ""));
					}
				}
			}

			@Override
			public void jsonFail(String response) {
				if(resultHandler != null) {
					resultHandler.requestFail(response);
				}
			}

			@Override
			public void finish(String response) {
				// The full body goes only to LogUtils.splitAndLog; this callback never reaches
				// resultHandler.
				LogUtils.splitAndLog("jiang", response);
			}

			@Override
			public void fail(String response) {
				if(resultHandler != null) {
					resultHandler.requestFail(response);
				}
			}
		};
		setResponseHandler(responseHandler);
	}
	
	protected Status getResultStatus(JSONObject jsonObject) {
		Status status = super.getRequestStatus(jsonObject);
		if(status == Status.ERROR) {
			return Status.ERROR;
		}else {
			return Status.SUCCESS;
		}
	}
}
