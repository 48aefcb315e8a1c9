/*
 * Finishes a login once authentication has succeeded. It checks whether the account differs from
 * the one last used on this device, and if so asks on the UI thread whether to wipe local data
 * before going on. initLogin then stores the user id, email and token in the given preferences,
 * records the user in the database and reports to the optional listener. A caller builds the
 * handler with an Activity and preferences, sets a listener, then calls loginAuthSuccess and waits
 * for loginFinish or loginCancel.
 */
package com.prilaro.note.Utilities;

import android.app.Activity;
import android.content.SharedPreferences;

import com.prilaro.note.R;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LoginUserData;

import java.util.ArrayList;
import java.util.List;

public class LoginResultHandler {
	public interface LoginResultListener{
		public void loginFinish();
		public void loginCancel();
	}
	/**
	 * Optional; when it is null, finish and cancel are dropped silently.
	 */
	private LoginResultListener loginResultListener;
	private Activity fromActivity;
	private SharedPreferences sharedPreferences;
	public LoginResultHandler(Activity fromActivity, SharedPreferences sharedPreferences){
		this.fromActivity = fromActivity;this.sharedPreferences = sharedPreferences;
	}
	
	public void loginAuthSuccess(final String email, final int userId, final String authToken){
		final boolean isLastLoginUser = WeitianApp.getInstance().isLastLoginUserEmail(email);
		boolean hasLastLoginUser = WeitianApp.getInstance().hasLastLoginUser();
		
		// With a previous user on record the check runs on the UI thread because it may show a
		// dialog, so initLogin also runs there; without a previous user it runs on the caller's
		// thread.
		if(hasLastLoginUser){
			final ArrayList<String> titles = new ArrayList<String>();
			titles.add(fromActivity.getResources().getString(R.string.yes));
			titles.add(fromActivity.getResources().getString(R.string.cancel));
			final String loginWarningText = fromActivity.getResources().getString(R.string.login_warning);
			fromActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(isLastLoginUser == false){
						SimpleDialogManager.showListDialog(fromActivity, loginWarningText, titles, new SimpleDialogManager.SimpleListDialogListener(){

							@Override
							public void dialogCancel() {
								loginCancel();
							}
							@Override
							public void dialogButtonClickOnPosition(int rowPosition) {
								// Position 0 is the yes row and 1 the cancel row, matching the
								// order the titles were added. Yes wipes the database, the cached
								// media and the app state before the new email is saved as the
								// last login user.
								if(rowPosition == 0){
									clearLocalCache();
									WeitianApp.getInstance().appState.clear(sharedPreferences);
									WeitianApp.getInstance().saveLoginUserEmail(email);
									initLogin(email, userId, authToken, isLastLoginUser);
								}else if(rowPosition == 1){
									loginCancel();
								}
							}
						});
					}else{
						initLogin(email, userId, authToken, isLastLoginUser);
					}
				}
			});
			
		}else{
			WeitianApp.getInstance().saveLoginUserEmail(email);
			initLogin(email, userId, authToken, isLastLoginUser);
		}

	}
	
	private void initLogin(String email, int userId, String authToken, boolean isLastLoginUser){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("current_user_id", userId);
		editor.putString("current_user_email", email);
		editor.putString("current_user_auth_token", authToken);
		// Sync version and time are reset to 0 only for a different account, so sync state left by
		// the previous user is not reused; the same user keeps them.
		if(isLastLoginUser == false){
			editor.putInt("sync_version", 0);
			editor.putLong("sync_time", 0);
		}
		editor.commit();
		
		// Reuses the first stored login record, or a fresh one when the list is empty, and writes
		// it only when its id is not this user's id.
		List<LoginUserData> loginUserList = Database.getInstance().getLoginUserList();
		LoginUserData loginUserData = new LoginUserData();
		if(loginUserList.size()>0){
			loginUserData = loginUserList.get(0);
		}
		if(loginUserData.getId()!=userId){
			loginUserData.setId(userId);
			loginUserData.setState(LoginUserData.STATE_NORMAL);
			Database.getInstance().addLoginUser(loginUserData);
		}
		loginFinish();
	}
	
	private void clearLocalCache(){
		Database.getInstance().clearDatabase();
		FileUtil.delAllFile(AppSettings.getInstance().getAudioResourceDir());
		FileUtil.delAllFile(AppSettings.getInstance().getGroupThumbnailDir());
		FileUtil.delAllFile(AppSettings.getInstance().getImageResourceDir());
		FileUtil.delAllFile(AppSettings.getInstance().getWideThumbnailDir());
		FileUtil.delAllFile(AppSettings.getInstance().getThumbnailDir());
	}

	
	private void loginFinish(){
		if(loginResultListener != null){
			loginResultListener.loginFinish();
		}
	}
	private void loginCancel(){
		if(loginResultListener != null){
			loginResultListener.loginCancel();
		}
	}

	
	public LoginResultListener getLoginResultListener() {
		return loginResultListener;
	}

	public void setLoginResultListener(LoginResultListener loginResultListener) {
		this.loginResultListener = loginResultListener;
	}
	
}
