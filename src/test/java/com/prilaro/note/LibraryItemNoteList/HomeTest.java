/*
 * Robolectric tests that drive the home note list from the app's launch. Each test seeds notes
 * straight into the Database singleton through addNote, starts the app, and then acts through view
 * clicks, synthetic touch drags, popup menus and dialogs. It checks title texts, row counts and
 * the next activity asked for. The helpers pickCategory, addMenu and sideMenu click their opener
 * first and then read the newest popup or view, so they need the home activity on screen. register
 * and selectFirstRow chain other helpers to reach the logged-in and send-mode states the last two
 * tests need.
 */
package com.prilaro.note.LibraryItemNoteList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.EditNote.NoteEditorActivity;
import com.prilaro.note.LibraryItemDetail.LibraryItemDetailActivity;
import com.prilaro.note.LibraryItemList.LibraryItemListActivity;
import com.prilaro.note.R;
import com.prilaro.note.ShareNotes.ShakeActivity;
import com.prilaro.note.activities.CaptureActivity;
import com.prilaro.note.activities.NormalVoiceRecordActivity;
import com.prilaro.note.activities.PreCreateNoteCameraActivity;
import com.prilaro.note.activities.UserLoginActivity;
import com.prilaro.note.activities.UserRegisterActivity;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.enums.NoteListType;
import com.prilaro.note.views.LibraryListContainerView;
import com.prilaro.note.views.SendNoteBottomBar;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's jobs, each from the app's start: the note list with its count and first-run
 * overlays, the category menu, search and tag groups, deleting by swipe, the library from the
 * side menu, the new-note, QR and shake buttons, and the log-in prompt.
 */
public class HomeTest extends AppTestBase {

	/**
	 * Starts at 1000 and grows by one on each addNote call, so within a test every seeded note
	 * gets a larger modify time than the one before; only the relative order of the values
	 * matters.
	 */
	private static long modifyTime = 1000;

	/** Saves a note through the app's database; later notes are newer and list first. */
	private static NoteData addNote(int type, Object item, String label, String memo, NoteData.TranferType transfer) {
		NoteData note = NoteData.createNoteData();
		note.setLabel(label);
		note.setMemo(memo);
		note.setState(1);
		note.setTransferType(transfer);
		note.setModifyTime(modifyTime++);
		// The four empty lists give the note no attachments and no related items; SharingTest's
		// addProductNote fills the first with resources and the last with related contacts through
		// the same call.
		Database.getInstance().addLibraryItemNote(note, item, type, new ArrayList<>(), new ArrayList<>(),
				new ArrayList<>(), new ArrayList<>());
		return note;
	}

	private static NoteData addNote(String label, String memo) {
		// Type 4 with no item is the type the "+" menu's new text note also gets, as
		// newNoteQrAndShakeButtonsOpenTheirScreens asserts, while other tests use 0 to 3 with a
		// product, company, contact or exhibition item.
		return addNote(4, null, label, memo, NoteData.TranferType.Normal);
	}

	private static ProductData product(String name) {
		ProductData product = ProductData.createProductData();
		product.setName(name);
		return product;
	}

	/** Starts the app and taps the first-run overlay away. */
	private static Activity startHome() throws Exception {
		Activity home = startApp();
		// Dismisses the overlay first so later clicks and drags reach the list and bars beneath
		// it.
		noteListOverlay(home).performClick();
		return home;
	}

	/** The first-run overlay over the note list: the list container's child beside the bars and the list. */
	private static View noteListOverlay(Activity home) {
		ViewGroup container = find(home.getWindow().getDecorView(), LibraryListContainerView.class);
		// Relies on the overlay being the only child that has no id and does not contain
		// slide_listview; when none fits the method returns null and the caller's next call on it
		// throws.
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child.getId() == View.NO_ID && child.findViewById(R.id.slide_listview) == null) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Depth-first, pre-order search that checks the view itself before its children and returns
	 * the first match, or null when the subtree holds none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean showsText(View view, String text) {
		// A hidden view hides its whole subtree, so a TextView under a GONE parent never counts
		// even if its own text matches exactly.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView noteList(Activity activity) {
		return (ListView) activity.findViewById(R.id.slide_listview);
	}

