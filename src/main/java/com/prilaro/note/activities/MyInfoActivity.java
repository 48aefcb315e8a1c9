package com.prilaro.note.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LoginUserData;

import java.util.List;

/**
 * Edits the logged-in user's own card (name, e-mail, phone, position and company name, kept as the
 * login user's contact) and opens CompanyInfoActivity for the user's company. Done saves the card
 * and returns RESULT_OK, so the caller can show the new name.
 */
public class MyInfoActivity extends Activity {

	private ImageButton backBtn;
	private ImageButton doneBtn;
	private TextView title;
	private ImageView contactImage;
	private EditText contactName;
	private TextView companyProfile;
	private EditText contactEmail;
	private EditText contactPhone;
	private EditText contactPosition;
	private EditText contactCompanyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_my_info);

		// The views must be looked up before initData fills them; onResume then adds the company.
		initFrom();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The company may have been edited in CompanyInfoActivity meanwhile.
		showCompany();
	}

	/**
	 * Finds the views and wires the buttons. It must run before initData and showCompany, which
	 * write to these fields.
	 */
	public void initFrom() {
		backBtn = (ImageButton) this.findViewById(R.id.back);
		doneBtn = (ImageButton) this.findViewById(R.id.done);
		title = (TextView) this.findViewById(R.id.title);
		contactImage = (ImageView) this.findViewById(R.id.my_info_image);
		contactName = (EditText) this.findViewById(R.id.my_info_name);
		companyProfile = (TextView) this.findViewById(R.id.my_info_post);
		contactEmail = (EditText) this.findViewById(R.id.my_info_email_edittext);
		contactPhone = (EditText) this.findViewById(R.id.my_info_phone_edittext);
		contactPosition = (EditText) this.findViewById(R.id.my_info_occupation_edittext);
		contactCompanyName = (EditText) this.findViewById(R.id.my_info_company_edittext);

		title.setText(this.getResources().getString(R.string.my_business_card));

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyInfoActivity.this.finish();
				// Back discards the edits. Nothing is saved and no result is set, so the caller
				// sees RESULT_CANCELED.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		doneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveContact();
			}
		});

		companyProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CompanyInfoActivity reads the login user without a check.
				if (getCurrentLoginUser() == null) {
					ShowToast.show(MyInfoActivity.this, R.string.please_log_in);
					return;
				}
				Intent intent = new Intent(MyInfoActivity.this, CompanyInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	protected void initData() {
		LoginUserData loginUserData = getCurrentLoginUser();
		// No login user and no contact both lead to the else branch.
		ContactData contactData = loginUserData == null ? null : loginUserData.getContact();

		if (contactData != null) {
			contactName.setText(contactData.getName());
			contactEmail.setText(contactData.getEmail());
			contactPhone.setText(contactData.getTelephone());
			contactPosition.setText(contactData.getPosition());
			contactCompanyName.setText(contactData.getCompanyName());
			ImageData imageData = contactData.getImage();
			// The thumbnail is shown only when a local file name is set; otherwise the layout's
			// image stays.
			if (imageData != null && imageData.getLocalFileName() != null && imageData.getLocalFileName().length() > 0) {
				contactImage.setImageBitmap(imageData.getThumbnail());
			}
		} else {
			// Without a card yet, the e-mail starts as the one used to log in.
			SharedPreferences prefs = getSharedPreferences("application_appstate", Context.MODE_APPEND);
			// The field stays empty when no e-mail is stored.
			contactEmail.setText(prefs.getString("current_user_email", ""));
		}
	}

	/**
	 * Shows the name of the login user's company, or the plain label when there is none.
	 */
	private void showCompany() {
		LoginUserData loginUserData = getCurrentLoginUser();
		CompanyData companyData = loginUserData == null ? null : loginUserData.getCompany();
		// A null or empty company name shows the plain label instead.
		if (companyData != null && companyData.getName() != null && companyData.getName().length() > 0) {
			companyProfile.setText(companyData.getName());
		} else {
			companyProfile.setText(R.string.company_profile);
		}
	}

	/**
	 * Writes the fields to the login user's contact (a new one the first time) and marks the user
	 * modified, as CompanyInfoActivity does for the company.
	 */
	private void saveContact() {
		LoginUserData loginUserData = getCurrentLoginUser();
		// Nothing is saved without a login user, and the screen stays open with the edits.
		if (loginUserData == null) {
			ShowToast.show(this, R.string.please_log_in);
			return;
		}

		ContactData contactData = loginUserData.getContact();
		// Only a new contact gets a create time; an existing one keeps its own.
		boolean isNewContact = contactData == null;
		if (isNewContact) {
			contactData = ContactData.createContact();
			// Times are kept in seconds. Dividing by 1000 drops the milliseconds, so 12345678 ms
			// becomes 12345 s.
			contactData.setCreateTime(System.currentTimeMillis() / 1000);
		}
		contactData.setName(contactName.getText().toString());
		contactData.setEmail(contactEmail.getText().toString());
		contactData.setTelephone(contactPhone.getText().toString());
		contactData.setPosition(contactPosition.getText().toString());
		contactData.setCompanyName(contactCompanyName.getText().toString());
		// Sync uploads contacts in state 1 and then points the server's user at the uploaded
		// contact while the user is in state 2 (SyncData.commitLibary).
		contactData.setState(ContactData.STATE_ADD);
		// A new contact is added as a row before the user is pointed at it and saved below.
		if (isNewContact) {
			Database.getInstance().addContact(contactData);
		} else {
			Database.getInstance().updateContact(contactData);
		}

		loginUserData.setContact(contactData);
		loginUserData.setState(LoginUserData.STATE_MODIFY);
		// In seconds, like the create time above.
		loginUserData.setModifyTime(System.currentTimeMillis() / 1000);
		Database.getInstance().updateLoginUser(loginUserData);

		// Set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Returns null when no user id is stored (0) or no login user row exists.
	 */
	private LoginUserData getCurrentLoginUser() {
		SharedPreferences prefs = getSharedPreferences("application_appstate", Context.MODE_APPEND);
		// 0 is the default when no id is stored, and it counts as logged out.
		int user_id = prefs.getInt("current_user_id", 0);

		LoginUserData loginUserData = null;
		if (user_id != 0) {
			// The stored id is checked only against 0; the first login user row is used whatever
			// its id.
			List<LoginUserData> loginUserList = Database.getInstance().getLoginUserList();
			// A null or empty list leaves the result null.
			if (loginUserList != null && loginUserList.size() > 0) {
				loginUserData = loginUserList.get(0);
			}
		}
		return loginUserData;
	}
}
