/*
 * Builds the GET request that fetches exhibition details for sign-in. The target is either a full
 * URL given by the caller or a base URL plus an exhibition ID. Each constructor installs a JSON
 * handler that passes the reply through getResultStatus. On success the parsed object goes to the
 * ResultHandler; otherwise the body's error_msg does, or an empty string when that key is absent.
 * Transport and JSON-parse failures forward the raw response text instead. A null ResultHandler
 * drops every outcome.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import org.json.JSONObject;

public class WeitianAPISigninExhibition extends WeitianApiBase {

    private static final String SIGNIN_EXHIBITION_URL = "/getexhibition";
    private static final String ERROR_MSG = "error_msg";

    /**
     * The URL is used exactly as passed, with nothing appended, so it must already point at the
     * exhibition resource.
     */
    public WeitianAPISigninExhibition(String scanSigninURL, final WeitianClient.ResultHandler resultHandler) {
        super(scanSigninURL);
        setHttpMethodName("get");
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getResultStatus(jsonObject);
				if(resultHandler != null) {
					if(responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					}else {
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
				Log.i("jie", "api sign in exhibition response : "+ response);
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
	
	public WeitianAPISigninExhibition (String baseURL, final int exhibitionID, final WeitianClient.ResultHandler resultHandler) {
		// For exhibitionID 42 this gives baseURL + "/getexhibition/42".
		super(baseURL + SIGNIN_EXHIBITION_URL + "/" + String.valueOf(exhibitionID));
		setHttpMethodName("get");
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getResultStatus(jsonObject);
				if(resultHandler != null) {
					if(responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					}else {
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
				Log.i("jie", "api sign in exhibition response : "+ response);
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
	
	/**
	 * Gives the same answer as getRequestStatus: SUCCESS only when error_code reads "0", and ERROR
	 * otherwise, including when the key is missing.
	 */
	protected Status getResultStatus(JSONObject jsonObject) {
		Status status = super.getRequestStatus(jsonObject);
		if(status == Status.ERROR) {
			return Status.ERROR;
		}else {
			return Status.SUCCESS;
		}
	}

}
