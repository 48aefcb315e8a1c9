/*
 * Collects a product's name, description, item number, image file and create time into POST
 * parameters for the product path, and reports the server's JSON answer through a ResultHandler.
 * The image is the only parameter that can be left out: it is added only when the product has an
 * image whose local file exists.
 */
package com.prilaro.note.HTTP.Weitian;

import android.util.Log;

import com.prilaro.note.HTTP.base.HttpRequestJsonResponseHandler;
import com.prilaro.note.HTTP.base.HttpRequestResponseHandler;
import com.prilaro.note.db.ProductData;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads a product with its name, description, item number, an optional image and its create
 * time.
 */
public class WeitianAPIProduct extends WeitianApiBase {
	private static final String PRODUCT_URL = "/product";
	private static final String ERROR_MSG = "error_msg";

	public WeitianAPIProduct(String baseURL, String auth_token, ProductData productData, final WeitianClient.ResultHandler resultHandler) {
		super(baseURL + PRODUCT_URL);
		setHttpMethodName("post");
		
		putParameter("auth_token", auth_token);
		putParameter("product_name", productData.getName());
		putParameter("product_desc", productData.getDescription());
		putParameter("product_item_num", productData.getItemNumber());
		// The image goes only when the product has one and its file is on disk.
		if (productData.getImage() != null) {
			// A null local path would throw NullPointerException from the File constructor.
			File productImageFile = new File(productData.getImage().getLocalPath());
			if (productImageFile.exists()) {
				// A file that is gone leaves out product_imgs with no error, and the rest of the
				// product is still sent.
				putParameter("product_imgs", productImageFile);
			}
		}
		// The create time is sent as its string form.
		putParameter("product_created", productData.getCreateTime() + "");
		
		HttpRequestResponseHandler responseHandler = new HttpRequestJsonResponseHandler() {
			
			@Override
			public void jsonFinish(JSONObject jsonObject) {
				Status responseStatus = getRequestStatus(jsonObject);
				if (resultHandler != null) {
					if (responseStatus == Status.SUCCESS) {
						resultHandler.requestFinish(jsonObject);
					} else {
						// On any status other than SUCCESS, the caller gets the server's
						// error_msg, or an empty string if it is missing.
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
				Log.i("NoteApi", "api product response : " + response);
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
