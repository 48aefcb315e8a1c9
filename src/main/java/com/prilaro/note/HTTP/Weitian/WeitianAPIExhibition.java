/*
 * Packs an exhibition record into POST parameters for the exhibition path and routes the JSON
 * reply to a ResultHandler. The image file is the only parameter that is added conditionally. On
 * SUCCESS the whole reply goes to requestFinish; otherwise requestFail gets error_msg or the
 * failure text.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.db.ExhibitionData;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads an exhibition with its name, an optional image and its create time.
 */
public class WeitianAPIExhibition extends WeitianApiBase {
	private static final String EXHIBITION_URL = "/exhibition";
	private static final String ERROR_MSG = "error_msg";

	public WeitianAPIExhibition(String baseURL, String auth_token, ExhibitionData exhibitionData, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + EXHIBITION_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		putParameter("exhibition_name", exhibitionData.getName());
		// The image goes only when the exhibition has one and its file is on disk.
		if (exhibitionData.getImage() != null) {
			// getLocalPath must not be null here, because new File(null) throws
			// NullPointerException.
			File exhibitionImageFile = new File(exhibitionData.getImage().getLocalPath());
			if (exhibitionImageFile.exists()) {
				// A file that is missing is skipped with no error, so the exhibition is still
				// sent, only without exhibition_img.
				putParameter("exhibition_img", exhibitionImageFile);
			}
		}
		// Appending "" turns the create time into a string before it is put.
		putParameter("exhibition_created", exhibitionData.getCreateTime() + "");
		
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
				if (resultHandler != null) {
					resultHandler.requestFail(response);
				}
			}

			@Override
			public void finish(String response) {
				// The whole reply text is written to the log under the NoteApi tag.
				Log.i("NoteApi", "api exhibition response : " + response);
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
