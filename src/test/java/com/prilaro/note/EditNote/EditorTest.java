/*
 * Drives the note editor through the app's own screens under Robolectric, then reads the database
 * back to check what was saved. Each test either seeds notes with addNote or starts empty, and
 * opens the editor through the same taps and list rows its callers use. It fills rows found by
 * their title strings and saves with the top-right button. Robolectric only records started
 * intents, so startNext builds each next screen and returnResult feeds a finished screen's result
 * back to its caller. The camera and recorder screens are never built; answerCamera and
 * answerRecorder reply to their requests directly.
 */
package com.prilaro.note.EditNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaro.note.AppTestBase;
import com.prilaro.note.LibraryItemDetail.LibraryItemDetailActivity;
import com.prilaro.note.R;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.RelativeLibrary.RelativeLibraryListActivity;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListView;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.activities.ImageAttachmentViewerActivity;
import com.prilaro.note.activities.NormalCameraActivity;
import com.prilaro.note.activities.NormalVoiceRecordActivity;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.SendNoteState;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The note editor, started the way its callers start it.
 */
public class EditorTest extends AppTestBase {

	/**
	 * The first note comes from the home screen's new-photo popup with the camera skipped, and is
	 * checked as type 4, the type addNote uses for notes without a library item. Types 0, 1 and 2
	 * come from newNoteEditor, each with a photo on its item. assertNote expects exactly one note
	 * of each type.
	 */
	@Test
	public void createsStandaloneProductCompanyAndContactNotes() throws Exception {
		Activity home = startApp();
		home.findViewById(R.id.note_list_top_view_right_button).performClick();
		// The new-item button opens a popup window rather than an activity; the application's
		// shadow keeps the latest popup, whose content view holds the new-photo and new-text
		// buttons.
		shadowOf((Application) context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.new_photo_button).performClick();
		Activity camera = startNext(home);
		camera.findViewById(R.id.camera_skip_button).performClick();
		// Skipping the camera starts the editor, which only exists once startNext builds it from
		// the camera screen's recorded intent.
		NoteEditorActivity editor = startNext(camera);
		rate(editor, 2);
		field(editor, R.string.product_description).setText("Stand by the north gate");
		save(editor);

		editor = newNoteEditor(0);
		rate(editor, 5);
		field(editor, R.string.product_name).setText("Pump P-20");
		takePhoto(editor, R.id.create_note_row_title_image_view);
		save(editor);

		editor = newNoteEditor(1);
		rate(editor, 3);
		field(editor, R.string.company).setText("Acme");
		takePhoto(editor, R.id.create_note_row_title_image_view);
		save(editor);

		editor = newNoteEditor(2);
		// The contact's name is a fixed input found by id, not a titled row, so field cannot reach
		// it.
		rate(editor, 4);
		((EditText) editor.findViewById(R.id.create_note_name_input_text)).setText("Li Wei");
		takePhoto(editor, R.id.create_note_name_image_view);
		save(editor);

		// The note made from the photo button was rated 2 and described in the description row,
		// which becomes its title.
		assertNote(4, "Stand by the north gate", 2);
		NoteData product = assertNote(0, "Pump P-20", 5);
		assertEquals("Pump P-20", product.getProduct().getName());
		assertImageStored(product.getProduct().getImage());
		NoteData company = assertNote(1, "Acme", 3);
		assertEquals("Acme", company.getCompany().getName());
		assertImageStored(company.getCompany().getImage());
		NoteData contact = assertNote(2, "Li Wei", 4);
		assertEquals("Li Wei", contact.getContact().getName());
		assertImageStored(contact.getContact().getImage());
	}

