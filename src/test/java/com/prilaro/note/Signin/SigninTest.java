/*
 * Drives the exhibition sign-in flows end to end against the test backend reached through
 * backend(). Each test seeds exhibitions and companies there, walks the app's screens under
 * Robolectric by tapping views and starting the intent each screen queues, and then reads the
 * stored notes back through Database. Both scan and the LocationActivity path end on the company
 * list, which chooseCompanies completes. waitUntil is used wherever the next screen or a list
 * adapter only appears after the app's own work has finished. The assertions expect the exhibition
 * as a type 3 note and each chosen company as a type 1 note.
 */
package com.prilaro.note.Signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.activities.CaptureActivity;
import com.prilaro.note.activities.LocationActivity;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Exhibition sign-in: by the sign-in QR code from the home screen, or from the nearby
 * exhibitions of LocationActivity; the exhibition becomes a note and the chosen companies
 * become company notes.
 */
public class SigninTest extends AppTestBase {

	@Test
	public void signinCodeSavesExhibitionAndChosenCompanies() throws Exception {
		// Coordinates are passed longitude first. The fair has two company rows, and only Acme
		// Pumps has an image.
		int fair = fairWithCompanies("Canton Fair", 113.26, 23.10);

		Activity companies = scan(startApp(), signinCode(fair));
		// The exhibition note and its image file are checked before any company is chosen, so they
		// must be stored as soon as the company list opens.
		NoteData exhibition = onlyNote(3);
		assertEquals("Canton Fair", exhibition.getExhibition().getName());
		assertTrue(exhibition.getExhibition().getImage().imageFileExists());

		// Choosing rows 0 and 1 of the two rows makes one company note for each. noteTitles sorts
		// the titles, so the expected list does not depend on database order.
		chooseCompanies(companies, 2, 0, 1);
		assertEquals(names("Acme Pumps", "Blue Valves"), noteTitles(1));
		assertTrue(companyNote("Acme Pumps").getCompany().getImage().imageFileExists());
	}

	@Test
	public void nearbyExhibitionSigninSavesChosenCompanies() throws Exception {
		// Only Canton Fair lies next to the faked position set below (113.27, 23.11), so the
		// nearby list is expected to hold one row and leave Shanghai Expo out.
		fairWithCompanies("Canton Fair", 113.26, 23.10);
		backend().addExhibition("Shanghai Expo", 121.47, 31.23, null);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(113.27);
		here.setLatitude(23.11);
		LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// LocationActivity reads this last known GPS fix from the shadowed LocationManager.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		LocationActivity nearby = start(new Intent(context(), LocationActivity.class));
		ListView exhibitions = (ListView) nearby.findViewById(R.id.lv_exhibition);
		waitUntil(() -> exhibitions.getAdapter() != null);
		// The title is expected to be the nearby_exhibitions text with the row count appended,
		// here "1".
		assertEquals(nearby.getString(R.string.nearby_exhibitions) + 1,
				((TextView) nearby.findViewById(R.id.title)).getText().toString());
		assertEquals(1, exhibitions.getAdapter().getCount());
		View row = exhibitions.getChildAt(0);
		assertEquals("Canton Fair", ((TextView) row.findViewById(R.id.exhibitionText)).getText().toString());

		// Tapping the row opens a check-in dialog. Its positive button starts the company list,
		// which is polled for because it appears only after the sign-in work.
		exhibitions.performItemClick(row, 0, 0);
		AlertDialog checkIn = (AlertDialog) ShadowDialog.getLatestDialog();
		checkIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(nearby).peekNextStartedActivity() != null);
		Activity companies = start(shadowOf(nearby).getNextStartedActivity());
		assertEquals("Canton Fair", onlyNote(3).getTitle());
		assertTrue(onlyNote(3).getExhibition().getImage().imageFileExists());

