/*
 * End-to-end Robolectric tests of note sharing between two accounts through the server the app's
 * HTTP client talks to. Accounts are made with register, notes with real files on disk are seeded
 * by addProductNote, and each send goes through the home list's swipe selection, the send button
 * and one option of the send menu. Receiving is driven through a scanned QR result, a shake with a
 * sensor and location set in the shadows, a share link opened by intent, and shares offered at
 * login; these paths end in assertAnnsNotesReceived, which polls the database and downloads the
 * stored files to compare contents. annSendsTwoNotes registers both accounts and logs in as ANN,
 * so tests built on it log in as BOB afterwards, and logIn accepts the wipe warning that a change
 * of user raises.
 */
package com.prilaro.note.ShareNotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prilaro.note.AppTestBase;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.R;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.activities.CaptureActivity;
import com.prilaro.note.activities.UserLoginActivity;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ReceivedShareUrlData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.NoteListType;
import com.prilaro.note.enums.SendNoteState;
import com.prilaro.note.views.LibraryListContainerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending and receiving notes between two users of one server. One app process plays both
 * phones: Ann sends, then Bob logs in on the same app (its data wiped) and receives.
 */
public class SharingTest extends AppTestBase {

	private static final String ANN = "ann@example.com";
	private static final String BOB = "bob@example.com";
	/**
	 * Both accounts share this password, used by register and logIn alike.
	 */
	private static final String PASSWORD = "secret1";

	/** Makes the account on the server, as another phone would. */
	private static void register(String email) throws Exception {
		request(reply -> WeitianClient.getInstance().register(email, PASSWORD, reply));
	}

	/**
	 * Logs in on the login screen, confirming the wipe when another user logged in before, and
	 * returns the home screen it opens (first-run overlay tapped away).
	 */
	private static Activity logIn(String email) throws Exception {
		// Clears earlier dialogs so wipeDialog can only match one raised by this login.
		ShadowAlertDialog.reset();
		UserLoginActivity login = start(new Intent(context(), UserLoginActivity.class));
		((EditText) login.findViewById(R.id.user_login_email_edittext)).setText(email);
		((EditText) login.findViewById(R.id.user_login_password_edittext)).setText(PASSWORD);
		login.findViewById(R.id.user_login_action).performClick();
		// The login either finishes at once or first asks about wiping local data, so the wait
		// ends on whichever happens.
		waitUntil(() -> login.isFinishing() || wipeDialog() != null);
		if (!login.isFinishing()) {
			// Item 0 confirms the wipe; the login then goes on and finishes.
			shadowOf(wipeDialog()).clickOnItem(0);
		}
		// Drops the wipe dialog so later getLatestAlertDialog calls in the test do not return it.
		ShadowAlertDialog.reset();
		Activity home = start(shadowOf(login).getNextStartedActivity());
		ViewGroup list = find(home.getWindow().getDecorView(), LibraryListContainerView.class);
		// Taps the container's last child, the first-run overlay, so the list beneath takes
		// touches.
		list.getChildAt(list.getChildCount() - 1).performClick();
		return home;
	}

