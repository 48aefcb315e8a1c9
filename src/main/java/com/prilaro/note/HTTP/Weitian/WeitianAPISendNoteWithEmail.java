/*
 * Builds a POST request to /email that sends a note to an address. It carries the auth token, the
 * recipient under email_to, the content, a share link and a share key. A JSON reply whose
 * base-class status is SUCCESS goes to requestFinish. Any other status sends error_msg, or an
 * empty string, to requestFail, and JSON or transport failures forward the raw response. finish
 * only logs.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import org.json.JSONObject;

public class WeitianAPISendNoteWithEmail extends WeitianApiBase {
    private static final String ERROR_MSG = "error_msg";
    private static final String PARAM_KEY_SHARE_KEY = "share_key";
    private static final String PARAM_KEY_SHARE_LINK = "share_link";
    private static final String PARAM_KEY_EMAIL = "email_to";
    private static final String PARAM_KEY_CONTENT = "content";
    private static final String PARAM_KEY_AUTH_TOKEN = "auth_token";
    private static final String SEND_EMAIL_NOTE_URL = "/email";

    /**
     * The arguments run email, content, shareLink, shareKey, unlike WeitianAPISendNote, where
     * shareKey precedes shareLink. Since all are Strings, a swap at a call site still compiles.
     */
    public WeitianAPISendNoteWithEmail(String baseUrl, String authToken, String email,
            String content, String shareLink, String shareKey,
            final WeitianClient.ResultHandler resultHandler) {
        super(baseUrl + SEND_EMAIL_NOTE_URL);
        setHttpMethodName("post");
        putParameter(PARAM_KEY_AUTH_TOKEN, authToken);
        // The recipient address is sent under the key "email_to".
        putParameter(PARAM_KEY_EMAIL, email);
        putParameter(PARAM_KEY_CONTENT, content);
        putParameter(PARAM_KEY_SHARE_LINK, shareLink);
        putParameter(PARAM_KEY_SHARE_KEY, shareKey);
        HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
            @Override
            public void jsonFinish(JSONObject jsonObject) {
                // The qualified super call reaches the base-class check from inside the anonymous
                // handler.
                Status responseStatus = WeitianAPISendNoteWithEmail.super.getRequestStatus(jsonObject);
                if (resultHandler != null) {
                    if (responseStatus == Status.SUCCESS) {
                        resultHandler.requestFinish(jsonObject);
                    } else {
                        // error_msg is forwarded when present, otherwise an empty string.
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
                // Logs the raw body only; the handler is not called from here.
                Log.i("jie", "send email notes response : " + response);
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
