/*
 * Edits the current user's company. initData fills the name, business scope and image fields from
 * the company stored on the login user, and tapping the image opens the camera. The returned bytes
 * become a new ImageData held in a field and shown as a thumbnail. On done, a CompanyData is built
 * from the fields and that image, passed to addCompany, and attached to the login user, which is
 * marked modified. After a successful update the screen returns to the notes list. The current
 * user is found through a stored user id in shared preferences plus the first login record in the
 * database.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LoginUserData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CompanyInfoActivity extends Activity {

	private ImageButton backBtn;
	private ImageButton doneBtn;
	private TextView title;
	private ImageView companyImage;
	private EditText companyName;
	private EditText companyBusiness;

	/**
	 * Overwritten as a side effect of every getCurrentLoginUser call.
	 */
	private int user_id;
	private String auth_token;
	/**
	 * Holds either the loaded company image or the latest camera photo, and is saved with the
	 * company; it can be null when neither exists.
	 */
	private ImageData imageData;
	private CompanyData companyData;

	private ProgressDialog progressDialog;

	/**
	 * Used only for its ordinal, which is 0, as the camera request code.
	 */
	private enum CompanyInfoActivityRequestCode {
		CustomCamera;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_company_info);

		// initFrom must run first because initData writes into the views that initFrom looks up.
		initFrom();
		initData();
	}

	public void initFrom() {
		backBtn = (ImageButton) this.findViewById(R.id.back);
		doneBtn = (ImageButton) this.findViewById(R.id.done);
		title = (TextView) this.findViewById(R.id.title);

		companyImage = (ImageView) this.findViewById(R.id.company_image);
		companyName = (EditText) this
				.findViewById(R.id.company_name_edittext);
		companyBusiness = (EditText) this
				.findViewById(R.id.company_business_edittext);

		title.setText(this.getResources().getString(R.string.company));

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CompanyInfoActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(
						CompanyInfoActivity.this, "", "", true, false);
				progressDialog.setCancelable(true);

				// An empty name saves nothing and only dismisses the dialog; a name made only of
				// whitespace is not empty and does pass.
				if (!"".equals(companyName.getText().toString())) {
					companyData = new CompanyData(0, companyName.getText()
							.toString(), companyBusiness.getText().toString(),
							System.currentTimeMillis() / 1000, imageData, 0, 1,
							"");
					// Runs on every save, including when a company was already loaded in initData.
					Database.getInstance().addCompany(companyData);

					// Requires a stored user id and at least one login record; otherwise this is
					// null.
					LoginUserData loginUserData = getCurrentLoginUser();
					loginUserData.setCompany(companyData);
					loginUserData.setState(LoginUserData.STATE_MODIFY);
					// Times are stored in whole seconds, so 1234567 ms becomes 1234 by integer
					// division.
					loginUserData.setModifyTime(System.currentTimeMillis()
							/ 1000);
					int result = Database.getInstance().updateLoginUser(
							loginUserData);

					// Only a positive update count leads to navigation; otherwise the screen stays
					// open with the fields unchanged.
					if (result > 0) {
						Intent intent = new Intent(CompanyInfoActivity.this,
								LibraryItemNotesListActivity.class);
						// CLEAR_TOP reuses an existing list activity and drops the activities
						// above it; the slide animation is supplied separately by
						// overridePendingTransition.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						CompanyInfoActivity.this.finish();
					}
				}

				progressDialog.dismiss();
			}

		});
	}

	protected void initData() {
		LoginUserData loginUserData = getCurrentLoginUser();
		companyData = loginUserData.getCompany();

		if (companyData != null) {
			companyName.setText(companyData.getName());
			imageData = companyData.getImage();
			if (imageData != null) {
				companyImage.setImageBitmap(imageData.getWideThumbnail());
			}
			companyBusiness.setText(companyData.getBusinessScope());
		}

		companyImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("notelog", "click on company image");

				Intent intent = new Intent(CompanyInfoActivity.this,
						NormalCameraActivity.class);
				startActivityForResult(intent,
						CompanyInfoActivityRequestCode.CustomCamera.ordinal());
			}
		});
	}

	/**
	 * The stored id only controls whether a lookup happens. The user returned is the first record
	 * from getLoginUserList and is not matched against that id. A missing id falls back to 0 and
	 * gives null.
	 */
	private LoginUserData getCurrentLoginUser() {
		SharedPreferences prefs = getSharedPreferences(
				"application_appstate",
				Context.MODE_APPEND);
		user_id = prefs.getInt("current_user_id", 0);
		auth_token = prefs
				.getString(
						"current_user_auth_token",
						"");

		LoginUserData loginUserData = null;

		if (user_id != 0) {
			List<LoginUserData> loginUserList = Database.getInstance()
					.getLoginUserList();
			if (loginUserList.size() > 0) {
				loginUserData = loginUserList.get(0);
			}
		}
		return loginUserData;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			isProcessed = true;
		} else {

			isProcessed = super.onKeyDown(keyCode, event);
		}

		return isProcessed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK
				&& requestCode == CompanyInfoActivityRequestCode.CustomCamera
						.ordinal()) {
			// data must carry extras. Write errors are only printed, and the thumbnail is still
			// read from the new file path.
			byte[] imageDataByte = data.getExtras().getByteArray(
					"com.prilaro.note.PhotoAttachemntResult");
			imageData = new ImageData();
			imageData.generateLocalFilename();
			File imageFile = new File(imageData.getLocalPath());
			try {
				FileOutputStream fos = new FileOutputStream(imageFile);
				fos.write(imageDataByte);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			companyImage.setImageBitmap(imageData.getWideThumbnail());
		}
	}
}
