/*
 * Scans vendor-page addresses through the home screen's QR button and checks what the app saves.
 * Each test registers JSON pages and images on the backend and uses scan() to feed the scanner's
 * result back to the home screen. choose() then slides rows of the vendor-page list to pick them
 * and confirms, which returns to the home list. Assertions read the Database by library type, 0
 * for products, 1 for companies and 2 for contacts, and compare related items by their sorted
 * names. An address that matches no vendor page opens the browser instead.
 */
package com.prilaro.note.ShareNotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilaro.note.AppTestBase;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListAdapter;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.activities.CaptureActivity;
import com.prilaro.note.browser.BrowserActivity;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Vendor pages scanned with the home screen's QR button: the lookup's notes are listed,
 * the chosen ones saved with their items, images and relations; other addresses open the browser.
 */
public class VendorPageTest extends AppTestBase {

	@Test
	public void productPageAndProductListSaveChosenProducts() throws Exception {
		String logo = image("logo.jpg");
		String pump = image("pump.jpg");
		String card = image("li.jpg");
		// The page is looked up by its full address, so the same string is both registered and
		// scanned.
		String page = backend().getBaseUrl() + "/p/20";
		backend().addVendorPage(page, "{\"type\":\"product\",\"info\":{"
				+ "\"baseinfo\":{\"company_name\":\"Acme Pumps\",\"business_scope\":\"Pumps\",\"bgpic\":\"" + logo + "\"},"
				+ "\"proinfo\":{\"proname\":\"Pump <b>P-20</b>\",\"prodes\":\"Quiet &amp; <i>small</i>\",\"price\":\"120\","
				+ "\"moq\":\"10\",\"img\":[\"" + pump + "\"]},"
				+ "\"contact\":[{\"contact_name\":\"Li Wei\",\"contact_email\":\"li@acme.example\",\"contact_position\":\"Sales\","
				+ "\"contact_phone\":\"555\",\"img\":\"" + card + "\"}]}}");
		String list = backend().getBaseUrl() + "/pl/7";
		backend().addVendorPage(list, "{\"type\":\"productlist\",\"info\":["
				+ "{\"baseinfo\":{\"company_name\":\"Acme Pumps\"},\"proinfo\":{\"proname\":\"Pump P-30\",\"img\":[]}},"
				+ "{\"baseinfo\":{\"company_name\":\"Acme Pumps\"},\"proinfo\":{\"proname\":\"Pump P-40\",\"img\":[]}}]}");

		Activity home = startApp();
		// One row, the product, is offered; choosing it also saves its company and its contact.
		home = choose(scan(home, page), 1, 0);
		assertEquals(1, vendorRows(home));
		NoteData product = onlyNote(0);
		assertEquals(NoteData.TranferType.Receive, product.getTransferType());
		assertEquals("qrshare", product.getFrom());
		// Markup is stripped from prodes and &amp; decoded, so "Quiet &amp; <i>small</i>" is
		// stored as "Quiet & small".
		assertEquals("Quiet & small", product.getProduct().getDescription());
		// Both sides are parsed into maps, so key order and spacing in the stored message do not
		// matter; price and moq end up under Price and MOQ.
		assertEquals(new Gson().fromJson("{\"Price\":\"120\",\"MOQ\":\"10\"}", Map.class),
				new Gson().fromJson(product.getStructuredMessage(), Map.class));
		NoteData company = onlyNote(1);
		NoteData contact = onlyNote(2);
		assertEquals("Acme Pumps", company.getTitle());
		assertEquals("li@acme.example", contact.getContact().getEmail());
		assertEquals(names("Acme Pumps"), related(product, 1));
		assertEquals(names("Li Wei"), related(product, 2));
		assertEquals(names("Li Wei"), related(company, 2));
		assertEquals(names("Pump P-20"), related(contact, 0));
		// Images are fetched after the notes are stored, so the test polls until each item's image
		// row has an id and a file.
		waitUntil(() -> downloaded(product.getProduct().getImage()) && downloaded(company.getCompany().getImage())
				&& downloaded(contact.getContact().getImage()));

		// A list from the same company: only the chosen row is saved, to the company already kept.
		home = choose(scan(home, list), 2, 1);
		assertEquals(2, vendorRows(home));
		// Two product notes now: P-20 from the page and P-40 chosen from the list; the unchosen
		// P-30 is not saved.
		assertEquals(2, Database.getInstance().getNoteList(0).size());
		assertEquals(names("Acme Pumps"), related(noteTitled(0, "Pump P-40"), 1));
		assertEquals(1, Database.getInstance().getNoteList(1).size());
		// The one company note is related to both products.
		assertEquals(names("Pump P-20", "Pump P-40"), related(onlyNote(1), 0));
	}

