/*
 * Parses each successful response as a JSON object after the plain finish callback has run. It
 * then calls jsonFinish with the object, or jsonFail with the parse error message.
 */
package com.prilaro.note.HTTP.base;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestJsonResponseHandler extends
		HttpRequestResponseHandler implements
		HttpRequestJsonResponseHandlerInterface {
	

	@Override
	public void requestFinishWithResponseString(String responseString) {
		super.requestFinishWithResponseString(responseString);
		
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			jsonFinish(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonFail(e.getMessage());
		}

	}
	
}
