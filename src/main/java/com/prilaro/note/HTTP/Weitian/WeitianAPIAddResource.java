/*
 * Builds a POST to /resource that uploads one attachment, tied to its note by the note's remote
 * id. The file is attached when a local path is set, and the extra data is reduced to its Duration
 * field. The reply is judged by getResultStatus and passed to the ResultHandler, as in the note
 * upload.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.db.ResourceData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

 public class WeitianAPIAddResource extends WeitianApiBase{
	private static final String ADD_RESOURCE_URL = "/resource";
	private static final String ERROR_CODE = "error_code";
	private static final String ERROR_MSG = "error_msg";
	private static final String USER_ID_KEY = "user_id";
	
	public WeitianAPIAddResource(String baseURL, String auth_token, ResourceData resourceData, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + ADD_RESOURCE_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		// resourceData.getNote() must not be null here, or the constructor throws
		// NullPointerException.
		putParameter("note_id", resourceData.getNote().getRemoteId());
		putParameter("resource_name", resourceData.getLocalFileName());
		if (resourceData.getLocalPath() != "") {
    		putParameter("resource_data", new File(resourceData.getLocalPath()));
        }
		if (resourceData.getExtra() != null) {
    		try {
				// The extra string is parsed as JSON and only its Duration integer is forwarded,
				// defaulting to 0. For example, an extra of {"Duration":12} sends
				// {"resource_extra":12}. Invalid JSON is logged and resource_extra is left out,
				// but the upload still goes ahead.
				JSONObject jsonObject = new JSONObject(resourceData.getExtra());
				putParameter("resource_extra", "{\"resource_extra\":"+jsonObject.optInt("Duration",0)+"}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		// Appending "" sends the creation time as a decimal string.
		putParameter("resource_created", resourceData.getCreateTime() + "");
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getResultStatus(jsonObject);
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
				Log.i("NoteApi", "api add resource response : " + response);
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
	 
	/**
	 * Maps ERROR to ERROR and every other base status to SUCCESS, which is what jsonFinish checks.
	 */
	protected Status getResultStatus(JSONObject jsonObject) {
		Status superStatus = super.getRequestStatus(jsonObject);	
		if (superStatus == Status.ERROR) {
			return Status.ERROR;
		} else {
			return Status.SUCCESS;
		}
	}

}
