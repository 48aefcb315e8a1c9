/*
 * Shared base for the service's HTTP operations: logs each request URL when built and maps a JSON
 * reply to SUCCESS or ERROR by its error_code.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestOperation;

import org.json.JSONObject;

public class WeitianApiBase extends HttpRequestOperation {
	
	private static final String STATUS_KEY = "error_code";
	private static final String STATUS_CODE_SUCCESS = "success";
	private static final String STATUS_CODE_ERROR = "error";
	
	public enum Status {
		SUCCESS,
		ERROR;
	}

	public WeitianApiBase(String url) {
		super(url);
		
		Log.i("jie", "WeitianClient request url : "+ url);
	}

	protected Status getRequestStatus(JSONObject jsonObject) {
		// A missing key falls back to "error", so only an error_code that renders as "0" (the
		// string "0" or the number 0) counts as success.
		if (jsonObject.optString(STATUS_KEY, STATUS_CODE_ERROR).equals("0")) {
			return Status.SUCCESS;
		} else {
			return Status.ERROR;
		}
	}
}
