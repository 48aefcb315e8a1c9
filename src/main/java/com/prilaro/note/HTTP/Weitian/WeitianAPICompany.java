/*
 * Builds a POST to /company that uploads one company record: its name, business scope and creation
 * time, plus its image file when that file exists on disk. The reply is judged by getResultStatus,
 * which treats everything but ERROR as success, and is then passed to the caller's ResultHandler.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.db.CompanyData;

import java.io.File;

import org.json.JSONObject;

public class WeitianAPICompany extends WeitianApiBase {
	private static final String COMPANY_URL = "/company";
	private static final String ERROR_CODE = "error_code";
	private static final String ERROR_MSG = "error_msg";
	private static final String USER_ID_KEY = "user_id";
	
	public WeitianAPICompany(String baseURL, String auth_token, CompanyData companyData, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + COMPANY_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		putParameter("company_name", companyData.getName());
		putParameter("company_business_scope", companyData.getBusinessScope());
		// The image is optional: a null image skips this block. The file is attached only if it
		// exists, so a stale path sends the company without an image and raises no error.
		if (companyData.getImage() != null && companyData.getImage().getLocalPath() != "") {
    		File companyImageFile = new File(companyData.getImage().getLocalPath());
    		if (companyImageFile.exists()) {
    			putParameter("company_imgs", companyImageFile);
    		}
        }
		// Appending "" sends the creation time as a decimal string.
		putParameter("company_created", companyData.getCreateTime() + "");
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getResultStatus(jsonObject);
				if (resultHandler != null) {
					if (responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					} else {
						// A failure passes the server's error_msg, or "" when the reply has none.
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
				Log.i("NoteApi", "api company response : " + response);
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
	 * Maps ERROR to ERROR and every other base status to SUCCESS for jsonFinish.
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