	/**
	 * Every seeded note but the last is stored in state 3, and the checks expect each edited note
	 * and its item at state 2 after saving. The standalone note is stored in state 1 and is still
	 * expected at 1 after its edit.
	 */
	@Test
	public void editsNotesOfEveryTypeFromTheHomeList() throws Exception {
		NoteData product = addNote(0, product("Pump"), "{\"Price\":\"10\"}", 3);
		CompanyData acme = company("Acme");
		acme.setBusinessScope("Pumps");
		NoteData company = addNote(1, acme, "", 3);
		ContactData li = contact("Li Wei");
		li.setTelephone("555-0100");
		NoteData contact = addNote(2, li, "", 3);
		ExhibitionData fair = new ExhibitionData();
		fair.setName("Canton Fair");
		NoteData exhibition = addNote(3, fair, "", 3);
		NoteData standalone = addNote(4, null, "Stand 12", 1);
		// Each test that opens seeded notes from a list clears this flag before startApp; the test
		// that creates notes in an empty store leaves it as it is.
		WeitianApp.getInstance().setFirstNoteList(false);
		Activity home = startApp();

		NoteEditorActivity editor = openFromList(home, "Pump");
		field(editor, R.string.unit_price).setText("12.50");
		save(editor);
		editor = openFromList(home, "Acme");
		field(editor, R.string.operating_range).setText("Valves");
		save(editor);
		editor = openFromList(home, "Li Wei");
		field(editor, R.string.tel).setText("555-0199");
		save(editor);
		editor = openFromList(home, "Canton Fair");
		rate(editor, 5);
		save(editor);
		editor = openFromList(home, "Stand 12");
		field(editor, R.string.product_description).setText("Samples on Monday");
		save(editor);

		// reload fetches each note anew by id, so the checks see what the editor's save stored
		// rather than the objects passed to addNote.
		product = reload(product);
		assertTrue(product.getStructuredMessage().contains("\"Price\":\"12.50\""));
		assertEquals(2, product.getProduct().getState());
		company = reload(company);
		assertEquals("Valves", company.getCompany().getBusinessScope());
		assertEquals(2, company.getCompany().getState());
		contact = reload(contact);
		assertEquals("555-0199", contact.getContact().getTelephone());
		assertEquals(2, contact.getContact().getState());
		exhibition = reload(exhibition);
		assertEquals(5, exhibition.getRating());
		assertEquals(2, exhibition.getExhibition().getState());
		for (NoteData synced : new NoteData[] { product, company, contact, exhibition }) {
			assertEquals(2, synced.getState());
		}
		// a note never synced stays new
		standalone = reload(standalone);
		assertEquals("Samples on Monday", standalone.getTitle());
		assertEquals(1, standalone.getState());
	}

	@Test
	public void addsAnOptionalFieldThroughTheMoreFieldsList() throws Exception {
		NoteEditorActivity editor = newTextNoteEditor(startApp());
		assertNull(findRow(editor, R.string.remarks));

		editor.findViewById(R.id.create_note_bottom_bar_more_button).performClick();
		// The recorded request keeps its request code, which returnResult needs to route the
		// more-fields answer to the editor's onActivityResult.
		IntentForResult moreRequest = shadowOf(editor).getNextStartedActivityForResult();
		Activity moreList = start(moreRequest.intent);
		ListView fields = (ListView) moreList.findViewById(R.id.note_edit_more_input_field_listView);
		int remarks = indexOf(fields, editor.getString(R.string.remarks));
		// indexOf counts the list's child views, so Remarks must be among the rows drawn, and the
		// index serves as both position and id.
		fields.performItemClick(fields.getChildAt(remarks), remarks, remarks);
		returnResult(moreList, editor, moreRequest);

		field(editor, R.string.remarks).setText("Ask for the catalogue");
		save(editor);
		// The Remarks row ends up in the note's memo; a new text note is stored as type 4.
		assertEquals("Ask for the catalogue", Database.getInstance().getNoteList(4).get(0).getMemo());
	}

