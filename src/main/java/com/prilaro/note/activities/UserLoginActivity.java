/*
 * Login screen that checks the email format and network state, sends the credentials through
 * WeitianClient, and hands a successful reply to LoginResultHandler. Once login finishes, it opens
 * the note list with any share links from the reply and registers a push alias. The server reply
 * arrives in requestFinish, and the UI work that follows is posted with runOnUiThread. The
 * progress dialog stored in loginDialog is created before the request and dismissed on either
 * outcome. Back navigation goes to the note list when this screen is the task root; otherwise it
 * returns to the previous screen.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.jpush.android.api.JPushInterface;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.Utilities.LoginResultHandler;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.WeitianApp;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginActivity extends Activity {
	private ProgressDialog loginDialog;

	@Override
    public void onResume(){
    	super.onResume();
        // Each analytics resume here is paired with the pause call in onPause.
        MobclickAgent.onResume(this);
    }
 
    public void onPause(){
    	super.onPause();
         MobclickAgent.onPause(this);
    }
	
	private void hideSoftInput(){
		EditText emailEditText = (EditText) findViewById(R.id.user_login_email_edittext);
		EditText passwordEditText = (EditText) findViewById(R.id.user_login_password_edittext);
		
		InputMethodManager imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Hiding is tried only while the input method is active, once for each field's window
		// token.
		boolean isOpen=imm.isActive(); 
		if(isOpen) {
			imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
			
			imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
		} 
	}
	@Override
	public void onBackPressed () {
		hideSoftInput();
		
		// When the task holds nothing beneath this screen, backing out would close the task, so
		// the note list is started in its place.
		if (isTaskRoot()) {
			Intent intent = new Intent(this, LibraryItemNotesListActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	public boolean isEmail(String email){
		
		String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		  
		  Pattern p = Pattern.compile(str);
		  Matcher m = p.matcher(email);
		  return m.matches();  
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_login);
		
		ImageButton cancelButton = (ImageButton) findViewById(R.id.user_login_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				
				// Routing through onBackPressed keeps the task-root redirect to the note list for
				// the cancel button.
				UserLoginActivity.this.onBackPressed();
				UserLoginActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		Button registerButton = (Button) findViewById(R.id.user_login_register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
				startActivity(intent);
				UserLoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		Button loginButton = (Button) findViewById(R.id.user_login_action);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				
				// Login is blocked only when both the mobile-data check and the Wi-Fi check report
				// no connection.
				if (!WeitianApp.getInstance().checkNetState() && !WeitianApp.getInstance().checkWifiState()) {
					ShowToast.show(UserLoginActivity.this, "no network connection");
				} else {
					EditText emailEditText = (EditText) findViewById(R.id.user_login_email_edittext);
					EditText passwordEditText = (EditText) findViewById(R.id.user_login_password_edittext);
					
					final String email = emailEditText.getText().toString();
					final String password = passwordEditText.getText().toString();
					
					// The email must be non-empty and pass isEmail before any request; the
					// password is sent as entered.
					if (email.equals("")) {
						ShowToast.show(UserLoginActivity.this, getResources().getString(R.string.email_null));
					} else if(!isEmail(email)){
						
						ShowToast.show(UserLoginActivity.this, getResources().getString(R.string.not_email));
					}else {
						loginDialog = ProgressDialog.show(UserLoginActivity.this, getResources().getString(R.string.log_in), "", true, false);
						// The show call passes false for cancelable, but this line leaves the
						// dialog cancelable by the user.
						loginDialog.setCancelable(true);
						
						WeitianClient.getInstance().login(email, password, new WeitianClient.ResultHandler() {
							@Override
							public void requestFinish(JSONObject jsonObject) {
								// Missing fields fall back to uid 0 and an empty token, and
								// share_links may be null.
								final int uid = jsonObject.optInt("user_id", 0);
								final String authToken = jsonObject.optString("auth_token", "");
								
								final JSONArray shareLinkJSONArray = jsonObject.optJSONArray("share_links");
							
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loginDialog.dismiss();
										 
										// The listener is attached before loginAuthSuccess is
										// called, so the finish and cancel callbacks have a
										// target.
										LoginResultHandler loginResultHandler = new LoginResultHandler(UserLoginActivity.this, getSharedPreferences("application_appstate", MODE_APPEND));
										loginResultHandler.setLoginResultListener(new LoginResultHandler.LoginResultListener() {
											@Override
											public void loginFinish() {
												Log.i("jie", "login finish");
												Intent intent = new Intent(UserLoginActivity.this, LibraryItemNotesListActivity.class);
												// CLEAR_TOP removes activities stacked above an
												// existing note list, so login returns to it.
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
												Bundle b = new Bundle();
												// A missing share_links array is passed on as the
												// string of an empty JSONArray, so the note list
												// always receives a string under this key.
												b.putString("com.prilaro.MainActivity.BUNDLE_KEY_LOGIN_SHARE_LINKS_JSON_ARRAY_STRING", shareLinkJSONArray != null ? shareLinkJSONArray.toString() : new JSONArray().toString());
												intent.putExtras(b);
												startActivity(intent);
												UserLoginActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
												finish();
												
												
												if (WeitianApp.getInstance().getCurrentLoginUser() != null) {
													String alias=WeitianApp.getInstance().getAuthToken();
													
													// The push alias is the auth token, set only when a
													// user is logged in and the token is non-empty.
													if(alias!=null && !alias.equals("")){
														JPushInterface.setAliasAndTags(UserLoginActivity.this, alias, null);
													}
													
												}
											}
											
											@Override
											public void loginCancel() {
												Log.i("jie", "login cancelled");
											}
										});
										
										loginResultHandler.loginAuthSuccess(email, uid, authToken);
									}
								});
								
							}
							
							@Override
							public void requestFail(String response) {
								loginDialog.dismiss();
								
								// The toast shows the localized failure text followed by the raw
								// response.
								ShowToast.show(UserLoginActivity.this, getResources().getString(R.string.login_failed)+":" + response);
								
							}
						});
					}
				}
			}
		});
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Returning true consumes the back key-down, so super.onKeyDown does not handle it.
            // The screen closes with result code 1 and a right-slide transition.
            this.setResult(1);
            this.finish();      
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }   
        return super.onKeyDown(keyCode, event);   
    }
}