	@Test
	public void companyPageAndContactCardSaveCompanyContactsAndChosenProduct() throws Exception {
		String logo = image("logo.jpg");
		String valve = image("valve.jpg");
		String card = image("ana.jpg");
		String page = backend().getBaseUrl() + "/c/3";
		backend().addVendorPage(page, "{\"type\":\"company\",\"info\":{"
				+ "\"baseinfo\":{\"company_name\":\"Blue Valves\",\"business_scope\":\"Valves\",\"bgpic\":\"" + logo + "\","
				+ "\"company_text\":\"Hall 5\"},"
				+ "\"contact\":[{\"type\":\"9\",\"content\":\"Ana Ruiz\"},{\"type\":\"2\",\"content\":\"ana@blue.example\"},"
				+ "{\"type\":\"4\",\"content\":\"777\"},{\"type\":\"10\",\"content\":\"Buyer\"}],"
				+ "\"card\":\"" + card + "\",\"demand\":\"Wants a catalogue\","
				+ "\"prolist\":[{\"proinfo\":{\"proname\":\"Valve V-1\",\"img\":[]}},"
				+ "{\"proinfo\":{\"proname\":\"Valve V-2\",\"img\":[\"" + valve + "\"]}}]}}");
		String contactCard = backend().getBaseUrl() + "/card/9";
		backend().addVendorPage(contactCard, "{\"type\":\"contact\",\"info\":{\"baseinfo\":{\"company_name\":\"Blue Valves\"},"
				+ "\"contact\":[{\"type\":\"2\",\"content\":\"tom@blue.example\"}],\"demand\":\"Call back\"}}");

		// The company is row 0, its products follow; a product brings its company and contact.
		Activity home = choose(scan(startApp(), page), 3, 2);
		assertEquals(1, vendorRows(home));
		// Only the chosen Valve V-2 is saved; Valve V-1 was offered but not chosen.
		assertEquals("Valve V-2", onlyNote(0).getTitle());
		NoteData company = onlyNote(1);
		assertEquals("Valves", company.getCompany().getBusinessScope());
		assertEquals("Hall 5", company.getCompany().getDesc());
		NoteData contact = onlyNote(2);
		assertEquals("Ana Ruiz", contact.getTitle());
		// The page's demand text becomes the contact note's memo.
		assertEquals("Wants a catalogue", contact.getMemo());
		assertEquals("777", contact.getContact().getTelephone());
		assertEquals("Buyer", contact.getContact().getPosition());
		assertEquals(names("Valve V-2"), related(company, 0));
		assertEquals(names("Ana Ruiz"), related(company, 2));
		waitUntil(() -> downloaded(contact.getContact().getImage()) && downloaded(onlyNote(0).getProduct().getImage()));

		// A card without a name takes the company's; the company keeps its one note.
		assertEquals(2, vendorRows(choose(scan(home, contactCard), 1, 0)));
		assertEquals(2, Database.getInstance().getNoteList(2).size());
		NoteData tom = noteTitled(2, "Blue Valves");
		assertEquals("tom@blue.example", tom.getContact().getEmail());
		assertEquals("Call back", tom.getMemo());
		// The card page carries no picture, so the new contact has no image.
		assertNull(tom.getContact().getImage());
		assertEquals(1, Database.getInstance().getNoteList(1).size());
		// Still one company note, now related to both contacts.
		assertEquals(names("Ana Ruiz", "Blue Valves"), related(onlyNote(1), 2));
	}

	@Test
	public void aPageWithTwoKnownContactsLinksEachToItsOwnProducts() throws Exception {
		// Three product pages of Acme Pumps; the third names both contacts that the first two
		// already saved.
		String page = backend().getBaseUrl() + "/p/";
		backend().addVendorPage(page + "1", productPage("Pump P-1", "Li Wei"));
		backend().addVendorPage(page + "2", productPage("Pump P-2", "Ann Lee"));
		backend().addVendorPage(page + "3", productPage("Pump P-3", "Li Wei", "Ann Lee"));
		Activity home = startApp();
		for (int i = 1; i <= 3; i++) {
			home = choose(scan(home, page + i), 1, 0);
		}
		// Li Wei gets P-1 and P-3, Ann Lee gets P-2 and P-3; neither contact takes the other's
		// product.
		assertEquals(names("Pump P-1", "Pump P-3"), related(noteTitled(2, "Li Wei"), 0));
		assertEquals(names("Pump P-2", "Pump P-3"), related(noteTitled(2, "Ann Lee"), 0));
	}

