/*
 * Builds a GET request to /shake from an auth token, a longitude, a latitude and a timestamp. A
 * JSON reply whose base-class status is SUCCESS goes to requestFinish. Any other status sends
 * error_msg, or an empty string, to requestFail, and JSON or transport failures pass the raw
 * response. finish writes the body both to the Android log and to DiskLogger.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.Utilities.DiskLogger;

import org.json.JSONObject;

public class WeitianAPIShakeToReceiveNote extends WeitianApiBase {
    private static final String ERROR_MSG = "error_msg";
    private static final String PARAM_KEY_AUTH_TOKEN = "auth_token";
    private static final String PARAM_KEY_LONGITUDE = "longitude";
    private static final String PARAM_KEY_LATITUDE = "latitude";
    private static final String PARAM_KEY_TIMESTAMP = "timestamp";
    private static final String SHAKE_TO_RECEIVE_NOTE_URL = "/shake";

    public WeitianAPIShakeToReceiveNote(String baseUrl, String authToken, double longitude,
            double latitude, long timestamp, final WeitianClient.ResultHandler resultHandler) {
        super(baseUrl + SHAKE_TO_RECEIVE_NOTE_URL);
        // The same /shake path receives a POST in WeitianAPIShakeToSendNote, so the method here is
        // what marks this as the receiving side.
        setHttpMethodName("get");
        putParameter(PARAM_KEY_AUTH_TOKEN, authToken);
        // Longitude, latitude and timestamp are passed to putParameter as numbers, not converted
        // with String.valueOf as in the QR scan request.
        putParameter(PARAM_KEY_LONGITUDE, longitude);
        putParameter(PARAM_KEY_LATITUDE, latitude);
        putParameter(PARAM_KEY_TIMESTAMP, timestamp);
        HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
            @Override
            public void jsonFinish(JSONObject jsonObject) {
                // Only SUCCESS from the base-class check counts; every other status leads to
                // requestFail below.
                Status responseStatus = WeitianAPIShakeToReceiveNote.super.getRequestStatus(jsonObject);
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
                Log.i("jie", "shake to receive notes response : " + response);
                // The same text is also handed to the DiskLogger instance, formatted with the same
                // prefix as the log line.
                DiskLogger.getInstance().log(String.format("shake to receive notes response : %s", response));
            }

            @Override
            public void fail(String response) {
                // A null handler leaves a transport failure unreported.
                if (resultHandler != null) {
                    resultHandler.requestFail(response);
                }
            }
        };
        setResponseHandler(responseHandler);
    }
}
