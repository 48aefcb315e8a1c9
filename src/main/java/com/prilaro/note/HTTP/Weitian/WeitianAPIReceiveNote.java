/*
 * Builds a GET request for a shared note from an auth token and a share key, and reports the
 * outcome to an optional result handler. The constructor sets the method and parameters, then
 * installs an anonymous JSON response handler. A JSON reply whose base-class status is SUCCESS
 * goes to requestFinish. A reply with any other status, a JSON failure or a transport failure goes
 * to requestFail.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import org.json.JSONObject;

public class WeitianAPIReceiveNote extends WeitianApiBase {
    private static final String ERROR_MSG = "error_msg";
    private static final String PARAM_KEY_SHARE_KEY = "share_key";
    private static final String PARAM_KEY_AUTH_TOKEN = "auth_token";
    private static final String RECEIVE_NOTE_URL = "/share";

    public WeitianAPIReceiveNote(String baseUrl, String authToken, String shareKey,
            final WeitianClient.ResultHandler resultHandler) {
        // The path is appended as-is, so a base of "base" gives "base/share", and a trailing slash
        // on the base would produce a double slash.
        super(baseUrl + RECEIVE_NOTE_URL);
        setHttpMethodName("get");
        putParameter(PARAM_KEY_AUTH_TOKEN, authToken);
        putParameter(PARAM_KEY_SHARE_KEY, shareKey);
        HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
            @Override
            public void jsonFinish(JSONObject jsonObject) {
                // The qualified super call reaches the base-class status check from inside the
                // anonymous handler.
                Status responseStatus = WeitianAPIReceiveNote.super.getRequestStatus(jsonObject);
                // Every callback checks for a null handler, so with no handler the outcome is
                // simply dropped.
                if (resultHandler != null) {
                    if (responseStatus == Status.SUCCESS) {
                        resultHandler.requestFinish(jsonObject);
                    } else {
                        // On a non-success status the server's error_msg text is forwarded, or an
                        // empty string when that field is absent.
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
                // This callback only logs the raw body and never notifies the result handler.
                Log.i("jie", "receive notes response : " + response);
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