	/**
	 * Seeded relations: Pump is linked to Acme and Ann, and Ann is linked to Valve. After the
	 * edits Pump's companies must be only Bolt, its people Ann and Li Wei, and Ann's products Pump
	 * and Valve.
	 */
	@Test
	public void linksAndUnlinksRelatedProductsCompaniesAndContacts() throws Exception {
		CompanyData acme = company("Acme");
		addNote(1, acme, "", 1);
		addNote(1, company("Bolt"), "", 1);
		ContactData ann = contact("Ann");
		addNote(2, contact("Li Wei"), "", 1);
		ProductData valve = product("Valve");
		addNote(0, valve, "", 1);
		NoteData annNote = addNote(2, ann, "", 1, valve);
		NoteData pumpNote = addNote(0, product("Pump"), "", 1, acme, ann);
		WeitianApp.getInstance().setFirstNoteList(false);
		Activity home = startApp();

		NoteEditorActivity editor = openFromList(home, "Pump");
		link(editor, R.string.related_companies, "Bolt");
		unlink(editor, R.string.related_companies, "Acme");
		link(editor, R.string.related_people, "Li Wei");
		save(editor);
		editor = openFromList(home, "Ann");
		link(editor, R.string.related_products, "Pump");
		save(editor);

		// assertRelated sorts the stored names, so expected names go in alphabetical order.
		assertRelated(pumpNote, 1, "Bolt");
		assertRelated(pumpNote, 2, "Ann", "Li Wei");
		assertRelated(annNote, 0, "Pump", "Valve");
	}

	@Test
	public void addsViewsAndDeletesPhotoAndVoiceAttachments() throws Exception {
		NoteData note = addNote(4, null, "Stand 12", 3);
		WeitianApp.getInstance().setFirstNoteList(false);
		Activity home = startApp();

		NoteEditorActivity editor = openFromList(home, "Stand 12");
		editor.findViewById(R.id.attachment_add_button).performClick();
		// The first entry of the add-type list is the one that opens the camera, which
		// answerCamera asserts by the class the editor started.
		clickDialogItem(editor.getResources().getStringArray(R.array.attachment_add_type_list)[0]);
		answerCamera(editor);
		editor.findViewById(R.id.create_note_bottom_bar_audio_button).performClick();
		answerRecorder(editor);
		save(editor);
		// The expected order is the order the attachments were added: the photo, then the
		// recording.
		assertAttachments(note, ResourceData.TYPE_IMAGE, ResourceData.TYPE_AUDIO);

		editor = openFromList(home, "Stand 12");
		// Tapping the attachment opens the viewer, whose preview must hold a decoded bitmap of the
		// JPEG that answerCamera sent.
		editor.findViewById(R.id.attachment_item_button).performClick();
		ImageAttachmentViewerActivity viewer = startNext(editor);
		ImageView preview = (ImageView) viewer.findViewById(R.id.image_attachment_preview_imageview);
		assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
		editor.findViewById(R.id.attachment_item_imageview).performLongClick();
		clickDialogItem(editor.getString(R.string.delete));
		save(editor);
		// After the long-press Delete and a save, the image is the one attachment expected to
		// remain.
		assertAttachments(note, ResourceData.TYPE_IMAGE);
	}

	@Test
	public void opensALibraryItemDetailAndOneOfItsNotesInTheEditor() throws Exception {
		ProductData pump = product("Pump");
		pump.setItemNumber("P-20");
		addNote(0, pump, "", 3);
		NoteData liNote = addNote(2, contact("Li Wei"), "", 3, pump);
		WeitianApp.getInstance().setFirstNoteList(false);
		Activity home = startApp();

		home.findViewById(R.id.main_page_bottom_view_product_button).performClick();
		Activity products = startNext(home);
		LibraryItemDetailActivity detail = openFromList(products, "Pump");
		// find reports only visible views, so the item number must actually be shown on the detail
		// screen.
		assertNotNull(find(detail.getWindow().getDecorView(), TextView.class, "P-20"));
		findRow(detail, R.id.library_item_detail_container_view, R.string.notes).performClick();
		Activity notes = startNext(detail);
		NoteEditorActivity editor = openFromList(notes, "Li Wei");

		// The editor must be opened for the seeded note itself: its id travels in the
		// EDIT_NOTE_ID_KEY extra, and 0 is the default when it is absent.
		assertEquals(liNote.getId(), editor.getIntent().getIntExtra(NoteEditorActivity.EDIT_NOTE_ID_KEY, 0));
		assertNotNull(find(editor.findViewById(R.id.create_note_container_view), TextView.class, "Li Wei"));
	}

