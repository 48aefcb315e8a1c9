/*
 * Registration screen that checks an email and a 4 to 16 character password on the device, sends
 * them to the remote client's register call, and on success logs in at once with the same pair.
 * The login response's user id, token and share links go to a login result handler on the UI
 * thread. Its finish callback opens the notes list with a cleared back stack and closes this
 * screen. Failures at either step show as toasts. The progress dialog field is shared between the
 * click handler that shows it and the register callbacks that dismiss it.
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

public class UserRegisterActivity extends Activity {

    /**
     * Created each time the register button passes validation and dismissed by either register
     * callback; it is null until the first valid submission.
     */
    private ProgressDialog registerDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records the start and end of each visit to
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Closes the keyboard before leaving or submitting. isActive() without arguments reports
     * whether the input method is active at all, and hiding is skipped otherwise.
     */
    private void hideSoftInput() {
        EditText emailEditText= (EditText) findViewById(R.id.user_register_email_edittext);
        EditText passwordEditText= (EditText) findViewById(R.id.user_register_password_edittext);
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if(isOpen){
            imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
        }
    }

    public boolean isEmail(String email){
        String emailPattern="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern pattern=Pattern.compile(emailPattern);
        Matcher matcher=pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_register);

        ImageButton cancelButton= (ImageButton) findViewById(R.id.user_register_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes back through onBackPressed, which does not pass through onKeyDown,
                // so no result code is set on this path; the slide-right animation replaces the
                // default exit transition.
                hideSoftInput();
                onBackPressed();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }
        });

        Button loginButton= (Button) findViewById(R.id.user_register_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen on top of this one without finishing it, so back returns
                // here.
                Intent intent = new Intent(UserRegisterActivity.this,UserLoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });

        Button registerButton= (Button) findViewById(R.id.user_register_action);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                // Goes ahead if either the general network check or the Wi-Fi check passes;
                // otherwise only a literal English toast is shown.
                if (WeitianApp.getInstance().checkNetState()==true||WeitianApp.getInstance().checkWifiState()==true){
                    final EditText emailEditText= (EditText) findViewById(R.id.user_register_email_edittext);
                    final EditText passwordEditText= (EditText) findViewById(R.id.user_register_password_edittext);
                    final String email=emailEditText.getText().toString();
                    final String password=passwordEditText.getText().toString();
                    //身份验证
                	
                    if(email.equals("")){
                        ShowToast.show(UserRegisterActivity.this, getResources().getString(R.string.email_null));
               		 	return;
                    }    
                    // Checks stop at the first failure, so an empty email gets the empty-email
                    // message rather than the format message, even though the pattern would also
                    // reject it.
                    if(!isEmail(email)){
                    	ShowToast.show(UserRegisterActivity.this, getResources().getString(R.string.not_email));
                        return;
                    }
                    // The password must be 4 to 16 characters long; the length-below-4 test
                    // already covers the empty case, and a 3-character and a 17-character password
                    // get the same message.
                    if(password.equals("")||password.length()>16||password.length()<4){
                        ShowToast.show(UserRegisterActivity.this, getResources().getString(R.string.pwd_null));
                        return;
                    } 

                    // The dialog is created non-cancelable and then made cancelable so back can
                    // dismiss it; no cancel listener is set, so cancelling only hides it and the
                    // register request goes on.
                    registerDialog = ProgressDialog.show(UserRegisterActivity.this,
                            getResources().getString(R.string.register), "", true, false);
                    registerDialog.setCancelable(true);
                    //Register
                    WeitianClient.getInstance().register(email, password, new WeitianClient.ResultHandler() {
                        @Override
                        public void requestFinish(JSONObject response) {
                            // Registration succeeded, so the same email and password are sent
                            // straight to login and the user never sees the login screen.
                            registerDialog.dismiss();
                            WeitianClient.getInstance().login(email, password, new WeitianClient.ResultHandler() {
                                @Override
                                public void requestFinish(JSONObject response) {
                                    // Missing fields fall back to uid 0 and an empty token; the
                                    // share links array stays null if absent and is replaced by an
                                    // empty array when the intent is built.
                                    final int uid=response.optInt("user_id", 0);
                                    final String auth_token=response.optString("auth_token", "");
                                    final JSONArray shareLinkJSONArray=response.optJSONArray("share_links");
                                    //Trigger login callback
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Building the handler and the navigation it triggers
                                            // inside runOnUiThread keeps that work on the main
                                            // thread, whatever thread delivers the login response.
                                            LoginResultHandler loginResultHandler=new LoginResultHandler(UserRegisterActivity.this,
                                                    UserRegisterActivity.this.getSharedPreferences("application_appstate",Context.MODE_APPEND));
                                            loginResultHandler.setLoginResultListener(new LoginResultHandler.LoginResultListener() {
                                                @Override
                                                public void loginFinish() {
                                                    Log.i("jie","login finish");
                                                    // CLEAR_TOP removes any screens above an existing
                                                    // notes list, and the finish() below also closes
                                                    // this screen.
                                                    Intent intent=new Intent(UserRegisterActivity.this,LibraryItemNotesListActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);//clear stack
                                                    Bundle bundle=new Bundle();
                                                    // If the login response has no "share_links" array,
                                                    // an empty array is passed to the list screen.
                                                    bundle.putString("com.prilaro.MainActivity.BUNDLE_KEY_LOGIN_SHARE_LINKS_JSON_ARRAY_STRING",
                                                            shareLinkJSONArray != null ? shareLinkJSONArray.toString() : new JSONArray().toString());
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                                    finish();
                                                }
                                                @Override
                                                public void loginCancel() {
                                                    Log.i("jie","login cancelled");
                                                }
                                            });
                                            // Passing the login result here is what drives the
                                            // listener set above; the handler then reports
                                            // loginFinish or loginCancel.
                                            loginResultHandler.loginAuthSuccess(email, uid, auth_token);
                                        }
                                    });
                                }
                                @Override
                                public void requestFail(String result_msg) {
                                    // A failed login after a successful registration is still
                                    // shown with the register-failed prefix.
                                    ShowToast.show(UserRegisterActivity.this, getResources().getString(R.string.register_failed) + ":" + result_msg);
                                }
                            });
                        }
                        @Override
                        public void requestFail(String result_msg) {
                            registerDialog.dismiss();
                            // When the server text contains the exists marker and the locale is
                            // Chinese, a fixed localized phrase replaces the server message; every
                            // other failure shows the server text as it came.
                            if(result_msg.contains("User already exists")&&WeitianApp.getInstance().isLocaleCN()==true){
                                ShowToast.show(UserRegisterActivity.this, getResources().getString(R.string.register_failed) + ":" + "用户已经存在");
                            }else{
                                ShowToast.show(UserRegisterActivity.this, getResources().getString(R.string.register_failed) + ":" + result_msg);
                            }
                        }
                    });
                }else{ShowToast.show(UserRegisterActivity.this,"no network connection");}
                
            }
        });
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Only the down press of the back key is handled here. It sets result code 1 for a caller
	  // that started this screen for a result, finishes with the slide-right animation, and
	  // returns true so the default back handling does not also run.
	  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		setResult(1);
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		return true;
	    }
	    else {
		return super.onKeyDown(keyCode, event);
	    }
    }
    
}
