/*
 * Builds a POST request to /shake that offers a note. It carries an auth token, a longitude, a
 * latitude, a timestamp and the share key of the note. It shares its path with the GET in
 * WeitianAPIShakeToReceiveNote. A JSON reply with base-class status SUCCESS goes to requestFinish,
 * and any other status sends error_msg to requestFail. JSON and transport failures forward the raw
 * response. finish logs the body to the Android log and to DiskLogger.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.Utilities.DiskLogger;

import org.json.JSONObject;

public class WeitianAPIShakeToSendNote extends WeitianApiBase {
    private static final String ERROR_MSG = "error_msg";
    private static final String PARAM_KEY_AUTH_TOKEN = "auth_token";
    private static final String PARAM_KEY_LONGITUDE = "longitude";
    private static final String PARAM_KEY_LATITUDE = "latitude";
    private static final String PARAM_KEY_TIMESTAMP = "timestamp";
    private static final String PARAM_KEY_SHARE_KEY = "share_key";
    private static final String SHAKE_TO_SEND_NOTE_URL = "/shake";

    /**
     * Takes the same coordinate and timestamp arguments as the receiving request, plus the share
     * key that the receiving request does not send.
     */
    public WeitianAPIShakeToSendNote(String baseUrl, String authToken,
            double longitude, double latitude, long timestamp, String shareKey,
            final WeitianClient.ResultHandler resultHandler) {
        super(baseUrl + SHAKE_TO_SEND_NOTE_URL);
        // POST on the shared /shake path; the receiving request uses GET there.
        setHttpMethodName("post");
        putParameter(PARAM_KEY_AUTH_TOKEN, authToken);
        // Numeric values go through putParameter as numbers, e.g. a timestamp is put as a long.
        putParameter(PARAM_KEY_LONGITUDE, longitude);
        putParameter(PARAM_KEY_LATITUDE, latitude);
        putParameter(PARAM_KEY_TIMESTAMP, timestamp);
        // The share key is the only parameter this request adds over the receiving one.
        putParameter(PARAM_KEY_SHARE_KEY, shareKey);
        HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
            @Override
            public void jsonFinish(JSONObject jsonObject) {
                // The base-class status alone decides the branch; no other response field is
                // checked.
                Status responseStatus = WeitianAPIShakeToSendNote.super.getRequestStatus(jsonObject);
                if (resultHandler != null) {
                    if (responseStatus == Status.SUCCESS) {
                        resultHandler.requestFinish(jsonObject);
                    } else {
                        // When error_msg is missing, an empty string is reported.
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
                Log.i("jie", "shake to send notes response : " + response);
                // The response is also passed to the DiskLogger instance with the same text as the
                // log line.
                DiskLogger.getInstance().log(String.format("shake to send notes response : %s", response));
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
