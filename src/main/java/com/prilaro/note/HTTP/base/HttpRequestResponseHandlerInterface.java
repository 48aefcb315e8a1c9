/*
 * Callbacks that receive a finished request's response text or failure text.
 */
package com.prilaro.note.HTTP.base;

public interface HttpRequestResponseHandlerInterface {

	public void finish(String response);
	public void fail(String response);
}