	@Test
	public void namesANoteSavedWithABlankNameUnnamed() throws Exception {
		// A name of only spaces counts as blank, so the saved note's title and its product's name
		// are both the unnamed-product string. No star was tapped, so the rating is 0.
		NoteEditorActivity editor = newNoteEditor(0);
		field(editor, R.string.product_name).setText("   ");
		save(editor);

		NoteData note = assertNote(0, editor.getString(R.string.unnamed_product), 0);
		assertEquals(editor.getString(R.string.unnamed_product), note.getProduct().getName());
	}

	// ---------------------------------------------------------------- helpers

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T startNext(Activity caller) throws Exception {
		// Takes the caller's next recorded intent off its queue and builds, starts and shows that
		// activity. The cast is unchecked, so a wrong target type only fails where the result is
		// assigned.
		return (T) start(shadowOf(caller).getNextStartedActivity());
	}

	/**
	 * The editor for a new note of the type, opened by the new-item button of the list that
	 * picks related items, as that list opens it.
	 */
	private static NoteEditorActivity newNoteEditor(int libraryType) throws Exception {
		// The add-relative list needs a storage of already picked items; an empty one of the same
		// type means nothing is picked yet.
		RelativeLibraryItemListStorage storage = new RelativeLibraryItemListStorage();
		storage.libraryType = libraryType;
		Intent intent = new Intent(context(), RelativeLibraryListActivity.class)
				.putExtra(RelativeLibraryListActivity.RELATIVE_LIBRARY_TYPE_BUNDLE_KEY, libraryType)
				.putExtra(RelativeLibraryListActivity.RELATIVE_LIBRARY_VIEW_TYPE_BUNDLE_KEY,
						RelativeLibraryListActivity.ViewType.AddRelative)
				.putExtra(RelativeLibraryListActivity.RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY, storage);
		Activity addList = start(intent);
		// That list's top-right button starts the editor; the list itself is left open and unused.
		addList.findViewById(R.id.note_list_top_view_right_button).performClick();
		return startNext(addList);
	}

	/** The home screen's new text note, opened in the editor as the home screen opens it. */
	private static NoteEditorActivity newTextNoteEditor(Activity home) throws Exception {
		home.findViewById(R.id.note_list_top_view_right_button).performClick();
		shadowOf((Application) context()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.new_text_button).performClick();
		return startNext(home);
	}

	/** Taps the row of the screen's list that shows the text and opens what the tap starts. */
	private static <T extends Activity> T openFromList(Activity screen, String text) throws Exception {
		tapRow(screen, text);
		return startNext(screen);
	}

	/** Taps the list row that shows the text. */
	private static void tapRow(Activity screen, String text) {
		// With dx 0 only a down and an up at the same point are sent, which the row takes as a
		// tap.
		swipeRow(screen, text, 0);
	}

