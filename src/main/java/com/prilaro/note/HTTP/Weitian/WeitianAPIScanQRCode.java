/*
 * Builds a POST request to the app getinfo endpoint with a language code supplied by the caller.
 * It also carries the scanning user, client OS version, coordinates, client version and the
 * scanned URL. Every reply delivered to jsonFinish is forwarded to requestFinish, regardless of
 * its status. Only jsonFail and fail reach requestFail, and fail also logs the response. finish
 * logs the body.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import org.json.JSONObject;

public class WeitianAPIScanQRCode extends WeitianApiBase {
    private static String SCAN_QR_CODE_URL = "/index.php/api/app/getinfo";

    /**
     * Wire keys differ from the constructor's parameter names, e.g. fromUser is sent as "fromuser"
     * and osVersion as "client".
     */
    private static String PARAM_FROM_EMAIL = "fromuser";
    private static String PARAM_CLIENT_OS_VERSION = "client";
    private static String PARAM_LATITUDE = "lat";
    private static String PARAM_LONGITUDE = "lng";
    private static String PARAM_CLIENT_VERSION = "clientver";
    private static String PARAM_URL = "url";
    private static String PARAM_LANGUAGE_CODE = "lan";

    /**
     * Longitude comes before latitude in the argument list, but each is put under its own key, so
     * the order of the puts below does not matter.
     */
    public WeitianAPIScanQRCode(String baseUrl, String fromUser, String osVersion,
            double longitude, double latitude, String clientVersion, String scanUrl,
            String languageCode, final WeitianClient.ResultHandler resultHandler) {
        super(baseUrl + SCAN_QR_CODE_URL);
        setHttpMethodName("post");
        putParameter(PARAM_FROM_EMAIL, fromUser);
        putParameter(PARAM_CLIENT_OS_VERSION, osVersion);
        // Coordinates are converted with String.valueOf, e.g. a latitude of 31.2 is sent as
        // "31.2".
        putParameter(PARAM_LATITUDE, String.valueOf(latitude));
        putParameter(PARAM_LONGITUDE, String.valueOf(longitude));
        putParameter(PARAM_CLIENT_VERSION, clientVersion);
        putParameter(PARAM_URL, scanUrl);
        putParameter(PARAM_LANGUAGE_CODE, languageCode);
        HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
            @Override
            public void jsonFinish(JSONObject jsonObject) {
                WeitianAPIScanQRCode.super.getRequestStatus(jsonObject);
                if (resultHandler != null) {
                    // With no status branch here, the result handler receives error replies too
                    // and has to inspect the JSON itself.
                    resultHandler.requestFinish(jsonObject);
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
                Log.i("jie", "scan qr code response : " + response);
            }

            @Override
            public void fail(String response) {
                if (resultHandler != null) {
                    resultHandler.requestFail(response);
                }

                // Logging happens after the handler has been notified.
                Log.i("jie", "scan qr code fail response : " + response);
            }
        };
        setResponseHandler(responseHandler);
    }
}
