/*
 * Builds a POST request for the my_cata account endpoint. The language code comes from the device
 * locale and goes into the query string; the body carries the token and a debug flag of 1.
 * jsonFinish calls requestFinish only when three things hold: the status field reads as an int,
 * getResultStatus is not ERROR, and info is non-null. Any other JSON reply, including one whose
 * status is missing, goes to requestFail with error_msg. JSON and transport failures pass the raw
 * response to requestFail, and finish only logs the body.
 */
package com.prilaro.note.HTTP.Weitian;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.Utilities.LogUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WeitianAPIReciveMyCata extends WeitianApiBase {

    private static final String ERROR_MSG = "error_msg";
    private static final String URL = "/v2_account/my_cata/?lan=%s";

    public WeitianAPIReciveMyCata(String baseURL, String auth_token, final WeitianClient.ResultHandler resultHandler) {
        // getLanguageCode is static so it can run inside the super() argument; a French locale,
        // for example, yields "/v2_account/my_cata/?lan=5".
        super(baseURL + String.format(URL, getLanguageCode()));
        setHttpMethodName("post");
        putParameter("token", auth_token);
        putParameter("debug", String.valueOf(1));
        HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
            @Override
            public void fail(String response) {
                if (resultHandler != null) {
                    resultHandler.requestFail(response);
                }
            }

            @Override
            public void finish(String response) {
                LogUtils.splitAndLog("yuelai", response);
            }

            @Override
            public void jsonFail(String response) {
                if (resultHandler != null) {
                    resultHandler.requestFail(response);
                }
            }

            @Override
            public void jsonFinish(JSONObject jsonObject) {
                if (resultHandler != null) {
                    try {
                        // The value is not kept; the call throws JSONException when status is
                        // missing or not convertible to an int, which sends the reply to the catch
                        // block below.
                        jsonObject.getInt("status");
                        // A reply counts as a success only when the status check passes and an
                        // info field is present.
                        if (getResultStatus(jsonObject) == Status.SUCCESS && !jsonObject.isNull("info")) {
                            resultHandler.requestFinish(jsonObject);
                        } else {
                            resultHandler.requestFail(jsonObject.optString(ERROR_MSG, ""));
                        }
                    } catch (JSONException e) {
                        // When status is unusable, error_msg is reported, or an empty string if
                        // that is absent too.
                        resultHandler.requestFail(jsonObject.optString(ERROR_MSG, ""));
                        e.printStackTrace();
                    }
                }
            }
        };
        setResponseHandler(responseHandler);
    }

    /**
     * Folds the base-class status into two outcomes: ERROR stays ERROR and every other value
     * counts as SUCCESS.
     */
    protected Status getResultStatus(JSONObject jsonObject) {
        Status status = super.getRequestStatus(jsonObject);

        if (status == Status.ERROR) {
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
        // "3" is the result for any language not matched below, and also for Chinese regions other
        // than CN and TW. Otherwise zh-CN gives "1", zh-TW gives "2", ja gives "4" and fr gives
        // "5".
        String lan = "3";
        if (language.equals("zh")) {
            // Only Chinese needs the country, e.g. language "zh" with country "TW" becomes
            // "zh-TW".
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