	/**
	 * Scrolls the screen's list until the row that shows the text is in full view, then slides
	 * it by dx through the window (0 taps it) and lets the cell settle.
	 */
	private static void swipeRow(Activity screen, String text, int dx) {
		// Idling first lets pending layout and adapter work land before the rows are read.
		ShadowLooper.idleMainLooper();
		View window = screen.getWindow().getDecorView();
		ListView list = find(window, SlideSwitchListView.class, null);
		View row = null;
		// setSelection(i) scrolls row i to the top, and the search stops at the first scroll that
		// brings a matching row fully into view. Rows cut off at either edge are skipped so the
		// touch lands inside the row. If no row matches, the assertion fails with the text as its
		// message.
		for (int i = 0; row == null && i < list.getCount(); i++) {
			list.setSelection(i);
			ShadowLooper.idleMainLooper();
			for (int j = 0; j < list.getChildCount(); j++) {
				View child = list.getChildAt(j);
				if (child.getTop() >= 0 && child.getBottom() <= list.getHeight() && findRowWithText(child, text) != null) {
					row = child;
				}
			}
		}
		assertNotNull(text, row);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// The slide is centred on the row. For a 480-pixel row and dx 150 it runs from 165 to 315
		// past the row's left edge; for dx -150 it runs from 315 to 165.
		float x = at[0] + row.getWidth() / 2f - dx / 2f;
		float y = at[1] + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0) {
			// Two moves, a third of the way and then the whole way, 20 ms apart, give the list a
			// drag rather than a jump; the up lands at the final point.
			window.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x + dx / 3f, y, 0));
			window.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		// 300 ms gives the cell time to finish sliding before the next step reads or taps it.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	/**
	 * Adds the item to the editor's related row through the list the row opens and that list's
	 * list of items to add, as a user picks it there.
	 */
	private static void link(Activity editor, int rowTitle, String name) throws Exception {
		// Two screens are chained. The related list opens for a result, its top-right button opens
		// the add list for another, and sliding a row right by 150 picks it there. Results go back
		// innermost first, because the related list must take in the picked items before its back
		// button closes it.
		findRow(editor, rowTitle).performClick();
		IntentForResult relatedRequest = shadowOf(editor).getNextStartedActivityForResult();
		Activity related = start(relatedRequest.intent);
		related.findViewById(R.id.note_list_top_view_right_button).performClick();
		IntentForResult addRequest = shadowOf(related).getNextStartedActivityForResult();
		Activity add = start(addRequest.intent);
		swipeRow(add, name, 150);
		add.findViewById(R.id.toolbar_action_bottom_confirm_button).performClick();
		returnResult(add, related, addRequest);
		related.findViewById(R.id.note_list_top_view_left_button).performClick();
		returnResult(related, editor, relatedRequest);
	}

	/** Removes the item from the editor's related row: slid left in the list, then Delete. */
	private static void unlink(Activity editor, int rowTitle, String name) throws Exception {
		findRow(editor, rowTitle).performClick();
		IntentForResult relatedRequest = shadowOf(editor).getNextStartedActivityForResult();
		Activity related = start(relatedRequest.intent);
		// Sliding left by 150 brings up the row's menu, whose Delete entry removes the item from
		// the related list.
		swipeRow(related, name, -150);
		clickDialogItem(related.getString(R.string.delete));
		related.findViewById(R.id.note_list_top_view_left_button).performClick();
		returnResult(related, editor, relatedRequest);
	}

	/** Hands the result of a finished screen to the screen that started it for that result. */
	private static void returnResult(Activity finished, Activity caller, IntentForResult request) {
		// The screen must already be finishing; its result code and intent, read from its shadow,
		// are delivered with the original request code.
		assertTrue(finished.isFinishing());
		shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	private static void assertRelated(NoteData note, int libraryType, String... names) {
		List<String> related = new ArrayList<String>();
		for (LibraryItemInterface item : Database.getInstance().getRelationObjectList(note, libraryType)) {
			related.add(item.getName());
		}
		Collections.sort(related);
		assertEquals(Arrays.asList(names), related);
	}

	/**
	 * Depth-first search for a SlideSwitchCell whose visible subtree holds a TextView with exactly
	 * this text; the outermost matching cell wins over any nested one.
	 */
	private static SlideSwitchCell findRowWithText(View view, String text) {
		if (view instanceof SlideSwitchCell && find(view, TextView.class, text) != null) {
			return (SlideSwitchCell) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				SlideSwitchCell found = findRowWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a child index, not an adapter position; fail throws, so -1 is never returned.
	 */
	private static int indexOf(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), TextView.class, text) != null) {
				return i;
			}
		}
		fail("no row " + text);
		return -1;
	}

	private static ProductData product(String name) {
		ProductData product = new ProductData();
		product.setName(name);
		return product;
	}

	private static CompanyData company(String name) {
		CompanyData company = new CompanyData();
		company.setName(name);
		return company;
	}

	private static ContactData contact(String name) {
		ContactData contact = new ContactData();
		contact.setName(name);
		return contact;
	}

	/**
	 * Stores a note of the type with its library item (none for type 4), both in the row state
	 * given, and its related items; the note's memo is the message when there is no item.
	 */
	private static NoteData addNote(int type, LibraryItemInterface item, String message, int state,
			LibraryItemInterface... relatedItems) {
		NoteData note = new NoteData();
		// With an item the title is its name and the memo is empty. Without one, as for type 4,
		// the message serves as both title and memo; the structured message is the message in both
		// cases.
		note.setTitle(item == null ? message : item.getName());
		note.setStructuredMessage(message);
		note.setMemo(item == null ? message : "");
		note.setLabel(UUID.randomUUID().toString());
		note.setFrom("");
		note.setTo("");
		note.setShareKey("");
		note.setBiaoqian("none");
		note.setSendState(SendNoteState.Normal);
		note.setTransferType(NoteData.TranferType.Normal);
		note.setState(state);
		if (item instanceof ProductData) {
			((ProductData) item).setState(state);
		} else if (item instanceof CompanyData) {
			((CompanyData) item).setState(state);
		} else if (item instanceof ContactData) {
			((ContactData) item).setState(state);
		} else if (item instanceof ExhibitionData) {
			((ExhibitionData) item).setState(state);
		}
		// One list per library type 0 to 2; each related item's type picks its list, so a type
		// outside that range throws.
		List<ArrayList<LibraryItemInterface>> related = new ArrayList<ArrayList<LibraryItemInterface>>();
		for (int libraryType = 0; libraryType < 3; libraryType++) {
			related.add(new ArrayList<LibraryItemInterface>());
		}
		for (LibraryItemInterface relatedItem : relatedItems) {
			related.get(relatedItem.getLibraryType()).add(relatedItem);
		}
		// The note, its item, an empty attachment list and the three related lists go to the
		// database in one call.
		Database.getInstance().addLibraryItemNote(note, item, type, new ArrayList<ResourceData>(),
				related.get(0), related.get(1), related.get(2));
		return note;
	}

	private static NoteData reload(NoteData note) {
		return Database.getInstance().getNoteWithId(note.getId());
	}

	private static void rate(Activity editor, int stars) {
		ViewGroup ratingView = (ViewGroup) editor.findViewById(R.id.note_editor_rating_view);
		// The rating view's children are the stars in order, so stars runs from 1; 3 taps the
		// third child.
		ratingView.getChildAt(stars - 1).performClick();
	}

	/** The input of the editor row with this title. */
	private static EditText field(Activity editor, int titleId) {
		View row = findRow(editor, titleId);
		// The row's title string is the assertion message, so a missing row names itself.
		assertNotNull(editor.getString(titleId), row);
		return find(row, EditText.class, null);
	}

	/** The editor row with this title, or null when it is not shown. */
	private static View findRow(Activity editor, int titleId) {
		return findRow(editor, R.id.create_note_container_view, titleId);
	}

	/** The row with this title in the screen's rows container, or null. */
	private static View findRow(Activity screen, int containerId, int titleId) {
		// Only direct children of the container are rows, and each is matched by a visible
		// TextView that shows exactly the title string.
		ViewGroup rows = (ViewGroup) screen.findViewById(containerId);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (find(rows.getChildAt(i), TextView.class, screen.getString(titleId)) != null) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** The first view of the type, showing the text when it is not null, on screen in view. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type, String text) {
		// A view that is not VISIBLE hides its whole subtree, so hidden rows and fields are never
		// found.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A non-null text casts the view to TextView, so text may only be given with a TextView
		// type or a subclass of it. The search is pre-order, so a matching parent is returned
		// before its children.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the picture and answers the camera it opens. */
	private static void takePhoto(Activity editor, int pictureId) {
		editor.findViewById(pictureId).performClick();
		answerCamera(editor);
	}

	/** Answers the camera the editor opened with a JPEG, as the camera returns a photo. */
	private static void answerCamera(Activity editor) {
		IntentForResult cameraRequest = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(NormalCameraActivity.class.getName(), cameraRequest.intent.getComponent().getClassName());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 40 by 30 bitmap is encoded at JPEG quality 90, and its bytes go in the
		// photo-result extra alongside the photo flag.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(editor).callOnActivityResult(cameraRequest.requestCode, Activity.RESULT_OK, new Intent()
				.putExtra("photo", true).putExtra("com.prilaro.note.PhotoAttachemntResult", jpeg.toByteArray()));
	}

	/** Answers the recorder the editor opened with one take, as the recorder returns its takes. */
	private static void answerRecorder(Activity editor) throws Exception {
		IntentForResult recorderRequest = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(NormalVoiceRecordActivity.class.getName(), recorderRequest.intent.getComponent().getClassName());
		ResourceData voice = new ResourceData();
		voice.setType(ResourceData.TYPE_AUDIO);
		// The take needs a real local file, since assertAttachments requires every stored
		// resource's file to exist; the bytes written only make the file non-empty.
		voice.generateLocalFilename();
		voice.setExtra("{\"Duration\":3}");
		FileOutputStream out = new FileOutputStream(voice.getLocalPath());
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();
		ArrayList<ResourceData> takes = new ArrayList<ResourceData>();
		takes.add(voice);
		shadowOf(editor).callOnActivityResult(recorderRequest.requestCode, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("com.prilaro.note.VoiceAttachemntResult", takes));
	}

	private static void clickDialogItem(String item) {
		// The latest dialog must be an AlertDialog with a list. Its entries are matched by
		// toString and clicked by index, and no match fails the test.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		fail("no item " + item);
	}

	/** The types of the note's stored attachments, in order, and their files. */
	private static void assertAttachments(NoteData note, Integer... types) {
		List<Integer> stored = new ArrayList<Integer>();
		// Each stored attachment's file must exist, and types must match in stored order.
		for (ResourceData resource : reload(note).getResourceList()) {
			stored.add(resource.getType());
			assertTrue(resource.resourceExist());
		}
		assertEquals(Arrays.asList(types), stored);
	}

	private static void save(Activity editor) {
		// The top-right button saves the note; the editor finishing afterwards shows the save went
		// through.
		editor.findViewById(R.id.note_list_top_view_right_button).performClick();
		assertTrue(editor.isFinishing());
	}

	/** The one stored note of the type, with its title and rating. */
	private static NoteData assertNote(int type, String title, int rating) {
		// getNoteList must return exactly one note of the type, so each test leaves a single note
		// per type it checks.
		List<NoteData> notes = Database.getInstance().getNoteList(type);
		assertEquals(1, notes.size());
		NoteData note = notes.get(0);
		assertEquals(title, note.getTitle());
		assertEquals(rating, note.getRating());
		return note;
	}

	private static void assertImageStored(ImageData image) throws Exception {
		// The image row is read back by id through the image DAO, and its file must exist on disk.
		ImageData stored = Database.getInstance().getImageDao().queryForId(image.getId());
		assertTrue(stored.imageFileExists());
	}
}