	private static void search(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.slide_listview_searchbar)).setText(text);
		// Idles the main looper so that work posted by the text change, such as list filtering,
		// has run before the caller counts rows.
		ShadowLooper.idleMainLooper();
	}

	/** Drags a finger across a list row by dx pixels (0 is a tap), through the activity's window. */
	private static void drag(Activity activity, int row, int dx) {
		ListView list = noteList(activity);
		// getChildAt takes an index among the laid-out children, so the adapter position is
		// shifted by the first visible one; a row that is off screen gives null and the next line
		// throws.
		View cell = list.getChildAt(row - list.getFirstVisiblePosition());
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		// The finger starts at the cell's centre; with dx of -200 the four moves land 50, 100, 150
		// and 200 pixels to the left, 20 ms apart, and the up event comes at 100 ms at the full
		// offset.
		float x = at[0] + cell.getWidth() / 2f;
		float y = at[1] + cell.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		// Dispatching to the decor view rather than the cell sends the events through every
		// parent, so a view that intercepts horizontal swipes sees them as it would a real finger.
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dx of 0 only down and up are sent, which the list handles as a tap on the row.
		if (dx != 0) {
			for (int step = 1; step <= 4; step++) {
				window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE,
						x + dx * step / 4f, y, 0));
			}
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Runs a second of virtual time so callbacks the gesture posts with a delay, such as a
		// click handler or a swipe animation, have finished before the caller checks.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Opens the title's category menu and picks a row. */
	private static void pickCategory(Activity home, int row) {
		((View) home.findViewById(R.id.note_list_top_view_title1).getParent()).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView categories = (ListView) menu.getContentView().findViewById(R.id.notebook_listview);
		// Passes the row's own view and position with id 0; rows as the tests use them are 0 all
		// notes, 1 received, 2 sent, 3 product, 4 contact and 5 company.
		categories.performItemClick(categories.getChildAt(row), row, 0);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the "+" menu under the top bar and returns its content. */
	private static View addMenu(Activity home) {
		home.findViewById(R.id.note_list_top_view_right_button).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The side menu (the view under the note list), opened with the top bar's left button. */
	private static View sideMenu(Activity home) {
		home.findViewById(R.id.note_list_top_view_left_button).performClick();
		// Idles for a second so the menu's opening has completed before its views are looked up.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return (View) home.findViewById(R.id.mengban).getParent();
	}

	private static String started(Activity activity) {
		// getNextStartedActivity consumes the recorded intent, so a second call returns the one
		// after it or null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void startShowsAllNotesWithCountAndTheFirstRunOverlaysOnce() throws Exception {
		addNote("a", "first");
		addNote("b", "second");
		Activity home = startApp();

		assertTrue(home instanceof LibraryItemNotesListActivity);
		assertEquals(context().getString(R.string.all_notes), text(home, R.id.note_list_top_view_title1));
		// The second title line holds the note count as text.
		assertEquals("2", text(home, R.id.note_list_top_view_title2));
		assertEquals(2, noteList(home).getCount());

		View overlay = noteListOverlay(home);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		View menuOverlay = sideMenu(home).findViewById(R.id.mengban);
		assertEquals(View.VISIBLE, menuOverlay.getVisibility());
		menuOverlay.performClick();
		assertEquals(View.GONE, menuOverlay.getVisibility());

		// A second start must show both overlays gone, so dismissing each is remembered beyond the
		// first activity.
		Activity again = startApp();
		assertEquals(View.GONE, noteListOverlay(again).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.mengban).getVisibility());
	}

	@Test
	public void categoryMenuSearchAndTagGroupsChangeTheList() throws Exception {
		addNote(0, product("Alpha pump"), "p", "", NoteData.TranferType.Normal);
		CompanyData company = CompanyData.createCompanyData();
		company.setName("Acme");
		addNote(1, company, "c", "", NoteData.TranferType.Normal);
		ContactData contact = ContactData.createContact();
		contact.setName("Carol");
		addNote(2, contact, "k", "", NoteData.TranferType.Normal);
		addNote(4, null, "r", "got it", NoteData.TranferType.Receive);
		addNote(4, null, "s", "gave it", NoteData.TranferType.Sent);
		// Both "g" notes share one label, so the list shows them as one row: seven notes, six
		// rows, while the title counts all seven.
		addNote("g", "group one");
		addNote("g", "group two");
		Activity home = startHome();
		assertEquals(6, noteList(home).getCount());
		assertEquals("7", text(home, R.id.note_list_top_view_title2));

		// Each picked category holds exactly one seeded note, so every pick must give one row and
		// a count of "1"; rows and titles are paired by index.
		int[] rows = { 1, 2, 3, 4, 5 };
		int[] titles = { R.string.note_received, R.string.sent, R.string.product_note, R.string.note_for_contact,
				R.string.company_note };
		for (int i = 0; i < rows.length; i++) {
			pickCategory(home, rows[i]);
			assertEquals(context().getString(titles[i]), text(home, R.id.note_list_top_view_title1));
			assertEquals(1, noteList(home).getCount());
			assertEquals("1", text(home, R.id.note_list_top_view_title2));
		}
		pickCategory(home, 0);
		assertEquals(6, noteList(home).getCount());

		// "ALPHA" matches the product name "Alpha pump", so the search ignores case; "group" then
		// matches both memos of the grouped notes, giving two rows.
		search(home, "ALPHA");
		assertEquals(1, noteList(home).getCount());
		search(home, "group");
		assertEquals(2, noteList(home).getCount());
		search(home, "");
		assertEquals(6, noteList(home).getCount());

		// the newest row is the group "g": a tap opens its own list
		drag(home, 0, 0);
		Intent tagList = shadowOf(home).getNextStartedActivity();
		Activity group = start(tagList);
		assertEquals(context().getString(R.string.note_list), text(group, R.id.note_list_top_view_title1));
		assertEquals(2, noteList(group).getCount());
		group.findViewById(R.id.note_list_top_view_left_button).performClick();
		// The left button of the group list closes that screen.
		assertTrue(group.isFinishing());
	}

	@Test
	public void swipingARowLeftDeletesTheNote() throws Exception {
		addNote("a", "keep");
		addNote("b", "drop");
		Activity home = startHome();

		// A 200-pixel swipe left on row 0 targets "b", the newer note, and item 0 of the dialog it
		// raises confirms the deletion.
		drag(home, 0, -200);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		assertEquals(1, noteList(home).getCount());
		assertEquals("1", text(home, R.id.note_list_top_view_title2));
		// The first note of the first group in the all-notes list must be the remaining "keep"
		// note.
		assertEquals("keep", Database.getInstance().getGroupedNoteList(NoteListType.All).get(0).get(0).getMemo());
	}

	@Test
	public void sideMenuBrowsesTheLibraryWithSearchAndDetail() throws Exception {
		ProductData alpha = product("Alpha pump");
		ProductData beta = product("Beta valve");
		addNote(0, beta, "p1", "", NoteData.TranferType.Normal);
		addNote(0, alpha, "p2", "", NoteData.TranferType.Normal);
		// Alpha is the newer product and lists first
		alpha.setCreateTime(2000);
		beta.setCreateTime(1000);
		Database.getInstance().updateProduct(alpha);
		Database.getInstance().updateProduct(beta);
		CompanyData company = CompanyData.createCompanyData();
		company.setName("Acme");
		addNote(1, company, "c", "", NoteData.TranferType.Normal);
		ContactData contact = ContactData.createContact();
		contact.setName("Carol");
		addNote(2, contact, "k", "", NoteData.TranferType.Normal);
		ExhibitionData fair = new ExhibitionData();
		fair.setName("Spring fair");
		addNote(3, fair, "e", "", NoteData.TranferType.Normal);
		Activity home = startHome();

		sideMenu(home).findViewById(R.id.main_page_bottom_view_product_button).performClick();
		Activity products = start(shadowOf(home).getNextStartedActivity());
		assertEquals(2, noteList(products).getCount());
		// "beta" finds "Beta valve", so the library search also ignores case.
		search(products, "beta");
		assertEquals(1, noteList(products).getCount());
		drag(products, 0, 0);
		Intent detail = shadowOf(products).getNextStartedActivity();
		assertEquals(LibraryItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(showsText(start(detail).getWindow().getDecorView(), "Beta valve"));

		int[] buttons = { R.id.main_page_bottom_view_company_button, R.id.main_page_bottom_view_contact_button,
				R.id.main_page_bottom_view_signin_button };
		String[] names = { "Acme", "Carol", "Spring fair" };
		for (int i = 0; i < buttons.length; i++) {
			// The side menu is still open from the first click, so its remaining buttons are
			// clicked through the home activity directly.
			home.findViewById(buttons[i]).performClick();
			Activity list = start(shadowOf(home).getNextStartedActivity());
			assertTrue(list instanceof LibraryItemListActivity);
			search(list, "zz");
			assertEquals(0, noteList(list).getCount());
			// Searches by the first three letters lower-cased, for example "Spring fair" becomes
			// "spr", after "zz" has emptied the list.
			search(list, names[i].substring(0, 3).toLowerCase());
			assertEquals(1, noteList(list).getCount());
			drag(list, 0, 0);
			Activity item = start(shadowOf(list).getNextStartedActivity());
			assertTrue(showsText(item.getWindow().getDecorView(), names[i]));
		}
	}

	@Test
	public void newNoteQrAndShakeButtonsOpenTheirScreens() throws Exception {
		addNote(0, product("Alpha pump"), "p", "", NoteData.TranferType.Normal);
		Activity home = startHome();

		// the "+" menu: a new empty text note in the editor, the camera, the recorder, the scanner
		addMenu(home).findViewById(R.id.new_text_button).performClick();
		NoteEditorActivity editor = opens(home, NoteEditorActivity.class);
		// The id defaults to 0 when the extra is missing, and the lookup then must still find a
		// note of type 4.
		int noteId = editor.getIntent().getIntExtra("com.prilaro.note.IntentExtra.EditNoteId", 0);
		assertEquals(4, Database.getInstance().getNoteWithId(noteId).getType());
		addMenu(home).findViewById(R.id.new_photo_button).performClick();
		opens(home, PreCreateNoteCameraActivity.class);
		addMenu(home).findViewById(R.id.new_video_button).performClick();
		opens(home, NormalVoiceRecordActivity.class);
		addMenu(home).findViewById(R.id.qrcode_button).performClick();
		opens(home, CaptureActivity.class);

		// the side menu's new and QR buttons
		View sideMenu = sideMenu(home);
		sideMenu.findViewById(R.id.main_page_bottom_view_new_button_background).performClick();
		opens(home, PreCreateNoteCameraActivity.class);
		sideMenu.findViewById(R.id.qrcode_button).performClick();
		opens(home, CaptureActivity.class);

		// logged in, the bottom bar's shake and QR buttons
		home = register(home);
		View bar = selectFirstRow(home);
		bar.findViewById(R.id.shake_button).performClick();
		ShakeActivity shake = opens(home, ShakeActivity.class);
		// From the bottom bar the shake screen must open in receive mode.
		assertEquals(ShakeActivity.ShakeType.Receive,
				shake.getIntent().getSerializableExtra(ShakeActivity.SHAKE_TYPE_BUNDLE_KEY));
		bar.findViewById(R.id.qrcode_button).performClick();
		opens(home, CaptureActivity.class);
	}

	/** Starts the screen the activity asked for, which must be of the given class. */
	private static <T extends Activity> T opens(Activity activity, Class<T> type) throws Exception {
		Activity next = start(shadowOf(activity).getNextStartedActivity());
		assertEquals(type, next.getClass());
		// A screen that finishes in its own start would pass the class check, so it is also
		// required to stay open.
		assertFalse(next.isFinishing());
		return type.cast(next);
	}

	/**
	 * Selects the first row of the product list with a right swipe, which turns the bottom bar
	 * (send, QR and shake buttons) to send mode; returns the bar.
	 */
	private static View selectFirstRow(Activity home) {
		// Category row 3 is the product list, which holds the one product note each caller seeds.
		pickCategory(home, 3);
		// A 200-pixel swipe right selects row 0; the send button's title then shows the selected
		// count formatted as 1.
		drag(home, 0, 200);
		View bar = find(home.getWindow().getDecorView(), SendNoteBottomBar.class);
		assertEquals(String.format(context().getString(R.string.forward_notes_format_string), 1),
				((TextView) bar.findViewById(R.id.library_item_note_send_button_title)).getText().toString());
		return bar;
	}

	/** Registers a new account from the side menu's account row; returns the home screen it opens. */
	private static Activity register(Activity home) throws Exception {
		sideMenu(home).findViewById(R.id.main_page_bottom_view_account_info).performClick();
		UserLoginActivity login = start(shadowOf(home).getNextStartedActivity());
		login.findViewById(R.id.user_login_register).performClick();
		UserRegisterActivity register = start(shadowOf(login).getNextStartedActivity());
		((EditText) register.findViewById(R.id.user_register_email_edittext)).setText("ann@example.com");
		((EditText) register.findViewById(R.id.user_register_password_edittext)).setText("secret1");
		register.findViewById(R.id.user_register_action).performClick();
		// The register screen finishes once the server has answered, and only then has it asked
		// for the next screen.
		waitUntil(() -> register.isFinishing());
		return start(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void sendingOrScanningWhileLoggedOutAsksToLogIn() throws Exception {
		addNote(0, product("Alpha pump"), "p", "", NoteData.TranferType.Normal);
		Activity home = startHome();
		View bar = selectFirstRow(home);

		// Sending while logged out must show the log-in toast and start the login screen.
		bar.findViewById(R.id.library_item_note_send_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context().getString(R.string.please_log_in), ShadowToast.getTextOfLatestToast());
		assertEquals(UserLoginActivity.class.getName(), started(home));

		// Clears the earlier toast so the next assertion can only pass on a toast raised by the QR
		// click.
		ShadowToast.reset();
		bar.findViewById(R.id.qrcode_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(context().getString(R.string.please_log_in), ShadowToast.getTextOfLatestToast());
		// The QR button only shows the toast and asks for no screen.
		assertNull(started(home));
	}
}
