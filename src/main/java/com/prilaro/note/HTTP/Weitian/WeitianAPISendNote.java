/*
 * Builds a POST request to /share that uploads a note. It carries an auth token, a share key, a
 * share link and the share data. A JSON reply with base-class status SUCCESS goes to
 * requestFinish. Any other status sends error_msg to requestFail, and JSON or transport failures
 * forward the raw response. finish only logs the body.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import org.json.JSONObject;

public class WeitianAPISendNote extends WeitianApiBase {
    private static final String ERROR_CODE = "error_code";
    private static final String ERROR_MSG = "error_msg";
    private static final String PARAM_KEY_SHARE_KEY = "share_key";
    private static final String PARAM_KEY_SHARE_LINK = "share_link";
    private static final String PARAM_KEY_SHARE_DATA = "share_data";
    private static final String PARAM_KEY_AUTH_TOKEN = "auth_token";
    private static final String SEND_NOTE_URL = "/share";

    public WeitianAPISendNote(String baseUrl, String authToken, String shareKey, String shareLink,
            String shareData, final WeitianClient.ResultHandler resultHandler) {
        // The same /share path serves the GET in WeitianAPIReceiveNote, so only the method set
        // below separates sending from receiving.
        super(baseUrl + SEND_NOTE_URL);
        // Switching this to "get" would turn the request into the receive call's method on the
        // same path.
        setHttpMethodName("post");
        putParameter(PARAM_KEY_AUTH_TOKEN, authToken);
        putParameter(PARAM_KEY_SHARE_KEY, shareKey);
        putParameter(PARAM_KEY_SHARE_LINK, shareLink);
        // Four parameters are sent, against two in the receive call; the share key is what both
        // have in common.
        putParameter(PARAM_KEY_SHARE_DATA, shareData);
        HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
            @Override
            public void jsonFinish(JSONObject jsonObject) {
                // The base-class status is used directly, with no extra field check as in the
                // registration request.
                Status responseStatus = WeitianAPISendNote.super.getRequestStatus(jsonObject);
                if (resultHandler != null) {
                    if (responseStatus == Status.SUCCESS) {
                        resultHandler.requestFinish(jsonObject);
                    } else {
                        // Falls back to an empty string when error_msg is absent.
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
                // No handler call here; results arrive only through the JSON and failure
                // callbacks.
                Log.i("jie", "send notes response : " + response);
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
