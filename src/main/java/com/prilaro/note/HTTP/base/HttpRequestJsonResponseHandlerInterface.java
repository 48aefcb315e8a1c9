/*
 * Callbacks for a response parsed as JSON, or for a parse failure.
 */
package com.prilaro.note.HTTP.base;

import org.json.JSONObject;

public interface HttpRequestJsonResponseHandlerInterface {

	public void jsonFinish(JSONObject jsonObject);
	public void jsonFail(String responseString);
}
