/*
 * Checks the settings screen reached from the home screen's side menu. Each page row is tapped and
 * the browser it starts is launched so the address its WebView last loaded can be compared. Mail
 * rows open a chooser whose wrapped intent is inspected. Logout, first-run tips, terms, about,
 * profile and guide are driven by clicks. Each next screen is started from the intent the previous
 * activity recorded in its Robolectric shadow. Login state is read straight from the app's
 * preference store.
 */
package com.prilaro.note.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.HTTP.Weitian.SyncData;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.Utilities.DiskLogger;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.browser.BrowserActivity;
import com.prilaro.note.browser.BrowserTopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen as reached from the home screen's side menu: its pages, mails, first-run
 * tips and logout, and the about, profile and guide screens it opens.
 */
public class SettingsTest extends AppTestBase {

	/**
	 * Registered by logIn; the first, refused logout must leave it as the stored user email.
	 */
	private static final String EMAIL = "anna@example.com";

	@Test
	public void pageButtonsOpenTheBrowserOnTheirAddresses() throws Exception {
		Activity home = logIn();
		Activity settings = openSettings(home);
		String token = prefs().getString("current_user_auth_token", "");
		// An empty token would still let the token URLs below match, so the test first proves one
		// was stored.
		assertFalse(token.isEmpty());

		assertEquals("http://m.help.appvendor.example/help/how-to-use.html", openPage(settings, R.id.instruction));
		assertEquals("http://m.help.appvendor.example/?lan=3", openPage(settings, R.id.documentation));
		// The page that carries the token goes over https, while the token-free pages stay on
		// http.
		assertEquals("https://m.help.appvendor.example/case/good-deal.html?token=" + token + "&lan=3",
				openPage(settings, R.id.experience));
		assertEquals("http://m.help.appvendor.example/case/how-to-use.html", openPage(settings, R.id.other_use_app));
		assertEquals("http://c2.appvendor.example/index.php/wap_manage/company/login", openPage(settings, R.id.login));
		// the side menu's pages that carry the token go over https as well
		assertEquals("https://s.notesapp.example/feeds/?token=" + token + "&lan=3",
				openPage(home, R.id.main_page_bottom_view_order_button_background));
		assertEquals("https://m.help.notesapp.example/case/good-deal.html?token=" + token + "&lan=3",
				openPage(home, R.id.catelog_button));
	}

