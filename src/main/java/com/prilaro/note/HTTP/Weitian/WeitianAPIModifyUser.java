/*
 * Posts the new password, the own contact and company ids, a modify time and a sync version for
 * the user of the token, then turns the JSON reply into one ResultHandler call. A SUCCESS status
 * passes the whole reply to requestFinish; any other outcome calls requestFail with error_msg or
 * the failure text.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import org.json.JSONObject;

/**
 * Updates the logged-in user: a new password ("" keeps it), the own contact and company remote ids
 * (0 keeps them) and the modify time.
 */
public class WeitianAPIModifyUser extends WeitianApiBase {
	private static final String MODIFY_USER_URL = "/user/modify";
	private static final String ERROR_MSG = "error_msg";

	public WeitianAPIModifyUser(String baseURL, String auth_token, String new_pwd, int contact_id, int company_id,
			String user_modified, int sync_version, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + MODIFY_USER_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		// new_pwd is sent as given, so an empty string reaches the server as an empty value.
		putParameter("new_pwd", new_pwd);
		putParameter("contact_id", contact_id);
		putParameter("company_id", company_id);
		// user_modified is a string the caller has already formatted; it is passed on unchanged.
		putParameter("user_modified", user_modified);
		putParameter("sync_version", sync_version);
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getRequestStatus(jsonObject);
				if (resultHandler != null) {
					if (responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					} else {
						// When the reply has no error_msg, requestFail gets an empty string.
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
				Log.i("NoteApi", "api modify user response : " + response);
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
