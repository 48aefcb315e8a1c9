/*
 * Sends a POST to the resource delete path with the auth token, the attachment's remote id and a
 * sync version, and reports the outcome through ResultHandler. requestFinish receives the full
 * JSON on a SUCCESS status; otherwise requestFail receives error_msg, or the raw text passed to
 * jsonFail or fail.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.db.ResourceData;

import org.json.JSONObject;

/**
 * Deletes a synced note attachment by its remote id.
 */
public class WeitianAPIDeleteResource extends WeitianApiBase {
	private static final String DELETE_RESOURCE_URL = "/resource/delete";
	private static final String ERROR_MSG = "error_msg";

	public WeitianAPIDeleteResource(String baseURL, String auth_token, ResourceData resourceData, int sync_version, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + DELETE_RESOURCE_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		putParameter("resource_id", resourceData.getRemoteId());
		putParameter("sync_version", sync_version);
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getRequestStatus(jsonObject);
				// With a null resultHandler the reply is only logged by finish and is otherwise
				// dropped.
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
				Log.i("NoteApi", "api delete resource response : " + response);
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
