/*
 * Exercises registration, login, logout and the local-data wipe through the real screens. Accounts
 * come from the test backend, made either through the register screen or directly with
 * WeitianClient. Login state is read from the application_appstate shared preferences with a
 * default of 0 for current_user_id, which the tests expect after a logout or a failed login. Note
 * counts come from Database. Within each test the order matters: every screen is started from the
 * intent the previous one queued, and dialogs are reset before waiting for a new wipe warning.
 */
package com.prilaro.note.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	private static SharedPreferences appState() {
		// The preferences the app writes on login: current_user_id, current_user_auth_token and
		// current_user_email.
		return context().getSharedPreferences("application_appstate", Context.MODE_PRIVATE);
	}

	/** Opens the login screen from the home screen's sidebar account row. */
	private static UserLoginActivity openLogin(Activity home) throws Exception {
		// The sidebar account row must start the login screen as the next activity, because that
		// queued intent is started here.
		home.findViewById(R.id.main_page_bottom_view_account_info).performClick();
		return start(shadowOf(home).getNextStartedActivity());
	}

	/** Types the e-mail and password into the login screen and taps "log in". */
	private static void tapLogIn(UserLoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.user_login_email_edittext)).setText(email);
		((EditText) login.findViewById(R.id.user_login_password_edittext)).setText(password);
		// Only starts the login; the server reply arrives later, so callers wait with waitUntil.
		login.findViewById(R.id.user_login_action).performClick();
	}

	/** An account made on the server, as another phone would make it. */
	private static void registerElsewhere(String email, String password) throws Exception {
		// Either callback stores a value, "ok" on success or the error message on failure, and the
		// test thread polls for it.
		AtomicReference<String> done = new AtomicReference<String>();
		WeitianClient.getInstance().register(email, password, new WeitianClient.ResultHandler() {
			@Override
			public void requestFinish(JSONObject jsonObject) {
				done.set("ok");
			}

			@Override
			public void requestFail(String errorMsg) {
				done.set(errorMsg);
			}
		});
		waitUntil(() -> done.get() != null);
		// Any failure message makes this fail and shows the server's text.
		assertEquals("ok", done.get());
	}

	/** The latest alert dialog when it is the warning that local data will be wiped, else null. */
	private static AlertDialog wipeDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Matches the dialog by its title against login_warning. String.valueOf turns a missing
		// title into "null", so an untitled dialog returns null here.
		return dialog != null && context().getString(R.string.login_warning).equals(String.valueOf(shadowOf(dialog).getTitle()))
				? dialog : null;
	}

	private static void addTextNote(String title) {
		NoteData note = NoteData.createNoteData();
		note.setTitle(title);
		note.setLabel(title);
		note.setBiaoqian("none");
		note.setState(1);
		// Stores a type 4 note with four empty lists, so getAllNoteCount rises by one.
		Database.getInstance().addLibraryItemNote(note, null, 4, new ArrayList<>(), new ArrayList<>(),
				new ArrayList<>(), new ArrayList<>());
	}

	@Test
	public void registerLogsInAndShowsTheUser() throws Exception {
		Activity home = startApp();
		UserLoginActivity login = openLogin(home);
		// The register screen is reached from the login screen and is started from the intent that
		// login queued.
		login.findViewById(R.id.user_login_register).performClick();
		UserRegisterActivity register = start(shadowOf(login).getNextStartedActivity());

		((EditText) register.findViewById(R.id.user_register_email_edittext)).setText("ann@example.com");
		((EditText) register.findViewById(R.id.user_register_password_edittext)).setText("secret1");
		register.findViewById(R.id.user_register_action).performClick();
		// Registration finishes the screen only after the server replies.
		waitUntil(() -> register.isFinishing());

		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(LibraryItemNotesListActivity.class.getName(), next.getComponent().getClassName());
		// After registering, the user is logged in: an id above 0, a non-empty token and one
		// stored login user.
		assertTrue(appState().getInt("current_user_id", 0) > 0);
		assertTrue(appState().getString("current_user_auth_token", "").length() > 0);
		assertEquals(1, Database.getInstance().getLoginUserList().size());
		Activity newHome = start(next);
		// The new home screen shows the e-mail as the account name.
		assertEquals("ann@example.com",
				((TextView) newHome.findViewById(R.id.main_page_bottom_view_account_info_name)).getText().toString());
	}

	@Test
	public void anotherUserLogsInOnlyAfterConfirmingTheWipe() throws Exception {
		// Both accounts exist on the server before the app starts, so the login screen needs no
		// registration.
		registerElsewhere("ann@example.com", "secret1");
		registerElsewhere("bob@example.com", "secret2");
		Activity home = startApp();
		UserLoginActivity login = openLogin(home);
		tapLogIn(login, "ann@example.com", "secret1");
		waitUntil(() -> login.isFinishing());
		int annId = appState().getInt("current_user_id", 0);
		assertTrue(annId > 0);
		// Ann's local note is what the wipe dialog later keeps or removes.
		addTextNote("ann-note");

		// logged out in the settings, then Bob logs in; declined: Ann's notes stay
		Activity annHome = start(shadowOf(login).getNextStartedActivity());
		// Logout goes through the settings screen and its confirmation dialog. Idling the looper
		// lets the logout take effect before current_user_id is checked for 0.
		annHome.findViewById(R.id.main_page_bottom_view_setting_button_background).performClick();
		SettingActivity settings = start(shadowOf(annHome).getNextStartedActivity());
		settings.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, appState().getInt("current_user_id", 0));
		// Clears the recorded dialogs so the logout dialog is not mistaken for the wipe warning.
		ShadowAlertDialog.reset();
		UserLoginActivity again = openLogin(start(shadowOf(settings).getNextStartedActivity()));
		tapLogIn(again, "bob@example.com", "secret2");
		waitUntil(() -> wipeDialog() != null);
		// Item 1 declines the wipe: the login screen stays open, nobody is logged in and Ann's
		// single note remains.
		shadowOf(wipeDialog()).clickOnItem(1);
		assertFalse(again.isFinishing());
		assertEquals(0, appState().getInt("current_user_id", 0));
		assertEquals(1, Database.getInstance().getAllNoteCount());

		// confirmed: Ann's notes are gone and Bob is the user
		ShadowAlertDialog.reset();
		again.findViewById(R.id.user_login_action).performClick();
		waitUntil(() -> wipeDialog() != null);
		// Item 0 confirms: the login finishes, all local notes are deleted and Bob's e-mail and a
		// different id are stored.
		shadowOf(wipeDialog()).clickOnItem(0);
		assertTrue(again.isFinishing());
		assertEquals(0, Database.getInstance().getAllNoteCount());
		assertEquals("bob@example.com", appState().getString("current_user_email", ""));
		assertTrue(appState().getInt("current_user_id", 0) != annId);
	}

	@Test
	public void mistakesAtLoginAndRegisterAreToldAndNothingIsSent() throws Exception {
		Activity home = startApp();
		UserLoginActivity login = openLogin(home);
		// An empty e-mail is rejected before any request. The email_null toast appears and no
		// dialog is shown.
		tapLogIn(login, "", "secret1");
		shadowOf(login.getMainLooper()).idle();
		assertEquals(context().getString(R.string.email_null), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());

		login.findViewById(R.id.user_login_register).performClick();
		UserRegisterActivity register = start(shadowOf(login).getNextStartedActivity());
		((EditText) register.findViewById(R.id.user_register_email_edittext)).setText("ann@example.com");
		((EditText) register.findViewById(R.id.user_register_password_edittext)).setText("abc");
		register.findViewById(R.id.user_register_action).performClick();
		shadowOf(register.getMainLooper()).idle();
		assertEquals(context().getString(R.string.pwd_null), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestDialog());

		// no account was made: logging in with it fails
		tapLogIn(login, "ann@example.com", "abc");
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith(context().getString(R.string.login_failed)));
		assertEquals(0, appState().getInt("current_user_id", 0));
	}
}