	@Test
	public void feedbackAndInviteOpenTheMailAppWithTheirText() throws Exception {
		// No login is needed for the mail rows.
		Activity settings = openSettings(startApp());
		// Writes a line so the log is not empty and the mail body has something to compare.
		DiskLogger.getInstance().log("shake matched");
		// Read after the write, since the feedback mail must carry the whole log as its body.
		String log = DiskLogger.getInstance().getLogContent();

		settings.findViewById(R.id.feedback).performClick();
		Intent feedback = chosenMail(settings);
		assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
		// Decoding the mailto URI compares plain text instead of its percent-encoded form.
		assertEquals("mailto:feedback@appvendor.example?subject=shake log from Android&body=" + log,
				Uri.decode(feedback.getData().toString()));

		settings.findViewById(R.id.invitation_friend).performClick();
		Intent invite = chosenMail(settings);
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		// The invite has an empty recipient list, so the user picks who gets it.
		assertEquals(0, invite.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertEquals(settings.getString(R.string.invitation_title), invite.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(settings.getString(R.string.invitation_content), invite.getStringExtra(Intent.EXTRA_TEXT));

		settings.findViewById(R.id.btn_feedback).performClick();
		Intent logMail = chosenMail(settings);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, logMail.getAction());
		assertEquals("feedback@appvendor.example", logMail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<Uri> attachments = logMail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The log mail carries the log file itself as its first attachment.
		assertEquals(Uri.fromFile(new File(DiskLogger.getInstance().getLogFilePath())), attachments.get(0));
	}

	@Test
	public void introShowsTheFirstRunTipsAgain() throws Exception {
		WeitianApp app = WeitianApp.getInstance();
		app.setFirstNoteDetail(false);
		app.setFirstNoteList(false);
		app.setFirstSlideMenu(false);
		// All four first-run flags are cleared so the intro row has to set each of them again.
		app.setFirstVoice(false);
		Activity settings = openSettings(startApp());

		settings.findViewById(R.id.intro).performClick();

		// The intro row sets all four flags back to true and closes settings.
		assertTrue(app.isFirstNoteDetail() && app.isFirstNoteList() && app.isFirstSlideMenu() && app.isFirstVoice());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void logoutWaitsForTheSyncThenClearsTheLogin() throws Exception {
		Activity settings = openSettings(logIn());
		// The dialog already shown, possibly null; assertSame later proves logout during a sync
		// opens no new one.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A sync object in the syncing state is put on the app so logout finds a sync running.
		SyncData sync = new SyncData(settings, new Handler(Looper.getMainLooper()));
		sync.notify(SyncData.NOTIFICATION_SYNCING, R.string.starting_sync);
		WeitianApp.getInstance().setSyncData(sync);

		settings.findViewById(R.id.logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.syncing_please_wait), ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		// The refused logout keeps the login.
		assertEquals(EMAIL, prefs().getString("current_user_email", ""));

		// Once the sync reports it is done, the same row asks for confirmation.
		sync.notify(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE, R.string.sync_complete);
		settings.findViewById(R.id.logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// getInt defaults to 0, so a removed or a zeroed user id both pass.
		assertEquals(0, prefs().getInt("current_user_id", 0));
		assertFalse(prefs().contains("current_user_email"));
		assertFalse(prefs().contains("current_user_auth_token"));
		Intent home = shadowOf(settings).getNextStartedActivity();
		// Logout returns to the notes list and closes settings.
		assertEquals(LibraryItemNotesListActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void logoutWithNobodyLoggedInAsksToLogInAndClearsNothing() throws Exception {
		Activity settings = openSettings(startApp());
		// A copy of every stored preference, compared by equality after the click.
		HashMap<String, ?> before = new HashMap<String, Object>(prefs().getAll());

		settings.findViewById(R.id.logout).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(settings.getString(R.string.please_log_in), ShadowToast.getTextOfLatestToast());
		// With nobody logged in, no confirmation dialog is shown at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(before, prefs().getAll());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void termsLoadFromTheAssetAndAboutGoesBack() throws Exception {
		Activity settings = openSettings(startApp());

		// The terms come from the app's asset rather than a web address.
		assertEquals("file:///android_asset/tiaokuan.htm", openPage(settings, R.id.usage));
		// Reading the asset confirms it is the terms page.
		String terms = IOUtils.toString(settings.getAssets().open("tiaokuan.htm"), "UTF-8");
		assertTrue(terms.contains("<title>Terms of Use</title>"));

		settings.findViewById(R.id.about).performClick();
		Activity about = start(shadowOf(settings).getNextStartedActivity());
		TextView title = (TextView) about.findViewById(R.id.library_item_detail_title_textview);
		assertEquals(about.getString(R.string.about_us), title.getText().toString());
		((BrowserTopBar) about.findViewById(R.id.about_topbar)).getLeftButton().performClick();
		// The top bar's left button acts as back and closes the about screen.
		assertTrue(about.isFinishing());
	}

	@Test
	public void profileIsSavedOnTheLoginUserAndShownAgain() throws Exception {
		Activity settings = openSettings(logIn());
		// Values in the same order as PROFILE_FIELDS.
		String[] values = { "Anna Berg", "anna@berg.example", "+46 8 123 45", "Buyer", "Berg AB" };

		Activity myInfo = openProfile(settings);
		// The post row opens the company screen.
		myInfo.findViewById(R.id.my_info_post).performClick();
		Activity company = start(shadowOf(myInfo).getNextStartedActivity());
		((EditText) company.findViewById(R.id.company_name_edittext)).setText("Berg Office Chairs");
		((EditText) company.findViewById(R.id.company_business_edittext)).setText("Office chairs");
		company.findViewById(R.id.done).performClick();
		// Saving the company goes to the notes list, not back to the profile.
		assertEquals(LibraryItemNotesListActivity.class.getName(),
				shadowOf(company).getNextStartedActivity().getComponent().getClassName());

		// The profile is reopened after the company save.
		myInfo = openProfile(settings);
		for (int i = 0; i < values.length; i++) {
			profileField(myInfo, i).setText(values[i]);
		}
		myInfo.findViewById(R.id.done).performClick();
		// Done returns RESULT_OK and closes the profile.
		assertEquals(Activity.RESULT_OK, shadowOf(myInfo).getResultCode());
		assertTrue(myInfo.isFinishing());

		// A third open must show the saved values and the company name on the post row.
		Activity reopened = openProfile(settings);
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], profileField(reopened, i).getText().toString());
		}
		assertEquals("Berg Office Chairs", ((TextView) reopened.findViewById(R.id.my_info_post)).getText().toString());
	}

	@Test
	public void guidePagesThroughAndFinishes() throws Exception {
		Activity settings = openSettings(startApp());
		settings.findViewById(R.id.help).performClick();
		Activity guide = start(shadowOf(settings).getNextStartedActivity());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		int pages = pager.getAdapter().getCount();
		// More than one page means the loop checks the finish button both hidden and shown.
		assertTrue(pages > 1);

		for (int page = 0; page < pages; page++) {
			// false skips the smooth scroll; idling the looper then lays out the page.
			pager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			View finish = currentPage(pager).findViewById(R.id.guide_finish);
			// The finish button is visible only on the last page.
			assertEquals(page == pages - 1, finish.getVisibility() == View.VISIBLE);
		}
		currentPage(pager).findViewById(R.id.guide_finish).performClick();
		assertTrue(guide.isFinishing());
	}

	/** The page view the pager shows at its current item. */
	private static View currentPage(ViewPager pager) {
		// The shown page is the child whose left edge equals the scroll offset; with pages 480
		// wide, item 2 sits at 960 and the pager is scrolled to 960.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		throw new AssertionError("no page shown");
	}

	/**
	 * The order matches the values the profile test types in.
	 */
	private static final int[] PROFILE_FIELDS = { R.id.my_info_name, R.id.my_info_email_edittext,
			R.id.my_info_phone_edittext, R.id.my_info_occupation_edittext, R.id.my_info_company_edittext };

	private static EditText profileField(Activity myInfo, int index) {
		return (EditText) myInfo.findViewById(PROFILE_FIELDS[index]);
	}

	private static Activity openProfile(Activity settings) throws Exception {
		settings.findViewById(R.id.edit_user_info).performClick();
		return start(shadowOf(settings).getNextStartedActivity());
	}

	private static SharedPreferences prefs() {
		// The preference store where the app keeps the login.
		return context().getSharedPreferences("application_appstate", Context.MODE_PRIVATE);
	}

	/** Opens the settings screen with the side menu's setting button. */
	private static Activity openSettings(Activity home) throws Exception {
		home.findViewById(R.id.main_page_bottom_view_setting_button_background).performClick();
		return start(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Registers and logs in through the settings' profile row (which asks a logged-out user to log
	 * in) and returns the home screen the app opens after the login.
	 */
	private static Activity logIn() throws Exception {
		Activity settings = openSettings(startApp());
		// For a logged-out user the profile row opens the login screen.
		settings.findViewById(R.id.edit_user_info).performClick();
		Activity login = start(shadowOf(settings).getNextStartedActivity());
		// The register button on the login screen starts the register screen.
		login.findViewById(R.id.user_login_register).performClick();
		final Activity register = start(shadowOf(login).getNextStartedActivity());
		((EditText) register.findViewById(R.id.user_register_email_edittext)).setText(EMAIL);
		((EditText) register.findViewById(R.id.user_register_password_edittext)).setText("secret");
		register.findViewById(R.id.user_register_action).performClick();
		// The register screen finishes only after the server answers, so the test polls for it.
		waitUntil(() -> register.isFinishing());
		// The screen it starts on finishing is the home screen.
		return start(shadowOf(register).getNextStartedActivity());
	}

	/** Taps a page row and returns the address the browser it opens loads. */
	private static String openPage(Activity settings, int row) throws Exception {
		settings.findViewById(row).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// Fails at once if the row opened something other than the browser.
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		Activity browser = start(intent);
		// Reads the last address the WebView's shadow recorded.
		return shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl();
	}

	/** The mail the chooser the settings screen opened offers to send. */
	private static Intent chosenMail(Activity settings) {
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// Each mail row wraps its mail in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
