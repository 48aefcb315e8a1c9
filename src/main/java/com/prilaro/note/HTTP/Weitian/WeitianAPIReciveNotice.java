/*
 * Builds a POST request to the get_message endpoint. It carries a client key, the token, a type,
 * page and size values, and a debug flag of 1. jsonFinish decides success by reading the integer
 * status field directly: a positive value goes to requestFinish, and anything else, or a missing
 * or non-integer status, goes to requestFail with error_msg. JSON and transport failures forward
 * the raw response. finish only logs the body through LogUtils.
 */
package com.prilaro.note.HTTP.Weitian;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.Utilities.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeitianAPIReciveNotice extends WeitianApiBase {
    private static final String ERROR_CODE = "error_code";
    private static final String ERROR_MSG = "error_msg";
    private static final String GET_MESSAGE_URL = "/v2_infomation/get_message";
    private static final String USER_ID_KEY = "user_id";

    public WeitianAPIReciveNotice(String baseURL, String client_key, String auth_token,
                                  int type, int page, int per_page,
            final WeitianClient.ResultHandler resultHandler) {
        super(baseURL + GET_MESSAGE_URL);
        setHttpMethodName("post");
        putParameter("client_key", client_key);
        putParameter("token", auth_token);
        // The type goes in as an int, while page and size are turned into strings before being
        // put.
        putParameter("type", type);
        putParameter("page", String.valueOf(page));
        // The per_page argument is sent under the key "size".
        putParameter("size", String.valueOf(per_page));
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
                        // A status of 1 reaches requestFinish; a status of 0 or -1 reaches
                        // requestFail.
                        if (jsonObject.getInt("status") > 0) {
                            resultHandler.requestFinish(jsonObject);
                        } else {
                            resultHandler.requestFail(jsonObject.optString(ERROR_MSG, ""));
                        }
                    } catch (JSONException e) {
                        // getInt throws when status is missing or not an int; the handler then
                        // still receives error_msg, or an empty string.
                        resultHandler.requestFail(jsonObject.optString(ERROR_MSG, ""));
                        e.printStackTrace();
                    }
                }
            }
        };
        setResponseHandler(responseHandler);
    }

    /**
     * Keeps ERROR from the base-class check and maps every other status to SUCCESS.
     */
    protected Status getResultStatus(JSONObject jsonObject) {
        Status status = super.getRequestStatus(jsonObject);

        if (status == Status.ERROR) {
            return Status.ERROR;
        }

        return Status.SUCCESS;
    }
}
