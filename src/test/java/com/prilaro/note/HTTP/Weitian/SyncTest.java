/*
 * Drives the app's sync button end to end under Robolectric against the test backend: what goes
 * up, what comes down, how a stop or a logout during a sync behaves, and what login and network a
 * sync needs. Each test logs in through the real login screen, fills the local Database, taps sync
 * and then polls with waitUntil until rows change state or the result notification appears,
 * because the sync runs on other threads. Blocks synchronized on backend() keep server replies
 * back so a sync can be caught while it waits. holdSyncQueue parks the client's sync queue behind
 * a latch to catch a sync between its steps. The helpers at the end build notes and attachments
 * the way the editor stores them, and read the server's view through a fresh sync from version 0.
 */
package com.prilaro.note.HTTP.Weitian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.HTTP.base.HttpRequestOperation;
import com.prilaro.note.R;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.activities.UserLoginActivity;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.SendNoteState;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sync with the server from the side menu's sync button (job 26).
 */
public class SyncTest extends AppTestBase {

	/**
	 * Used both to register the account on the server and to type into the login screen, so the
	 * two logins always match.
	 */
	private static final String EMAIL = "visitor@example.com";
	private static final String PASSWORD = "secret";
	/**
	 * Built once by jpeg() while the class loads; the same bytes serve as product picture and
	 * photo attachment, so downloaded files can be compared with them byte for byte.
	 */
	private static final byte[] PHOTO = jpeg();
	/** Starts like an M4A file, so the server takes it for audio/mp4. */
	private static final byte[] VOICE = { 0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 4, 5 };

