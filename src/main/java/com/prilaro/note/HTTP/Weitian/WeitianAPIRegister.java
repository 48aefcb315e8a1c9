/*
 * Builds a POST registration request to /user from an email, a password, a device id and a default
 * language code derived from the device locale. jsonFinish uses this class's getResultStatus. That
 * check fails the reply when the base status is ERROR or when user_id is absent or empty. On
 * success the whole JSON object goes to requestFinish; otherwise error_msg, or an empty string,
 * goes to requestFail. JSON and transport failures forward the raw response, and finish only logs
 * it.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;

import java.util.Locale;

import org.json.JSONObject;

public class WeitianAPIRegister extends WeitianApiBase {
    private static final String ERROR_CODE = "error_code";
    private static final String ERROR_MSG = "error_msg";
    private static final String REGISTER_URL = "/user";
    private static final String USER_ID_KEY = "user_id";

    public WeitianAPIRegister(String baseURL, String email, String password, String deviceID,
            final WeitianClient.ResultHandler resultHandler) {
        super(baseURL + REGISTER_URL);
        setHttpMethodName("post");
        putParameter("email", email);
        // The password is sent under the key "pwd".
        putParameter("pwd", password);
        putParameter("device_id", deviceID);
        // Computed statically from the current locale, e.g. a Japanese locale sends "4" and an
        // unlisted language sends "3".
        putParameter("default_language", getLanguageCode());
        HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
            @Override
            public void jsonFinish(JSONObject jsonObject) {
                // This calls the overriding getResultStatus, so a reply that passes the base check
                // but lacks a user id still ends in requestFail.
                Status responseStatus = getResultStatus(jsonObject);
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
                Log.i("jie", "api register response : " + response);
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

    protected Status getResultStatus(JSONObject jsonObject) {
        Status status = super.getRequestStatus(jsonObject);

        if (status == Status.ERROR) {
            return Status.ERROR;
        }

        // optString returns an empty string for a missing key, so both a missing and an empty
        // user_id fail the length check below.
        String userId = jsonObject.optString(USER_ID_KEY);
        if (userId.length() == 0) {
            return Status.ERROR;
        }

        return Status.SUCCESS;
    }

    /**
     * Maps the default locale to the server's language code.
     *
     * @return
     */
    protected static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        // "3" is kept for unmatched languages and for Chinese regions other than CN and TW; zh-CN
        // gives "1", zh-TW "2", ja "4", fr "5".
        String lan = "3";
        if (language.equals("zh")) {
            // The country is appended only for Chinese, e.g. "zh" with "CN" becomes "zh-CN".
            language = String.format("%s-%s", language, Locale.getDefault().getCountry());
            if (language.equals("zh-CN")) {
                lan = "1";
            } else if (language.equals("zh-TW")) {
                lan = "2";
            }
        } else if (language.equals("ja")) {
            lan = "4";
        } else if (language.equals("ja")) {
            lan = "4";
        } else if (language.equals("fr")) {
            lan = "5";
        }
        return lan;
    }
}
