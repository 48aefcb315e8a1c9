/*
 * Drives the notice list screen end to end against the test backend. Each test logs in through the
 * login screen, seeds notices for the account, then taps, pulls and scrolls the list, polling with
 * waitUntil until the list or the server shows the expected state. The helpers read rows past the
 * list's header and footer views, fetch the server's copy of the notices with the auth token the
 * app stored, and send synthetic touch events to the list. The second test cuts the network
 * through the connectivity shadow and checks that mark-all and refresh both end and leave the
 * screen usable.
 */
package com.prilaro.note.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.R;
import com.prilaro.note.browser.BrowserActivity;
import com.prilaro.note.db.NoticeData;
import com.prilaro.note.views.PullToRefreshListView;


import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Notices from the side menu's message button (job 27).
 */
public class NoticeTest extends AppTestBase {

	/**
	 * The account that is registered, logged in and given every seeded notice; a notice added for
	 * another address would not reach this list.
	 */
	private static final String EMAIL = "visitor@example.com";
	private static final String PASSWORD = "secret";
	private static final String LINK = "http://fair.example/plan";

	@Test
	public void notices() throws Exception {
		Activity home = logIn();
		// Eleven type-1 notices plus the linked one make twelve, two more than the first load
		// shows, so scrolling to the end has more to fetch.
		for (int i = 1; i <= 11; i++) {
			backend().addNotice(EMAIL, 1, "Fair office", "", "Notice " + i, "Message " + i, "");
		}
		// Added last, so it is the newest and sits at row 0 after the first load; its id is kept
		// to check that tapping another row leaves it unread.
		int linkId = backend().addNotice(EMAIL, 2, "Fair office", "", "Floor plan", "See the plan", LINK);

		// the list loads the newest ten from the server
		home.findViewById(R.id.main_page_bottom_view_message_button_background).performClick();
		// focused, as on a phone, so that taps on rows click
		NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().visible().windowFocusChanged(true).get();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.lv_pull_to_refresh);
		// Twelve notices are on the server but only ten arrive in the first page.
		waitUntil(() -> rows(list) == 10);
		assertEquals("Floor plan", row(list, 0).getTitle());

		// pulling down refreshes it
		int lateId = backend().addNotice(EMAIL, 1, "Fair office", "", "Late notice", "Hall 3 opens late", "");
		// The server now holds thirteen; after the refresh the list still shows ten, with the late
		// notice on top.
		pull(list);
		waitUntil(() -> "Late notice".equals(row(list, 0).getTitle()));
		assertEquals(10, rows(list));

		// scrolling to the end loads the rest; a tap on the loading footer meanwhile does nothing
		synchronized (backend()) {
			list.setSelection(list.getCount() - 1);
			// One footer view means the load-more footer has been added.
			waitUntil(() -> list.getFooterViewsCount() == 1);
			// the footer came during a layout; the next one takes it in, as any change on the screen does
			list.requestLayout();
			// getCount includes header and footer views, so waiting for 12 waits until the footer
			// is counted along with the ten rows.
			waitUntil(() -> list.getCount() == 12);
			list.scrollListBy(list.getHeight());
			// Position 11 is the last one, the footer, so it is now on screen.
			waitUntil(() -> list.getLastVisiblePosition() == 11);
			// With the last position visible, the last child view is the footer.
			View footer = list.getChildAt(list.getChildCount() - 1);
			// Down and up at the footer's vertical middle form a tap on it.
			touch(list, MotionEvent.ACTION_DOWN, footer.getTop() + footer.getHeight() / 2);
			touch(list, MotionEvent.ACTION_UP, footer.getTop() + footer.getHeight() / 2);
			// Runs main-looper tasks for up to a second so any click from the tap is handled while
			// this block still runs.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// Ten rows plus the three older notices the server still had make thirteen; the oldest,
		// Notice 1, ends up last.
		waitUntil(() -> rows(list) == 13);
		assertEquals("Notice 1", row(list, 12).getTitle());

		// a tap marks one read; a type-2 notice opens its link in the browser
		list.performItemClick(null, 1, 0);
		waitUntil(() -> row(list, 0).getStatus() == 1);
		assertEquals(1, serverStatus(lateId));
		// Only the tapped notice changes; the floor plan stays unread on the server.
		assertEquals(0, serverStatus(linkId));
		// Position 2 is row 1, the type-2 floor-plan notice.
		list.performItemClick(null, 2, 0);
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(LINK, browser.getStringExtra(BrowserActivity.BUNDLE_KEY_URL));

		// the button marks them all read
		screen.findViewById(R.id.done).performClick();
		// Confirms the mark-all dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-looper tasks queued by the confirmation.
		shadowOf(Looper.getMainLooper()).idle();
		// Waits on the oldest row, then checks every notice the server holds, not only the ones on
		// screen.
		waitUntil(() -> row(list, 12).getStatus() == 1);
		JSONArray onServer = serverNotices();
		for (int i = 0; i < onServer.length(); i++) {
			assertEquals(1, onServer.getJSONObject(i).getInt("status"));
		}
	}