	/** The latest alert dialog when it is the warning that local data will be wiped, else null. */
	private static AlertDialog wipeDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Matches by title only; String.valueOf turns a null title into "null", which never equals
		// the warning text.
		return dialog != null && context().getString(R.string.login_warning).equals(String.valueOf(shadowOf(dialog).getTitle()))
				? dialog : null;
	}

	/**
	 * Depth-first search that checks the view before its children and returns the first instance
	 * of the type, or null.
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

	private static void write(String path, String content) throws Exception {
		// Overwrites any file at the path with the UTF-8 bytes of the content.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private static String download(String url) throws Exception {
		// A response with an error status makes getInputStream throw IOException, which fails the
		// calling test.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * A product note as the editor saves one: the product's photo, a photo attachment and a
	 * related contact.
	 */
	private static void addProductNote(String productName, String memo) throws Exception {
		ImageData photo = new ImageData();
		photo.generateLocalFilename();
		// The file's content names the product, so assertions after upload and download can tell
		// which note a file belongs to, for example "photo of Drill".
		write(photo.getLocalPath(), "photo of " + productName);
		ProductData product = ProductData.createProductData();
		product.setName(productName);
		product.setImage(photo);
		product.setState(1);

		ResourceData attachment = ResourceData.createResource();
		attachment.setType(ResourceData.TYPE_IMAGE);
		attachment.generateLocalFilename();
		attachment.setState(1);
		write(attachment.getLocalPath(), "attachment of " + productName);
		ArrayList<ResourceData> resources = new ArrayList<ResourceData>();
		resources.add(attachment);

		ContactData contact = ContactData.createContact();
		contact.setName("Carl of " + productName);
		contact.setState(1);
		// The contact is saved on its own before the note refers to it as a related item.
		Database.getInstance().addContact(contact);
		ArrayList<LibraryItemInterface> contacts = new ArrayList<LibraryItemInterface>();
		contacts.add(contact);

		NoteData note = NoteData.createNoteData();
		note.setMemo(memo);
		// A random label keeps each seeded note in its own group; notes sharing a label list as
		// one row.
		note.setLabel(UUID.randomUUID().toString());
		note.setBiaoqian("product");
		note.setState(1);
		note.setTransferType(NoteData.TranferType.Normal);
		note.setSendState(SendNoteState.Normal);
		// Type 0 ties the note to the product; the resources go in the first list and the related
		// contacts in the last.
		Database.getInstance().addLibraryItemNote(note, product, 0, resources, new ArrayList<>(), new ArrayList<>(), contacts);
	}

	/** Drags a finger right across a row of the home list: the row is selected for sending. */
	private static void swipeRight(Activity home, int row) {
		ListView list = (ListView) home.findViewById(R.id.slide_listview);
		// Scrolls the row into view first, since getChildAt only reaches laid-out rows.
		list.setSelection(row);
		ShadowLooper.idleMainLooper();
		View cell = list.getChildAt(row - list.getFirstVisiblePosition());
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		// Starting a quarter across and moving half the width keeps the finger inside the cell: on
		// a 400-pixel row it goes from 100 through 150, 200 and 250 to 300.
		float x = at[0] + cell.getWidth() / 4f;
		float y = at[1] + cell.getHeight() / 2f;
		float dx = cell.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		View window = home.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4; step++) {
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, MotionEvent.ACTION_MOVE,
					x + dx * step / 4f, y, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Selects the first rows of the home list, taps send and picks an option of the send menu. */
	private static void send(Activity home, int rows, int option) {
		// Rows are selected one at a time from the top, each with its own swipe.
		for (int row = 0; row < rows; row++) {
			swipeRight(home, row);
		}
		home.findViewById(R.id.library_item_note_send_button).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// As the tests use the send menu, option 0 is e-mail, 1 SMS and 2 QR code.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	private static String decodeQr(ImageView image) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Copies every pixel row by row into one ARGB array, the input RGBLuminanceSource takes;
		// decode throws when no QR code is found.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	/** Ann, with two product notes, sends them by QR code; returns the share link. */
	private static String annSendsTwoNotes() throws Exception {
		// BOB is registered here too, so tests built on this helper can log in as BOB later.
		register(ANN);
		register(BOB);
		addProductNote("Drill", "cordless");
		addProductNote("Saw", "circular");
		Activity home = logIn(ANN);
		send(home, 2, 2);
		// The share is posted in the background, so the QR screen is only asked for once that is
		// done.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		return shadowOf(home).getNextStartedActivity().getStringExtra(SendNoteQRActivity.SHARE_URL_BUNDLE_KEY);
	}

	/**
	 * Waits until Ann's two notes are saved as received notes of one group, then checks their
	 * products with photos, related contacts and downloaded attachment files; returns the
	 * group's share key.
	 */
	private static String assertAnnsNotesReceived() throws Exception {
		// Received notes arrive in the background; polling the count avoids checking a half-saved
		// share.
		waitUntil(() -> Database.getInstance().getReceiveNoteCount() == 2);
		List<List<NoteData>> received = Database.getInstance().getGroupedNoteList(NoteListType.Received);
		// Both notes of one share must land in a single group, with the first note's label shared
		// by the rest.
		assertEquals(1, received.size());
		for (NoteData note : received.get(0)) {
			String name = note.getProduct().getName();
			assertEquals(received.get(0).get(0).getLabel(), note.getLabel());
			assertEquals(ANN, note.getFrom());
			// Downloading the product photo's remote URL must give the bytes written on the
			// sender's side.
			assertEquals("photo of " + name, download(note.getProduct().getImage().getRemoteURL()));
			// Relation type 2 is the same code the notes use for contacts, and the first related
			// contact must be the one seeded with this product.
			assertEquals("Carl of " + name, ((ContactData) Database.getInstance().getRelationObjectList(note, 2).get(0)).getName());
			ResourceData attachment = note.getValidResourceList().get(0);
			// Attachment files download separately from the note records, so each waits until its
			// local file exists.
			waitUntil(() -> attachment.resourceExist());
			assertEquals("attachment of " + name, read(attachment.getLocalPath()));
		}
		// The callers compare this label with the link's share key, so a received group is
		// labelled by the share it came from.
		return received.get(0).get(0).getLabel();
	}

	/**
	 * Selects the home list's first rows, sends them by e-mail to the address on the e-mail screen and
	 * waits for the "sent" toast; returns the share link.
	 */
	private static String sendByEmail(Activity home, int rows, String to) throws Exception {
		send(home, rows, 0);
		// This intent is kept because the result must be handed back to home paired with it.
		Intent asked = shadowOf(home).getNextStartedActivity();
		SendNoteInputEmailActivity emailScreen = start(asked);
		((EditText) emailScreen.findViewById(R.id.input_email_email)).setText(to);
		emailScreen.findViewById(R.id.input_email_send_button).performClick();
		// Cleared between the send click and the result so the awaited toast can only come from
		// this send.
		ShadowToast.reset();
		// Robolectric does not pass results back between activities itself, so the e-mail screen's
		// result intent is delivered to home by hand.
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(emailScreen).getResultIntent());
		waitUntil(() -> context().getString(R.string.send_email_ok).equals(ShadowToast.getTextOfLatestToast()));
		return asked.getStringExtra(SendNoteInputEmailActivity.BUNDLE_KEY_SHARE_URL);
	}

	/** Shakes the phone: three quick strong movements of the accelerometer. */
	private static void shake() {
		SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		// The readings alternate sign, so the x value changes by 24 between each pair of events.
		for (float x : new float[] { 12, -12, 12 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 0 }).build());
		}
	}

	/**
	 * Opens the share link from outside the app, as the manifest's intent filter receives it, and
	 * starts the receive screen it leads to.
	 */
	private static ReceiveNoteQRActivity openFromOutside(String link) throws Exception {
		// The link goes encoded as the url query parameter of the app's own scheme.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("prilaronote://receive?url=" + Uri.encode(link)));
		ResolveInfo handler = context().getPackageManager().resolveActivity(view, 0);
		// Resolving through the package manager checks that the manifest's intent filter picks the
		// pre-receive screen for this link.
		assertEquals(ReceviedNoteQRBeforeActivity.class.getName(), handler.activityInfo.name);
		// Made explicit so start launches the resolved activity.
		view.setClassName(context(), handler.activityInfo.name);
		Activity before = start(view);
		Intent receive = shadowOf(before).getNextStartedActivity();
		assertEquals(ReceiveNoteQRActivity.class.getName(), receive.getComponent().getClassName());
		return start(receive);
	}

	@Test
	public void sendByQrCodeUploadsFilesPostsTheShareAndShowsTheQr() throws Exception {
		register(ANN);
		addProductNote("Drill", "cordless");
		addProductNote("Saw", "circular");
		Activity home = logIn(ANN);

		send(home, 2, 2);
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent qr = shadowOf(home).getNextStartedActivity();
		assertEquals(SendNoteQRActivity.class.getName(), qr.getComponent().getClassName());
		String link = qr.getStringExtra(SendNoteQRActivity.SHARE_URL_BUNDLE_KEY);
		// The link itself carries the sender's account name and the note count, read back as the
		// string "2".
		assertEquals(ANN, ReceiveNotesAction.getShareUsername(link));
		assertEquals("2", ReceiveNotesAction.getShareNoteCount(link));
		SendNoteQRActivity qrScreen = start(qr);
		// The QR image on the screen must decode to exactly the link that was handed to it.
		assertEquals(link, decodeQr((ImageView) qrScreen.findViewById(R.id.send_note_qr_image)));

		// the share on the server, with the uploaded photos and attachments
		String token = WeitianApp.getInstance().getAuthToken();
		// Fetches the share with the sender's own token, straight through the client, to see what
		// was posted.
		JSONObject share = request(reply -> WeitianClient.getInstance().receiveNote(token,
				ReceiveNotesAction.getShareKey(link), reply));
		// share_data is a JSON document stored as a string inside the reply, so it is parsed a
		// second time.
		JSONObject data = new JSONObject(share.getString("share_data"));
		assertEquals(2, data.getJSONArray("notes").length());
		// Products and resources are checked by the same index; each uploaded photo must match its
		// product's name, and each attachment must carry the seeded prefix.
		for (int i = 0; i < 2; i++) {
			JSONObject product = data.getJSONArray("products").getJSONObject(i);
			assertEquals("photo of " + product.getString("product_name"), download(product.getString("product_imgs")));
			assertTrue(download(data.getJSONArray("resources").getJSONObject(i).getString("resource_url"))
					.startsWith("attachment of "));
		}

		// the "sent" list of the home screen: one row, the group of the two copies under the share key
		((View) home.findViewById(R.id.note_list_top_view_title1).getParent()).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView categories = (ListView) menu.getContentView().findViewById(R.id.notebook_listview);
		// Category row 2 is the sent list.
		categories.performItemClick(categories.getChildAt(2), 2, 0);
		assertEquals(1, ((ListView) home.findViewById(R.id.slide_listview)).getCount());
		List<List<NoteData>> sent = Database.getInstance().getGroupedNoteList(NoteListType.Sent);
		assertEquals(1, sent.size());
		assertEquals(2, sent.get(0).size());
		assertEquals(ReceiveNotesAction.getShareKey(link), sent.get(0).get(0).getShareKey());
		// Nothing may be left queued for upload after a successful send.
		assertEquals(0, Database.getInstance().getPendingUploadNoteList().size());
	}

	@Test
	public void sendByEmailOffersTheShareAtTheAddresseesLoginAndBySmsOpensTheSmsApp() throws Exception {
		register(ANN);
		register(BOB);
		addProductNote("Drill", "cordless");
		Activity home = logIn(ANN);

		String emailed = sendByEmail(home, 1, BOB);

		// SMS is option 1, sending the same note a second time; the sent count then becomes 2.
		send(home, 1, 1);
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		String texted = sms.getStringExtra("sms_body");
		// The body is passed as the failure message, so a failure shows the text that held a line
		// break.
		assertFalse(texted, texted.contains("\n"));
		// The texted body must still yield the sender's account name as a share link does.
		assertEquals(ANN, ReceiveNotesAction.getShareUsername(texted));
		assertEquals(2, Database.getInstance().getSentNoteCount());

		// Bob's next login offers the e-mailed share, not the texted one
		logIn(BOB);
		List<ReceivedShareUrlData> offered = Database.getInstance().getAllReceiveShareUrl();
		assertEquals(1, offered.size());
		assertEquals(emailed, offered.get(0).getShareUrl());
		assertEquals(context().getString(R.string.receive_note_alert_content_format_string, ANN, "1"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void withoutNetworkTheQrCodeIsShownAndTheUploadWaits() throws Exception {
		register(ANN);
		addProductNote("Drill", "cordless");
		Activity home = logIn(ANN);
		ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the active network and the Wi-Fi entry leaves the app with no connection
		// to report.
		shadowOf(network).setActiveNetworkInfo(null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

		// by SMS: the QR code instead, nothing uploaded
		send(home, 1, 1);
		assertEquals(SendNoteQRActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, Database.getInstance().getPendingUploadNoteList().size());

		// by QR code: shown, the upload kept for the next start
		send(home, 1, 2);
		assertEquals(SendNoteQRActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Database.getInstance().getPendingUploadNoteList().size());
		assertEquals(0, Database.getInstance().getSentNoteCount());
	}

	@Test
	public void receiveByScanningTheSendersQrCode() throws Exception {
		String link = annSendsTwoNotes();
		Activity home = logIn(BOB);

		home.findViewById(R.id.qrcode_button).performClick();
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner's result arrives under the "result" extra, delivered by hand as Robolectric
		// does not route it.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", link));
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.receive_note_alert_content_format_string, ANN, "2"),
				shadowOf(confirm).getTitle().toString());
		// Item 0 accepts, after which home asks for the receive screen started on the next line.
		shadowOf(confirm).clickOnItem(0);

		start(shadowOf(home).getNextStartedActivity());
		assertEquals(ReceiveNotesAction.getShareKey(link), assertAnnsNotesReceived());

		// a code holding a cut link still asks before opening the receive screen
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", cut(link)));
		ShadowLooper.idleMainLooper();
		assertNotSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void receiveByShakingWithTheSenderAtTheSamePlace() throws Exception {
		SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added to the shadow so getDefaultSensor finds it in shake().
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Location fair = new Location(LocationManager.GPS_PROVIDER);
		fair.setLatitude(22.53);
		fair.setLongitude(113.93);
		// Both accounts share this last known GPS position, so the shake match sees them at the
		// same place.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fair);

		// Ann's phone: the share posted, then the shake screen in send mode
		String link = annSendsTwoNotes();
		Intent sendMode = new Intent(context(), ShakeActivity.class);
		sendMode.putExtra(ShakeActivity.SHAKE_TYPE_BUNDLE_KEY, ShakeActivity.ShakeType.Send);
		sendMode.putExtra(ShakeActivity.SHARE_KEY_BUNDLE_KEY, ReceiveNotesAction.getShareKey(link));
		// setup runs the screen through create, start and resume, so it listens for the shake that
		// follows.
		ActivityController<ShakeActivity> annShake = Robolectric.buildActivity(ShakeActivity.class, sendMode).setup();
		shake();
		annShake.get().findViewById(R.id.shake_back_button).performClick();
		// Torn down so only BOB's shake screen is running when the next shakes are sent.
		annShake.pause().stop().destroy();

		// Bob's phone: the home bar's shake button, shaken until the sender is found
		Activity home = logIn(BOB);
		home.findViewById(R.id.shake_button).performClick();
		Intent receiveMode = shadowOf(home).getNextStartedActivity();
		ShakeActivity bobShake = start(receiveMode);
		// Shakes again on each poll, since a single shake need not find the sender before the
		// server has matched them.
		waitUntil(() -> {
			shake();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.receive_note_alert_content_format_string, ANN, "2"),
				shadowOf(found).getTitle().toString());
		shadowOf(found).clickOnItem(0);
		// Accepting finishes the shake screen with a result that home then receives by hand.
		assertTrue(bobShake.isFinishing());

		shadowOf(home).receiveResult(receiveMode, Activity.RESULT_OK, shadowOf(bobShake).getResultIntent());
		start(shadowOf(home).getNextStartedActivity());
		assertEquals(ReceiveNotesAction.getShareKey(link), assertAnnsNotesReceived());
	}

	@Test
	public void receiveFromAShareLinkOpenedFromOutside() throws Exception {
		String link = annSendsTwoNotes();
		logIn(BOB);
		openFromOutside(link);
		assertEquals(ReceiveNotesAction.getShareKey(link), assertAnnsNotesReceived());
	}

	@Test
	public void aShareLinkOpenedWhileLoggedOutLeadsToTheLogin() throws Exception {
		startApp();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("prilaronote://receive?url="
				+ Uri.encode(SendNotesAction.generateShakeShareUrlWithShareKey("0123456789abcdef0123456789abcdef"))));
		view.setClass(context(), ReceviedNoteQRBeforeActivity.class);
		Activity before = start(view);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(before).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void receiveFromTheShareLinksOfALoginAskedThenReceivedOrDeclinedThenGone() throws Exception {
		register(ANN);
		register(BOB);
		addProductNote("Drill", "cordless");
		addProductNote("Saw", "circular");
		// Each send starts from a fresh login as ANN; after the first, row 0 of the home list is
		// the group of the two sent copies.
		String first = sendByEmail(logIn(ANN), 2, BOB);
		// the first row of the home list is now the group of the two sent copies
		String second = sendByEmail(logIn(ANN), 1, BOB);

		// asked once for each: the first asked is received, the other declined
		logIn(BOB);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.receive_note_alert_content_format_string, ANN, "2"),
				shadowOf(asked).getTitle().toString());
		// Cleared before accepting so the wait below can only end on the second share's dialog.
		ShadowAlertDialog.reset();
		shadowOf(asked).clickOnItem(0);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item 1 declines the other share.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String received = assertAnnsNotesReceived();
		// The test does not fix which share is asked about first, so either key passes.
		assertTrue(received.equals(ReceiveNotesAction.getShareKey(first))
				|| received.equals(ReceiveNotesAction.getShareKey(second)));
		// Both the received and the declined share leave the offered list.
		assertEquals(0, Database.getInstance().getAllReceiveShareUrl().size());

		// the declined share is not asked again
		ShadowAlertDialog.reset();
		startApp();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The declined share adds nothing; only the two notes of the accepted one are stored.
		assertEquals(2, Database.getInstance().getReceiveNoteCount());
	}

	@Test
	public void aSentNoteIsMarkedReceivedWithTheReceiversNameOnceFetched() throws Exception {
		String link = annSendsTwoNotes();

		// Bob's phone fetches the share
		String bobToken = request(reply -> WeitianClient.getInstance().login(BOB, PASSWORD, reply)).getString("auth_token");
		request(reply -> WeitianClient.getInstance().receiveNote(bobToken, ReceiveNotesAction.getShareKey(link), reply));

		// Ann opens her app again: the home screen checks her sent notes
		startApp();
		// Polls until both copies in the first sent group show Received, which the home screen
		// sets after checking with the server.
		waitUntil(() -> {
			List<NoteData> sent = Database.getInstance().getGroupedNoteList(NoteListType.Sent).get(0);
			return sent.get(0).getSendState() == SendNoteState.Received && sent.get(1).getSendState() == SendNoteState.Received;
		});
		for (NoteData note : Database.getInstance().getGroupedNoteList(NoteListType.Sent).get(0)) {
			assertEquals(BOB, note.getTo());
		}
	}

	@Test
	public void aShareAlreadyReceivedIsRefused() throws Exception {
		String link = annSendsTwoNotes();
		logIn(BOB);
		openFromOutside(link);
		// Waits for the first receive to finish before opening the same link again.
		waitUntil(() -> Database.getInstance().getReceiveNoteCount() == 2);

		ReceiveNoteQRActivity again = openFromOutside(link);
		String duplicate = context().getString(R.string.receive_duplicate_notes_message);
		waitUntil(() -> duplicate.equals(ShadowToast.getTextOfLatestToast()));
		// The duplicate is refused with a toast and the receive screen closes without adding
		// notes.
		assertTrue(again.isFinishing());
		assertEquals(2, Database.getInstance().getReceiveNoteCount());
		assertEquals(0, Database.getInstance().getAllReceiveShareUrl().size());

		// a link cut short after its prefix is refused as invalid
		ReceiveNoteQRActivity refused = openFromOutside(cut(link));
		waitUntil(() -> refused.isFinishing());
		// The refused cut link leaves one entry in the offered list, where the full duplicate left
		// none.
		assertEquals(1, Database.getInstance().getAllReceiveShareUrl().size());
	}

	/** The share link cut to five characters after its prefix, which no longer decode. */
	private static String cut(String link) {
		// The kept length is the prefix plus five characters; a link no longer than that makes
		// substring throw.
		int prefix = SendNotesAction.SHARE_URL_PREFIX.length();
		return link.substring(0, prefix + 5);
	}
}
