/*
 * Sends a POST that marks the messages named in ids as read, then passes the JSON reply to the
 * caller's ResultHandler. A status above zero counts as success. A zero or negative status, a
 * missing or non-numeric status, unparseable JSON, or a transport failure each ends in
 * requestFail.
 */
package com.prilaro.note.HTTP.Weitian;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.Utilities.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiTianSetMessageReaded extends WeitianApiBase {
	private static final String SET_MESSAGE_READ_URL = "/v2_infomation/set_message_readed";
	private static final String ERROR_MSG = "error_msg";
	
	public WeiTianSetMessageReaded(String baseURL, String auth_token, String ids, final WeitianClient.ResultHandler resultHandler){
		super(baseURL + SET_MESSAGE_READ_URL);
		setHttpMethodName("post");
		
		// The ids string is passed through as given. The token goes under "token" here, where the
		// other requests use "auth_token".
		putParameter("ids", ids);
		putParameter("token", auth_token);
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler(){

			@Override
			public void jsonFinish(JSONObject jsonObject) {
				if(resultHandler != null){
					try {
						// getInt throws JSONException when "status" is missing or not numeric. The
						// catch turns that into requestFail with error_msg, or "" if there is
						// none.
						if(jsonObject.getInt("status") > 0 ){
							resultHandler.requestFinish(jsonObject);
						}else{
							resultHandler.requestFail(jsonObject.optString(ERROR_MSG, ""));
						}
					} catch (JSONException e) {
						resultHandler.requestFail(jsonObject.optString(ERROR_MSG, ""));
						e.printStackTrace();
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
				// finish only logs the raw reply through LogUtils.splitAndLog and reports nothing
				// to resultHandler.
				LogUtils.splitAndLog("MsgApi", response);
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
