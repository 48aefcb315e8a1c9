/*
 * Posts a single file with the auth token to the upload path and reports the outcome through a
 * ResultHandler. The ResultHandler gets the whole JSON reply on SUCCESS, error_msg on any other
 * status, and the failure text when the request itself fails.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads one local file; the reply gives its public URL in file_url.
 */
public class WeitianAPIUploadFile extends WeitianApiBase {
	private static final String UPLOAD_URL = "/upload";
	private static final String ERROR_MSG = "error_msg";

	public WeitianAPIUploadFile(String baseURL, String auth_token, String filePath, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + UPLOAD_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		// Unlike the product and exhibition uploads, the file is put here without checking that it
		// exists.
		putParameter("file", new File(filePath));
		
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
				// Text given to jsonFail is passed to the caller unchanged.
				if (resultHandler != null) {
					resultHandler.requestFail(response);
				}
			}

			@Override
			public void finish(String response) {
				// The full reply, including the returned URL, goes to the log.
				Log.i("NoteApi", "api upload file response : " + response);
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