	@Test
	public void unknownAddressOpensBrowser() throws Exception {
		Activity home = startApp();
		String address = backend().getBaseUrl() + "/Stand/12";
		BrowserActivity browser = scan(home, address);
		// The unmatched address is loaded unchanged into the browser's web view, and nothing is
		// saved.
		assertEquals(address, shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
		assertTrue(Database.getInstance().getNoteList(0).isEmpty());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the home QR button, answers the scanner with text and starts the screen the app opens. */
	private static <T extends Activity> T scan(Activity home, String text) throws Exception {
		home.findViewById(R.id.qrcode_button).performClick();
		Intent scanner = shadowOf(home).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		// The scanner's answer comes back as an activity result with the text under "result".
		shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", text));
		// The home screen looks the address up before it starts the next screen, so the test polls
		// for the intent.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The type is inferred from the caller's variable; a different screen fails there with
		// ClassCastException.
		return start(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Waits for the vendor-page list, checks its row count, slides the rows right to choose them,
	 * confirms and returns the home screen the list opens.
	 */
	private static Activity choose(Activity list, int rowCount, int... positions) throws Exception {
		assertTrue(list instanceof WeitianURLQRCodeNoteListActivity);
		ListView rows = (ListView) list.findViewById(R.id.wn_list_view_activity_list_view);
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(rowCount, rows.getAdapter().getCount());
		// a row is drawn again when its picture arrives, which would undo a slide under way
		waitUntil(() -> picturesArrived((LibraryItemNoteListAdapter) rows.getAdapter()));
		for (int position : positions) {
			// Each slide chooses one row; on a company page the company is row 0 and its products
			// follow.
			swipeRight(rows, position);
		}
		list.findViewById(R.id.toolbar_action_bottom_confirm_button).performClick();
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(LibraryItemNotesListActivity.class.getName(), home.getComponent().getClassName());
		// The list returns to the home list with CLEAR_TOP set; the home returned is a new
		// instance started from that intent.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		return start(home);
	}

	private static boolean picturesArrived(LibraryItemNoteListAdapter rows) {
		for (List<NoteData> row : rows.getDataSource().getNoteList()) {
			NoteData note = row.get(0);
			// Type 0 reads the product, 1 the company, any other type the contact.
			LibraryItemInterface item = note.getType() == 0 ? note.getProduct() : note.getType() == 1 ? note.getCompany() : note.getContact();
			ImageData image = item == null ? null : item.getImage();
			// A row is pending only while its item has an image with a non-empty remote URL and no
			// file yet; rows without an item, an image or a URL count as arrived.
			if (image != null && image.getRemoteURL() != null && image.getRemoteURL().length() > 0 && !image.imageFileExists()) {
				return false;
			}
		}
		return true;
	}

	/** How many rows of the home list show notes from vendor pages ("From qrshare"). */
	private static int vendorRows(Activity home) {
		// Formats the "From" line for qrshare as the list rows show it, then counts the text views
		// that match.
		return count(home.getWindow().getDecorView(), home.getString(R.string.from_format_string, "qrshare"));
	}

	private static int count(View view, String text) {
		// Only a shown text view whose whole text equals the string counts, so hidden rows are
		// left out.
		int count = view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += count(((ViewGroup) view).getChildAt(i), text);
			}
		}
		return count;
	}

	/** The one stored note of the library type. */
	private static NoteData onlyNote(int type) {
		List<NoteData> notes = Database.getInstance().getNoteList(type);
		// Fails unless exactly one note of that type is stored.
		assertEquals(1, notes.size());
		return notes.get(0);
	}

	private static NoteData noteTitled(int type, String title) {
		for (NoteData note : Database.getInstance().getNoteList(type)) {
			if (note.getTitle().equals(title)) {
				return note;
			}
		}
		throw new AssertionError("no note " + title);
	}

	/** The names of the note's related items of the library type, sorted. */
	private static List<String> related(NoteData note, int libraryType) {
		List<String> names = new ArrayList<String>();
		for (LibraryItemInterface item : note.getRelativeLibraryItemList(libraryType)) {
			names.add(item.getName());
		}
		// Sorted, so callers give the expected names in alphabetical order, for example names("Ana
		// Ruiz", "Blue Valves").
		Collections.sort(names);
		return names;
	}

	private static List<String> names(String... names) {
		return Arrays.asList(names);
	}

	/** Whether the stored image's file has been fetched. */
	private static boolean downloaded(ImageData image) {
		// An id above 0 means the image row was saved; the file check then shows that its download
		// finished.
		return image.getId() > 0 && image.imageFileExists();
	}

	/** A product page of Acme Pumps with the named contacts. */
	private static String productPage(String product, String... contacts) {
		List<String> cards = new ArrayList<String>();
		for (String contact : contacts) {
			// Names go in as they are, so they must hold no quote or backslash if the JSON is to
			// stay valid.
			cards.add("{\"contact_name\":\"" + contact + "\"}");
		}
		return "{\"type\":\"product\",\"info\":{\"baseinfo\":{\"company_name\":\"Acme Pumps\"},"
				+ "\"proinfo\":{\"proname\":\"" + product + "\",\"img\":[]},\"contact\":[" + String.join(",", cards) + "]}}";
	}

	/** Stores a JPEG on the server and returns its address. */
	private static String image(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 40 by 30 bitmap compressed as JPEG at quality 90 gives a real image for the app
		// to download.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return backend().storeFile(name, out.toByteArray());
	}
}
