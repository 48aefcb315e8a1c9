/*
 * Builds a POST to /contact that uploads one contact: phone, name, email, position, company name
 * and creation time, plus its icon file when the image exists on disk. The contact name and the
 * image path are written to the log under NoteSync. The reply is judged by getResultStatus, which
 * treats everything but ERROR as success, and is then passed to the caller's ResultHandler. Parse
 * and transport failures go to requestFail with the raw response.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.db.ContactData;

import java.io.File;

import org.json.JSONObject;

public class WeitianAPIContact extends WeitianApiBase{
	private static final String CONTACT_URL = "/contact";
	private static final String ERROR_CODE = "error_code";
	private static final String ERROR_MSG = "error_msg";
	private static final String USER_ID_KEY = "user_id";

    public WeitianAPIContact(String baseURL, String auth_token, ContactData contactData, final WeitianClient.ResultHandler resultHandler) {
        super(baseURL + CONTACT_URL);
        setHttpMethodName("post");
        putParameter("auth_token", auth_token);
        putParameter("contact_phone", contactData.getTelephone());
        putParameter("contact_name", contactData.getName());
        // The contact's name is written to the device log on every upload.
        Log.i("NoteSync", "uploading contact name : " + contactData.getName());
        putParameter("contact_email", contactData.getEmail());
        putParameter("contact_position", contactData.getPosition());
        // The company is sent as plain name text from the contact, not as a company remote id.
        putParameter("contact_company", contactData.getCompanyName());
        // The icon is optional: a null image skips this block. The file is attached only if it
        // exists on disk, so a missing file sends the contact without an icon and raises no error.
        if (contactData.getImage() != null && contactData.getImage().getLocalPath() != "") {
        	Log.i("NoteSync", "uplaoding contact image : " + contactData.getImage().getLocalPath());
    		File contactImageFile = new File(contactData.getImage().getLocalPath());
    		if (contactImageFile.exists()) {
    			putParameter("contact_icon", contactImageFile);
    		}
        }
        // Appending "" sends the creation time as a decimal string.
        putParameter("contact_created", contactData.getCreateTime() + "");

        HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {

            @Override
            public void jsonFinish(JSONObject jsonObject) {
                // Every status except ERROR counts as success. On failure, the message comes from
                // error_msg, or is "" when absent.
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
                Log.i("NoteApi", "api contact response : " + response);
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

    /**
     * Maps ERROR to ERROR and every other base status to SUCCESS. jsonFinish calls this method
     * virtually, so a subclass that overrides it changes how replies are judged.
     */
    protected Status getResultStatus(JSONObject jsonObject) {
        Status superStatus = super.getRequestStatus(jsonObject);
        if (superStatus == Status.ERROR) {
            return Status.ERROR;
        } else {
            return Status.SUCCESS;
        }
    }
}