	@Test
	public void syncUp() throws Exception {
		Activity home = logIn();
		CompanyData company = new CompanyData(0, "Acme", "Pumps", 0, null, 0, 1, "");
		ContactData buyer = new ContactData(0, "Ann Lee", "ann@acme.example", "555", "Buyer", "Acme", 0, null, 0, 1);
		ProductData product = new ProductData(0, "Pump X", 0, "A pump", "PX-1", image(PHOTO), 0, 1);
		NoteData productNote = note(NoteData.TYPE_PRODUCT, "Pump X");
		Database.getInstance().addLibraryItemNote(productNote, product, NoteData.TYPE_PRODUCT,
				list(attachment(ResourceData.TYPE_IMAGE, PHOTO, ""), attachment(ResourceData.TYPE_AUDIO, VOICE, "{\"Duration\":7}")),
				list(), list(company), list(buyer));
		NoteData contactNote = note(NoteData.TYPE_CONTACT, "Bob");
		Database.getInstance().addLibraryItemNote(contactNote,
				new ContactData(0, "Bob", "bob@example.com", "", "", "", 0, null, 0, 1), NoteData.TYPE_CONTACT,
				list(), list(), list(), list());

		// While this lock is held the backend cannot answer, so the notification read here is
		// still the starting one, not the result.
		synchronized (backend()) {
			tapSync(home);
			assertEquals(home.getString(R.string.starting_sync), notificationText(SyncData.NOTIFICATION_SYNCING));
		}
		// New rows carry state 1 as note() and attachment() set it; the upload is done when no
		// note is left in that state and every resource row has reached state 3.
		waitUntil(() -> Database.getInstance().getNoteDatasByState(1).isEmpty() && unsyncedResources() == 0);
		// The result notification can come after the rows change, so it is awaited separately.
		waitUntil(() -> notification(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE) != null);
		assertEquals(home.getString(R.string.sync_complete), notificationText(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE));
		TextView syncTime = (TextView) home.findViewById(R.id.main_page_bottom_view_account_sync_time);
		assertEquals(View.VISIBLE, syncTime.getVisibility());
		// The last sync time must show as a four-digit year, month, day, hour and minute, with no
		// seconds.
		assertTrue(syncTime.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// every row has a remote id and the synced state
		NoteData synced = Database.getInstance().getNoteWithId(productNote.getId());
		assertEquals(3, synced.getState());
		assertNotEquals(0, synced.getRemoteId());
		assertEquals(3, synced.getProduct().getState());
		assertNotEquals(0, synced.getProduct().getRemoteId());
		for (ResourceData resource : synced.getResourceList()) {
			assertEquals(3, resource.getState());
			assertNotEquals(0, resource.getRemoteId());
		}

		// the server holds the notes, their items, relations and attachments
		JSONObject server = serverSync();
		// find looks the server row up by the remote id the app stored, so a wrong or missing
		// remote id fails here with the whole array in the message.
		JSONObject note = find(server.getJSONArray("notes"), "note_id", synced.getRemoteId());
		assertEquals("product", note.getString("note_type"));
		// coo_id on the server note is the remote id of its library item, here the product.
		assertEquals(synced.getProduct().getRemoteId(), note.getInt("coo_id"));
		assertEquals("Pump X", find(server.getJSONArray("products"), "product_id", note.getInt("coo_id")).getString("product_name"));
		// relations holds an array of remote ids per library type; only the first entry is read,
		// since one company and one contact were linked.
		int companyId = note.getJSONObject("relations").getJSONArray("company").getInt(0);
		assertEquals("Acme", find(server.getJSONArray("companies"), "company_id", companyId).getString("company_name"));
		int buyerId = note.getJSONObject("relations").getJSONArray("contact").getInt(0);
		assertEquals("Ann Lee", find(server.getJSONArray("contacts"), "contact_id", buyerId).getString("contact_name"));
		assertEquals("image/jpeg", resourceOf(server, synced.getRemoteId(), "image/jpeg").getString("resource_mime"));
		// The local extra {"Duration":7} reaches the server as resource_extra 7 inside a JSON
		// string.
		assertEquals("{\"resource_extra\":7}", resourceOf(server, synced.getRemoteId(), "audio/mp4").getString("resource_extra"));
		// Two notes, the product note and the contact note; library items sit in their own arrays.
		assertEquals(2, server.getJSONArray("notes").length());

		// an edit and a delete go up at the next sync
		synced.setTitle("Pump X2");
		// The same resource list is passed again, and the count at the end checks that it still
		// yields 2 attachments, not 4.
		Database.getInstance().updateLibraryItemNote(synced, synced.getProduct(), synced.getResourceList(),
				list(), list(company), list(buyer));
		// Read back after the sync, which gave the stored row its remote id; the server copy is
		// looked up by that id below.
		NoteData deleted = Database.getInstance().getNoteWithId(contactNote.getId());
		Database.getInstance().deleteNote(deleted);
		tapSync(home);
		// The edited note is awaited out of state 2, and the deleted contact note out of the local
		// table.
		waitUntil(() -> Database.getInstance().getNoteDatasByState(2).isEmpty()
				&& Database.getInstance().getNoteWithId(contactNote.getId()) == null);
		server = serverSync();
		assertEquals("Pump X2", find(server.getJSONArray("notes"), "note_id", synced.getRemoteId()).getString("note_name"));
		// The server keeps a deleted note marked with note_status 0, so it still appears in a full
		// sync.
		assertEquals(0, find(server.getJSONArray("notes"), "note_id", deleted.getRemoteId()).getInt("note_status"));
		assertEquals(2, Database.getInstance().getNoteResourceDatas(synced).size());
	}

	@Test
	public void syncDown() throws Exception {
		Activity home = logIn();
		// another client of the same account puts a product note with a photo and a voice note, a
		// contact note and a note without item on the server
		WeitianClient client = WeitianClient.getInstance();
		// The auth token that logIn's login stored in the app's preferences, so the pushes below
		// act as the same account.
		String token = token();
		ProductData valve = new ProductData(0, "Valve", 1700000000, "Brass", "V-2", image(PHOTO), 0, 1);
		// Each item is created on the server first: its remote id goes into the note, and the
		// note's remote id is set before its resources are sent.
		valve.setRemoteId(request(h -> client.product(token, valve, h)).getInt("product_id"));
		NoteData valveNote = note(NoteData.TYPE_PRODUCT, "Valve");
		valveNote.setProduct(valve);
		valveNote.setRemote_id(request(h -> client.addNote(token, valveNote, h)).getInt("note_id"));
		for (ResourceData resource : list(attachment(ResourceData.TYPE_IMAGE, PHOTO, ""),
				attachment(ResourceData.TYPE_AUDIO, VOICE, "{\"Duration\":4}"))) {
			resource.setNote(valveNote);
			// Each resource is sent only after its note has a remote id and is linked to it with
			// setNote.
			request(h -> client.addResource(token, resource, h));
		}
		ContactData carl = new ContactData(0, "Carl", "carl@example.com", "", "", "", 1700000000, null, 0, 1);
		carl.setRemoteId(request(h -> client.contact(token, carl, h)).getInt("contact_id"));
		NoteData carlNote = note(NoteData.TYPE_CONTACT, "Carl");
		carlNote.setContact(carl);
		carlNote.setRemote_id(request(h -> client.addNote(token, carlNote, h)).getInt("note_id"));
		NoteData plainNote = note(NoteData.TYPE_NONE, "Plain");
		plainNote.setRemote_id(request(h -> client.addNote(token, plainNote, h)).getInt("note_id"));

		tapSync(home);
		waitUntil(() -> notification(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE) != null);
		NoteData arrived = Database.getInstance().getNoteDataByRemoteId(valveNote.getRemoteId());
		assertEquals("Valve", arrived.getTitle());
		assertEquals("Valve", arrived.getProduct().getName());
		assertEquals(valve.getRemoteId(), arrived.getProduct().getRemoteId());
		File productImage = new File(arrived.getProduct().getImage().getLocalPath());
		// The product picture is fetched apart from the note rows, so the test polls the file
		// length until it equals the original's.
		waitUntil(() -> productImage.length() == PHOTO.length);
		List<ResourceData> resources = arrived.getResourceList();
		assertEquals(2, resources.size());
		for (ResourceData resource : resources) {
			boolean photo = resource.getType() == ResourceData.TYPE_IMAGE;
			assertArrayEquals(photo ? PHOTO : VOICE, Files.readAllBytes(new File(resource.getLocalPath()).toPath()));
			// The photo was sent with an empty extra and comes back as {"Duration":0}; the voice
			// note's duration 4 survives the round trip.
			assertEquals(photo ? "{\"Duration\":0}" : "{\"Duration\":4}", resource.getExtra());
		}
		assertEquals("Carl", Database.getInstance().getNoteDataByRemoteId(carlNote.getRemoteId()).getContact().getName());
		assertNotNull(Database.getInstance().getNoteDataByRemoteId(plainNote.getRemoteId()));

		// the other client deletes a note; the next sync removes it here
		request(h -> client.deleteNote(token, plainNote, 0, h));
		tapSync(home);
		waitUntil(() -> notification(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE) != null);
		// Only the plain note is gone after the second sync; the valve note keeps both resources,
		// and the count of 2 is the valve and Carl notes.
		assertNull(Database.getInstance().getNoteDataByRemoteId(plainNote.getRemoteId()));
		assertEquals(2, Database.getInstance().getNoteResourceDatas(arrived).size());
		assertEquals(2, Database.getInstance().getAllNoteCount());
	}

	@Test
	public void secondTapOffersStopAndLogoutWaits() throws Exception {
		Activity home = logIn();
		tapSync(home);
		waitUntil(() -> notification(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE) != null);

		synchronized (backend()) {
			// The first tap starts a sync that gets no reply while the lock is held; the second
			// tap finds it running and asks whether to stop.
			tapSync(home);
			tapSync(home);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.stop_sync_tip), shadowOf(dialog).getMessage().toString());

			home.findViewById(R.id.main_page_bottom_view_setting_button_background).performClick();
			Activity settings = start(shadowOf(home).getNextStartedActivity());
			// Logout during a sync is refused with a toast, and the stored user id stays non-zero,
			// so the user is still logged in.
			settings.findViewById(R.id.logout).performClick();
			waitUntil(() -> home.getString(R.string.syncing_please_wait).equals(ShadowToast.getTextOfLatestToast()));
			assertNotEquals(0, prefs().getInt("current_user_id", 0));

			// The positive button confirms the stop; idling the main looper runs what the click
			// posted, after which the result notification says the sync was cancelled and the
			// syncing one is gone.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(home.getString(R.string.cancel_sync), notificationText(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE));
			assertNull(notification(SyncData.NOTIFICATION_SYNCING));
		}
	}

	@Test
	public void stopBeforeTheReplyLetsTheNextSyncUpload() throws Exception {
		Activity home = logIn();
		Database.getInstance().addLibraryItemNote(note(NoteData.TYPE_NONE, "Waiting"), null, NoteData.TYPE_NONE,
				list(), list(), list(), list());
		// The stopped sync's request thread finishes after the stop; any exception it throws
		// reaches only the default handler, which thrownWhile records.
		List<Throwable> thrown = thrownWhile(() -> {
			synchronized (backend()) {
				tapSync(home);
				tapSync(home);
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			// the stopped sync's reply arrives and its request thread ends
			waitUntil(SyncTest::noRequestRunning);
			return null;
		});
		// list() builds an empty ArrayList, which equals an empty CopyOnWriteArrayList because
		// List equality compares elements only.
		assertEquals(list(), thrown);
		// The stopped sync uploaded nothing, so the note waits in state 1 for the next sync.
		assertEquals(1, Database.getInstance().getNoteDatasByState(1).size());

		tapSync(home);
		waitUntil(() -> Database.getInstance().getNoteDatasByState(1).isEmpty()
				&& notification(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE) != null);
		assertEquals(home.getString(R.string.sync_complete), notificationText(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE));
		// Reading index 0 is enough because this note is the only one on the account.
		assertEquals("Waiting", serverSync().getJSONArray("notes").getJSONObject(0).getString("note_name"));
	}

	@Test
	public void stopWhileLibraryItemsGoUpLetsTheNextSyncUploadTheNotes() throws Exception {
		Activity home = logIn();
		Database.getInstance().addLibraryItemNote(note(NoteData.TYPE_PRODUCT, "Kettle K-3"),
				new ProductData(0, "Kettle K-3", 0, "", "K-3", null, 0, 1), NoteData.TYPE_PRODUCT,
				list(), list(), list(), list());
		Database.getInstance().addLibraryItemNote(note(NoteData.TYPE_NONE, "Waiting"), null, NoteData.TYPE_NONE,
				list(), list(), list(), list());
		CountDownLatch stopped = new CountDownLatch(1);
		List<Throwable> thrown = thrownWhile(() -> {
			// the product's upload queues behind this task until the stop is done
			holdSyncQueue(stopped);
			tapSync(home);
			// A non-null SyncData with no request running means the sync's reply is in and the
			// product upload now waits in the held queue.
			waitUntil(() -> WeitianApp.getInstance().getSyncData() != null && noRequestRunning());
			tapSync(home);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The latch opens only after the stop, so the queued product upload runs after the
			// sync was cancelled.
			stopped.countDown();
			// The product itself still leaves state 1; the test waits for that and for its request
			// to end before checking the notes.
			waitUntil(() -> Database.getInstance().getProductDatasByState(1).isEmpty() && noRequestRunning());
			return null;
		});
		assertEquals(list(), thrown);
		// Both notes stay in state 1, the product note and the plain note, because the stop came
		// before any note went up.
		assertEquals(2, Database.getInstance().getNoteDatasByState(1).size());

		tapSync(home);
		waitUntil(() -> notification(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE) != null);
		assertEquals(home.getString(R.string.sync_complete), notificationText(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE));
		assertTrue(Database.getInstance().getNoteDatasByState(1).isEmpty());
		JSONArray notes = serverSync().getJSONArray("notes");
		assertEquals(2, notes.length());
		// The kettle is the only product in state 3; its remote id finds the server note linked to
		// it through coo_id.
		int kettleId = Database.getInstance().getProductDatasByState(3).get(0).getRemoteId();
		assertEquals("Kettle K-3", find(notes, "coo_id", kettleId).getString("note_name"));
	}

	@Test
	public void completeOnlyOnceTheNotesAreUp() throws Exception {
		Activity home = logIn();
		Database.getInstance().addLibraryItemNote(note(NoteData.TYPE_NONE, "Waiting"), null, NoteData.TYPE_NONE,
				list(), list(), list(), list());
		CountDownLatch held = new CountDownLatch(1);
		// the note's upload queues behind this task
		holdSyncQueue(held);
		tapSync(home);
		// Every request has returned here, yet the note's upload is still queued, so no result
		// notification may exist yet.
		waitUntil(() -> WeitianApp.getInstance().getSyncData() != null && noRequestRunning());
		assertNull(notification(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE));

		// Opening the latch lets the queued upload run; only after it does is the sync reported
		// complete.
		held.countDown();
		waitUntil(() -> notification(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE) != null);
		assertEquals(home.getString(R.string.sync_complete), notificationText(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE));
		assertTrue(Database.getInstance().getNoteDatasByState(1).isEmpty());
	}

	@Test
	public void syncNeedsLoginAndNetwork() throws Exception {
		Activity home = startApp();
		tapSync(home);
		assertEquals(home.getString(R.string.please_log_in), ShadowToast.getTextOfLatestToast());
		// Without a login, the tap shows a toast and starts the login screen instead of syncing.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home = logIn();
		Database.getInstance().addLibraryItemNote(note(NoteData.TYPE_NONE, "Offline"), null, NoteData.TYPE_NONE,
				list(), list(), list(), list());
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the active network and the Wi-Fi entry makes the shadow connectivity
		// manager report no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		tapSync(home);
		assertEquals("no network connection", ShadowToast.getTextOfLatestToast());
		// The offline tap starts no sync: no notification, the note stays in state 1 and the
		// server holds no notes.
		assertNull(notification(SyncData.NOTIFICATION_SYNCING));
		assertEquals(1, Database.getInstance().getNoteDatasByState(1).size());
		assertEquals(0, serverSync().getJSONArray("notes").length());
	}

	/** Registers the account, logs in on the app's login screen and returns the home screen it opens. */
	private static Activity logIn() throws Exception {
		Activity home = startApp();
		// The account must exist on the server before the login screen can log in with it.
		request(h -> WeitianClient.getInstance().register(EMAIL, PASSWORD, h));
		UserLoginActivity login = start(new Intent(home, UserLoginActivity.class));
		((EditText) login.findViewById(R.id.user_login_email_edittext)).setText(EMAIL);
		((EditText) login.findViewById(R.id.user_login_password_edittext)).setText(PASSWORD);
		login.findViewById(R.id.user_login_action).performClick();
		// The login screen starts the next screen only after its reply, so the test polls for the
		// intent; peek leaves it in place.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent that peek only looked at.
		return start(shadowOf(login).getNextStartedActivity());
	}

	/** Runs the steps and returns what any thread threw meanwhile. */
	private static List<Throwable> thrownWhile(Callable<Void> steps) throws Exception {
		// A thread-safe list, because the handler runs on whichever thread died.
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Only exceptions that reach the default handler are recorded, that is from threads
		// without a handler of their own whose group passes them on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			steps.call();
		} finally {
			// Restored in finally, so a failing step does not leave the recording handler in place
			// for later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		return thrown;
	}

	/** Queues a task that keeps the sync requests after it waiting until the latch opens. */
	private static void holdSyncQueue(CountDownLatch latch) {
		WeitianClient.getInstance().addSyncRequest(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
				// The lambda cannot throw the checked InterruptedException, so an interrupt is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
	}

	private static boolean noRequestRunning() {
		// Scans a snapshot of every live thread's stack for a frame whose class is exactly
		// HttpRequestOperation; a subclass's own frames carry its own name. The answer can change
		// right after it is taken, so callers poll it through waitUntil.
		return Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(HttpRequestOperation.class.getName())));
	}

	private static void tapSync(Activity home) {
		// Same as the user's tap; what follows depends on login, network and whether a sync is
		// running.
		home.findViewById(R.id.main_page_bottom_view_sync_container).performClick();
	}

	/** Everything of the account on the server, as a fresh client would get it. */
	private static JSONObject serverSync() throws Exception {
		String token = token();
		// Version 0 asks for every change since the start, so the reply holds all notes, items and
		// resources of the account, deleted notes included.
		return request(h -> WeitianClient.getInstance().sync(token, 0, h));
	}

	private static SharedPreferences prefs() {
		// The preferences file in which the app keeps its login state; token() and the logout
		// check read it.
		return context().getSharedPreferences("application_appstate", Context.MODE_PRIVATE);
	}

	private static String token() {
		// Empty when no one has logged in, and serverSync then sends that empty token.
		return prefs().getString("current_user_auth_token", "");
	}

	private static Notification notification(int id) {
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when no notification with that id is posted, which is how the tests check that the
		// syncing notification is gone.
		return shadowOf(manager).getNotification(id);
	}

	private static String notificationText(int id) {
		// Throws NullPointerException if the notification is absent, so callers wait for it first;
		// a notification without text gives the string "null".
		return String.valueOf(notification(id).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static long unsyncedResources() throws Exception {
		// Counts the resource rows in any state other than 3 with a count query, without loading
		// the rows.
		return Database.getInstance().getResourceDao().queryBuilder().where().ne(ResourceData.COLUMN_NAME_STATE, 3).countOf();
	}

	private static JSONObject find(JSONArray array, String key, int id) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			// Returns the first element whose key matches; getInt throws if an element lacks the
			// key.
			if (array.getJSONObject(i).getInt(key) == id) {
				return array.getJSONObject(i);
			}
		}
		// The message holds the whole array, so a missing or renamed field shows in the failure.
		throw new AssertionError("no " + key + " " + id + " in " + array);
	}

	private static JSONObject resourceOf(JSONObject server, int noteId, String mime) throws Exception {
		JSONArray resources = server.getJSONArray("resources");
		for (int i = 0; i < resources.length(); i++) {
			JSONObject resource = resources.getJSONObject(i);
			// The mime type picks between the note's photo and its voice recording, which share
			// the note id.
			if (resource.getInt("note_id") == noteId && resource.getString("resource_mime").equals(mime)) {
				return resource;
			}
		}
		throw new AssertionError("no " + mime + " of note " + noteId + " in " + resources);
	}

	/** A new note as the editor makes it. */
	private static NoteData note(int type, String title) {
		NoteData note = NoteData.createNoteData();
		note.setType(type);
		note.setTitle(title);
		// A random label for each note, so no two notes in a test share one.
		note.setLabel(UUID.randomUUID().toString());
		// State 1 marks the note as not yet on the server; the sync tests wait for this state to
		// empty.
		note.setState(1);
		note.setSendState(SendNoteState.Normal);
		note.setShareKey("");
		return note;
	}

	private static ImageData image(byte[] data) throws Exception {
		ImageData image = new ImageData();
		// getLocalPath depends on the generated file name, so the file is written only after it.
		image.generateLocalFilename();
		image.setRemoteURL("");
		Files.write(new File(image.getLocalPath()).toPath(), data);
		return image;
	}

	private static ResourceData attachment(int type, byte[] data, String extra) throws Exception {
		ResourceData resource = new ResourceData();
		resource.setType(type);
		resource.generateLocalFilename();
		resource.setRemoteURL("");
		// The extra is stored as given, for example {"Duration":7}, and the sync tests compare it
		// after the round trip.
		resource.setExtra(extra);
		resource.setState(1);
		Files.write(new File(resource.getLocalPath()).toPath(), data);
		return resource;
	}

	/** A small real JPEG photo. */
	private static byte[] jpeg() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// An 8 by 8 all-black RGB image; ImageIO's JPEG writer turns it into a small but valid
			// file.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			// jpeg() runs in a static field initialiser, which cannot throw the checked
			// IOException, so it is wrapped.
			throw new IllegalStateException(e);
		}
	}

	@SafeVarargs
	private static <T> ArrayList<T> list(T... items) {
		// Copies into a new ArrayList because Arrays.asList returns a fixed-size list; callers get
		// a list that can grow.
		return new ArrayList<T>(Arrays.asList(items));
	}
}