		// Only row 1 is chosen, so Blue Valves is the one company note and Acme Pumps is not
		// stored.
		chooseCompanies(companies, 2, 1);
		assertEquals(names("Blue Valves"), noteTitles(1));
	}

	@Test
	public void secondSigninMakesNoSecondNotes() throws Exception {
		int fair = fairWithCompanies("Canton Fair", 113.26, 23.10);
		Activity home = startApp();
		// The first sign-in chooses only row 0, so one exhibition note and one company note exist
		// before the second scan.
		home = chooseCompanies(scan(home, signinCode(fair)), 2, 0);

		// The second sign-in of the same fair chooses both rows. Acme Pumps is chosen again and
		// must not be stored twice.
		chooseCompanies(scan(home, signinCode(fair)), 2, 0, 1);
		// The exhibition note is not duplicated, and the company notes total two, not three.
		assertEquals(1, Database.getInstance().getNoteList(3).size());
		assertEquals(names("Acme Pumps", "Blue Valves"), noteTitles(1));
	}

	@Test
	public void aCompanyImageThatFailsToDownloadStillShowsTheCompanies() throws Exception {
		int fair = backend().addExhibition("Canton Fair", 113.26, 23.10, null);
		// The image address points to a file that was never stored, so downloading it fails.
		backend().addExhibitionCompany(fair, "Acme Pumps", "Pumps", backend().getBaseUrl() + "/files/missing.jpg");

		// The list must still show its single row, and choosing it must still save the note.
		chooseCompanies(scan(startApp(), signinCode(fair)), 1, 0);
		assertEquals(names("Acme Pumps"), noteTitles(1));
	}

	// ---------------------------------------------------------------- helpers

	/** An exhibition with an image and two companies, one with an image. Returns its id. */
	private static int fairWithCompanies(String name, double longitude, double latitude) {
		// The image address comes from the server's storeFile, so the app downloads it like any
		// real image.
		int id = backend().addExhibition(name, longitude, latitude, image("fair.jpg"));
		backend().addExhibitionCompany(id, "Acme Pumps", "Pumps", image("acme.jpg"));
		backend().addExhibitionCompany(id, "Blue Valves", "Valves", null);
		return id;
	}

	/**
	 * The QR text is the backend's getexhibition address with the exhibition id appended, for
	 * example base + "/getexhibition/7".
	 */
	private static String signinCode(int exhibitionId) {
		return backend().getBaseUrl() + "/getexhibition/" + exhibitionId;
	}

	/** Taps the home QR button, answers the scanner with text and starts the screen the app opens. */
	private static Activity scan(Activity home, String text) throws Exception {
		// The QR button must start CaptureActivity. The test then skips the real scanner and
		// delivers RESULT_OK with the text under the "result" extra.
		home.findViewById(R.id.qrcode_button).performClick();
		Intent scanner = shadowOf(home).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", text));
		// peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
		// below can still take it.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		return start(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Waits for the company list, checks its row count, slides the rows right to choose them,
	 * taps Done and returns the home screen it opens.
	 */
	private static Activity chooseCompanies(Activity companies, int rowCount, int... positions) throws Exception {
		assertTrue(companies instanceof SigninCompanyListActivity);
		// The company list is found by searching the whole window, because the adapter is set
		// later by the app.
		waitUntil(() -> listView(companies.getWindow().getDecorView()).getAdapter() != null);
		ListView rows = listView(companies.getWindow().getDecorView());
		// Gives pending main-thread work one second of looper time, so the rows exist before they
		// are counted and swiped.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(rowCount, rows.getAdapter().getCount());
		// Each position is swiped in the order given. Positions are list indexes, not ids.
		for (int position : positions) {
			swipeRight(rows, position);
		}
		// Done must open the note list screen, which is then started and returned so a later scan
		// can use it as the home screen.
		companies.findViewById(R.id.note_list_top_view_right_button).performClick();
		Intent home = shadowOf(companies).getNextStartedActivity();
		assertEquals(LibraryItemNotesListActivity.class.getName(), home.getComponent().getClassName());
		return start(home);
	}

	/**
	 * Depth-first search in child order. It returns the first ListView found, the view itself if
	 * it is one, and null when the tree has none.
	 */
	private static ListView listView(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The one stored note of the library type. */
	private static NoteData onlyNote(int type) {
		// Fails unless exactly one note of that type is stored, so an empty or duplicated result
		// is caught here.
		List<NoteData> notes = Database.getInstance().getNoteList(type);
		assertEquals(1, notes.size());
		return notes.get(0);
	}

	private static NoteData companyNote(String name) {
		// Returns the first type 1 note whose title matches exactly.
		for (NoteData note : Database.getInstance().getNoteList(1)) {
			if (note.getTitle().equals(name)) {
				return note;
			}
		}
		throw new AssertionError("no company note " + name);
	}

	/** The titles of the stored notes of the library type, sorted. */
	private static List<String> noteTitles(int type) {
		List<String> titles = new ArrayList<String>();
		for (NoteData note : Database.getInstance().getNoteList(type)) {
			titles.add(note.getTitle());
		}
		// Sorting makes comparisons with names() independent of storage order, so callers must
		// pass expected names already sorted.
		Collections.sort(titles);
		return titles;
	}

	private static List<String> names(String... names) {
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, names);
		return list;
	}

	/** Stores a JPEG on the server and returns its address. */
	private static String image(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 64 x 32 bitmap compressed as JPEG at quality 90 gives real image bytes to
		// upload.
		Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return backend().storeFile(name, out.toByteArray());
	}
}