	@Test
	public void offlineLoadAndMarkingEndSoTheNextOnesRun() throws Exception {
		Activity home = logIn();
		backend().addNotice(EMAIL, 1, "Fair office", "", "Notice", "Message", "");
		home.findViewById(R.id.main_page_bottom_view_message_button_background).performClick();
		// Only one notice is seeded, so one row is enough to know the first load has finished.
		NoticeActivity screen = start(shadowOf(home).getNextStartedActivity());
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.lv_pull_to_refresh);
		waitUntil(() -> rows(list) == 1);
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored for the second pull.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Both the active network and the Wi-Fi entry are cleared so either kind of check finds no
		// connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

		// marking all read offline closes its progress dialog again
		screen.findViewById(R.id.done).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no network connection", ShadowToast.getTextOfLatestToast());
		// The latest dialog is the progress dialog the confirmation opened; it must be closed even
		// though the request never went out.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a pull offline ends, so the next one, back online, refreshes
		pull(list);
		// Lets the offline pull run to its end before the network returns.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		backend().addNotice(EMAIL, 1, "Fair office", "", "Late notice", "Hall 3 opens late", "");
		// This pull only shows the new notice if the offline one finished; a pull still marked as
		// running would not refresh.
		pull(list);
		waitUntil(() -> rows(list) == 2);
	}

	/** Registers the account, logs in on the app's login screen and returns the home screen it opens. */
	private static Activity logIn() throws Exception {
		Activity home = startApp();
		// Registers the account directly with the client before the login screen is used.
		request(h -> WeitianClient.getInstance().register(EMAIL, PASSWORD, h));
		UserLoginActivity login = start(new Intent(home, UserLoginActivity.class));
		((EditText) login.findViewById(R.id.user_login_email_edittext)).setText(EMAIL);
		((EditText) login.findViewById(R.id.user_login_password_edittext)).setText(PASSWORD);
		login.findViewById(R.id.user_login_action).performClick();
		// The login screen starts the next activity only after the server answers, so the test
		// polls for it.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return start(shadowOf(login).getNextStartedActivity());
	}

	/** The account's notices as the server holds them. */
	private static JSONArray serverNotices() throws Exception {
		// The token the app saved at login; the empty default would make the request fail rather
		// than throw here.
		String token = context().getSharedPreferences("application_appstate", Context.MODE_PRIVATE)
				.getString("current_user_auth_token", "");
		// Returns the "info" array of the server's answer.
		return request(h -> WeitianClient.getInstance().reciveNotice("nABW0HHf", token, 0, 1, 50, h)).getJSONArray("info");
	}

	/**
	 * Searches the server's list by id and throws an AssertionError if the notice is absent.
	 */
	private static int serverStatus(int id) throws Exception {
		JSONArray notices = serverNotices();
		for (int i = 0; i < notices.length(); i++) {
			if (notices.getJSONObject(i).getInt("id") == id) {
				return notices.getJSONObject(i).getInt("status");
			}
		}
		throw new AssertionError("no notice " + id);
	}

	private static int rows(PullToRefreshListView list) {
		// Counts notices only; for example, ten notices with one header and one footer give an
		// adapter count of 12 and a result of 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static NoticeData row(PullToRefreshListView list, int index) {
		// Shifts by the header count so index 0 is the first notice, not the pull-to-refresh
		// header.
		return (NoticeData) list.getItemAtPosition(list.getHeaderViewsCount() + index);
	}

	private static void pull(PullToRefreshListView list) {
		// A press near the top followed by a long drag down to y 2000 and a release there.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 2000);
		touch(list, MotionEvent.ACTION_UP, 2000);
	}

	private static void touch(PullToRefreshListView list, int action, int y) {
		// Down and event times come from the uptime clock that touch events use; x is fixed at 10
		// and no meta keys are set.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		list.dispatchTouchEvent(event);
		// The event is returned to its pool once dispatched.
		event.recycle();
	}
}
