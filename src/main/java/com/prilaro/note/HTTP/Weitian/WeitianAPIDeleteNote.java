/*
 * Builds a POST to the delete path of the given base URL with the token, the note's remote id and
 * a sync version. It attaches a handler that turns the server's reply into one ResultHandler
 * callback: requestFinish gets the whole JSON object when the status is SUCCESS, and requestFail
 * gets a message for any other status or when jsonFail or fail is called.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.db.NoteData;

import org.json.JSONObject;

/**
 * Deletes a synced note by its remote id.
 */
public class WeitianAPIDeleteNote extends WeitianApiBase {
	private static final String DELETE_NOTE_URL = "/note/delete";
	private static final String ERROR_MSG = "error_msg";

	public WeitianAPIDeleteNote(String baseURL, String auth_token, NoteData noteData, int sync_version, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + DELETE_NOTE_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		// Only the remote id identifies the note; nothing in the local record is changed here.
		putParameter("note_id", noteData.getRemoteId());
		putParameter("sync_version", sync_version);
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getRequestStatus(jsonObject);
				if (resultHandler != null) {
					if (responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					} else {
						// When the reply has no error_msg, requestFail receives an empty string.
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
				Log.i("NoteApi", "api delete note response : " + response);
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
