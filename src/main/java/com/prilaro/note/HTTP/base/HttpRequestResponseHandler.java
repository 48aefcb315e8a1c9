/*
 * Forwards request success and failure text to the finish and fail callbacks that subclasses
 * implement.
 */
package com.prilaro.note.HTTP.base;

public abstract class HttpRequestResponseHandler implements
		HttpRequestResponseHandlerInterface {
	public void requestFinishWithResponseString(String responseString) {
		finish(responseString);
	}
	public void requestFail(String responseString) {
		fail(responseString);
	}
}
