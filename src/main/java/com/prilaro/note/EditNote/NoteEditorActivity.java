/*
 * Lets the user create or edit one note whose rows come from an NoteEditorListAdapter subclass
 * chosen by note type and by whether an id was passed. onCreate reads the extras, closes at once
 * when the id cannot be edited, then builds the adapter before the bars and reload that depend on
 * it. Capture screens report back through handleMediaResult, using a userInfo map that carries the
 * target row's type and key. The related-items and more-fields screens report back through
 * onActivityResult by request code. Saving reads the note, library item, resources and three
 * related lists from the adapter and writes them through Database, then broadcasts a list change.
 */
package com.prilaro.note.EditNote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.RelativeLibrary.RelativeLibraryListActivity;
import com.prilaro.note.Utilities.SimpleDialogManager;
import com.prilaro.note.Utilities.WeitianConstants;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.activities.CaptureMediaHandlerActivity;
import com.prilaro.note.activities.ImageAttachmentViewerActivity;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.NoteListType;
import com.prilaro.note.interfaces.CreateNoteListEventListener;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.prilaro.note.views.TopBar.NoteTopBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Creates or edits a note of any type. The type comes from EditNoteType (0 product, 1 company,
 * 2 contact, 3 exhibition, 4 standalone); EditNoteId, when present, names the note to edit.
 * The rows come from the matching NoteEditorListAdapter; the right top-bar button saves, the left
 * one and back cancel.
 */
public class NoteEditorActivity extends CaptureMediaHandlerActivity implements
		CreateNoteListEventListener, NoteEditorListAdapter.CustomCameraEventListener {

	public static final String EDIT_NOTE_TYPE_KEY = "com.prilaro.note.IntentExtra.EditNoteType";
	/**
	 * Whether the editor edits or creates depends on whether this key is present, not on its
	 * value; the value is read as an int, defaulting to 0.
	 */
	public static final String EDIT_NOTE_ID_KEY = "com.prilaro.note.IntentExtra.EditNoteId";
	/**
	 * Read with a default of true, so leaving it out keeps the related-item rows.
	 */
	public static final String SHOULD_SHOW_RELATIVE_KEY = "com.prilaro.note.INtentExtra.SHOULD_SHOW_RELATIVE";
	public static final String DEFAULT_AUDIO_KEY = "com.prilaro.note.IntentExtra.DefaultAudio";
	public static final String DEFAULT_IMAGE_KEY = "com.prilaro.note.IntentExtra.DefaultImage";

	/**
	 * Request codes of the screens started here; the capture screens use the ordinals of
	 * EditNoteActivityRequestCode, which are smaller.
	 */
	public static final int REQUEST_CODE_RELATIVE_LIBRARY = 100;
	/**
	 * onActivityResult handles these two codes itself and passes every other code to the
	 * superclass.
	 */
	public static final int REQUEST_CODE_MORE_INPUT_FIELD = 101;

	/**
	 * Keys of the userInfo handed to the capture screens: which row the media is for.
	 */
	private static final String USER_INFO_ROW_TYPE = "rowType";
	/**
	 * The row type is stored boxed as an Integer and handleMediaResult unboxes it, so every
	 * userInfo built here must carry both keys.
	 */
	private static final String USER_INFO_ROW_KEY = "rowKey";

	/**
	 * Set once in onCreate and then used for the adapter choice, the title and the top-bar colour.
	 */
	private int noteType;
	private NoteEditorListAdapter listAdapter;
	/**
	 * Assigned before createListAdapter because each adapter constructor receives it.
	 */
	private NoteEditorLinearLayout container;
	/**
	 * Assigned in setupBottomBar and read by reloadEditor, so that setup must run before the first
	 * reload.
	 */
	private View moreButton;

	/**
	 * True when the note exists and, for types 0 to 3, still has its product, company, contact or
	 * exhibition.
	 */
	public static boolean canEditWithNoteId(int noteId) {
		// Ids of zero or below are rejected before any database lookup; onCreate passes 0 when the
		// id key is present without an int.
		if (noteId <= 0) {
			return false;
		}
		NoteData note = Database.getInstance().getNoteWithId(noteId);
		if (note == null) {
			return false;
		}
		int type = note.getType();
		if (type == NoteData.TYPE_PRODUCT) {
			return note.getProduct() != null;
		} else if (type == NoteData.TYPE_COMPANY) {
			return note.getCompany() != null;
		} else if (type == NoteData.TYPE_CONTACT) {
			return note.getContact() != null;
		} else if (type == NoteData.TYPE_SIGNIN) {
			return note.getExhibition() != null;
		}
		// Any other type, such as a standalone note, needs no linked item to be editable.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android refuses window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_note);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			// An empty bundle lets every later lookup fall back to its default instead of failing
			// on null.
			extras = new Bundle();
		}

		noteType = getNoteType(extras);
		// Example: extras {EditNoteId: 5} give editing true and noteId 5; if note 5 has been
		// deleted, canEditWithNoteId is false and the screen closes.
		boolean editing = extras.containsKey(EDIT_NOTE_ID_KEY);
		int noteId = extras.getInt(EDIT_NOTE_ID_KEY, 0);
		if (editing && !canEditWithNoteId(noteId)) {
			finish();
			// Returning stops the setup from touching views of an activity that is already
			// finishing.
			return;
		}

		container = (NoteEditorLinearLayout) findViewById(R.id.create_note_container_view);
		listAdapter = createListAdapter(editing, noteId);

		// opened from the add-relative list: the new note gets no related items
		if (!extras.getBoolean(SHOULD_SHOW_RELATIVE_KEY, true)) {
			// The -8 rows are only marked removed, so their values stay in the adapter and still
			// reach saveNote.
			listAdapter.hideInputRowsWithType(-8);
		}

		Object defaultImage = extras.getSerializable(DEFAULT_IMAGE_KEY);
		// The instanceof check drops both a missing extra (null) and a value of any other type.
		if (defaultImage instanceof ImageData) {
			listAdapter.setDefaultImage((ImageData) defaultImage);
		}
		ResourceData defaultAudio = extras.getParcelable(DEFAULT_AUDIO_KEY);
		if (defaultAudio != null) {
			listAdapter.setDefaultAudio(defaultAudio);
		}

		// Runs after the adapter exists, because setupBottomBar asks it for the attachment key.
		setupTopBar(editing);
		setupBottomBar();
		setupGuide();

		// The adapter redraws only when the container holds it, so changes made before this line
		// are drawn by the reload that follows.
		container.setNoteEditorListAdapter(listAdapter);
		reloadEditor();
	}

	/**
	 * EditNoteType, or, when the camera's skip button came from the home screen without it, the
	 * type of the note list shown there (standalone for the other lists).
	 */
	private int getNoteType(Bundle extras) {
		if (extras.containsKey(EDIT_NOTE_TYPE_KEY)) {
			return extras.getInt(EDIT_NOTE_TYPE_KEY);
		}
		// Enum constants can be compared by reference; a missing or other list type leads to
		// TYPE_NONE.
		Object listType = extras.getSerializable(LibraryItemNotesListActivity.NOTE_LIST_TYPE_BUNDLE_KEY);
		if (listType == NoteListType.Product) {
			return NoteData.TYPE_PRODUCT;
		} else if (listType == NoteListType.Company) {
			return NoteData.TYPE_COMPANY;
		} else if (listType == NoteListType.Contact) {
			return NoteData.TYPE_CONTACT;
		}
		return NoteData.TYPE_NONE;
	}

	/**
	 * There is no adapter for a new exhibition note; such a note is made as a standalone one.
	 */
	private NoteEditorListAdapter createListAdapter(boolean editing, int noteId) {
		// An edited note of an unknown type, including TYPE_NONE, gets the standalone adapter.
		if (editing) {
			if (noteType == NoteData.TYPE_PRODUCT) {
				return new ProductExistNoteEditorListAdapter(noteId, this, this, this, container);
			} else if (noteType == NoteData.TYPE_COMPANY) {
				return new CompanyExistNoteEditorListAdapter(noteId, this, this, this, container);
			} else if (noteType == NoteData.TYPE_CONTACT) {
				return new ContactExistNoteEditorListAdapter(noteId, this, this, this, container);
			} else if (noteType == NoteData.TYPE_SIGNIN) {
				return new ExhibitionExistNoteEditorListAdapter(noteId, this, this, this, container);
			}
			return new StandaloneExistNoteEditorListAdapter(noteId, this, this, this, container);
		}
		// A new TYPE_SIGNIN note falls through to the standalone adapter, while getTitleId still
		// gives it the check-in title.
		if (noteType == NoteData.TYPE_PRODUCT) {
			return new ProductNewNoteEditorListAdapter(this, this, this, container);
		} else if (noteType == NoteData.TYPE_COMPANY) {
			return new CompanyNewNoteEditorListAdapter(this, this, this, container);
		} else if (noteType == NoteData.TYPE_CONTACT) {
			return new ContactNewNoteEditorListAdapter(this, this, this, container);
		}
		return new StandaloneNewNoteEditorListAdapter(this, this, this, container);
	}

	private void setupTopBar(boolean editing) {
		NoteTopBar topBar = (NoteTopBar) findViewById(R.id.create_note_top_bar);
		topBar.setNoteColor(WeitianConstants.noteColorValueFromNoteType(noteType));
		topBar.setTitleText(getString(getTitleId(editing)));
		topBar.setLeftButtonListener(new CommonTopBar.ButtonClickListener() {
			@Override
			public void buttonClick() {
				cancelEditing();
			}
		});
		topBar.setRightButtonListener(new CommonTopBar.ButtonClickListener() {
			@Override
			public void buttonClick() {
				saveNote();
			}
		});
	}

	private int getTitleId(boolean editing) {
		if (noteType == NoteData.TYPE_PRODUCT) {
			return editing ? R.string.product_note : R.string.new_product_note;
		} else if (noteType == NoteData.TYPE_COMPANY) {
			return editing ? R.string.company_note : R.string.new_company_note;
		} else if (noteType == NoteData.TYPE_CONTACT) {
			return editing ? R.string.note_for_contact : R.string.new_contact_note;
		} else if (noteType == NoteData.TYPE_SIGNIN) {
			// The same title is used whether the note is new or edited.
			return R.string.check_in_note;
		}
		return editing ? R.string.notes : R.string.new_note;
	}

	/**
	 * Camera, album and recorder add to the attachment row; more offers the hidden optional rows.
	 */
	private void setupBottomBar() {
		final String attachmentKey = listAdapter.getAttachmentListInputKey();
		View cameraButton = findViewById(R.id.create_note_bottom_bar_camera_button);
		View albumButton = findViewById(R.id.create_note_bottom_bar_album_button);
		View audioButton = findViewById(R.id.create_note_bottom_bar_audio_button);
		// With no attachment row, the three capture buttons are hidden; their listeners are still
		// attached below.
		if (attachmentKey == null) {
			cameraButton.setVisibility(View.GONE);
			albumButton.setVisibility(View.GONE);
			audioButton.setVisibility(View.GONE);
		}
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row type -4 sends the result to updateAttachmentValue in handleMediaResult,
				// using the adapter's attachment key.
				beginCamera(createCaptureIntent(), SOURCE_TYPE_IMAGE, createUserInfo(-4, attachmentKey));
			}
		});
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginCamera(createCaptureIntent(), SOURCE_TYPE_ALBUM, createUserInfo(-4, attachmentKey));
			}
		});
		audioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginAudioRecorder(createCaptureIntent(), createUserInfo(-4, attachmentKey));
			}
		});

		// Its visibility is set later by reloadEditor, not here.
		moreButton = findViewById(R.id.create_note_bottom_bar_more_button);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreInputFields();
			}
		});
	}

	/**
	 * The first-run hint over the editor; a tap hides it for good.
	 */
	private void setupGuide() {
		final FrameLayout guideView = (FrameLayout) findViewById(R.id.mengban);
		// The flag is kept by the application singleton, so hiding the hint once hides it on later
		// visits.
		if (WeitianApp.getInstance().isFirstNoteDetail()) {
			guideView.setVisibility(View.VISIBLE);
			guideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guideView.setVisibility(View.GONE);
					WeitianApp.getInstance().setFirstNoteDetail(false);
				}
			});
		} else {
			guideView.setVisibility(View.GONE);
		}
	}

	private void reloadEditor() {
		container.reloadData();
		// Example: two optional rows without values give a list of size 2, so the button shows;
		// once both are on screen the list is empty and the button goes.
		moreButton.setVisibility(listAdapter.getHiddenInputFieldList().size() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The "note" extra puts the camera and the recorder in their note-editing mode.
	 */
	private Intent createCaptureIntent() {
		Intent intent = new Intent();
		intent.putExtra("note", "note");
		return intent;
	}

	private HashMap<String, Object> createUserInfo(int rowType, String rowKey) {
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		// Autoboxed to Integer, which matches the cast in handleMediaResult.
		userInfo.put(USER_INFO_ROW_TYPE, rowType);
		userInfo.put(USER_INFO_ROW_KEY, rowKey);
		return userInfo;
	}

	private void showMoreInputFields() {
		ArrayList<BasicInputData> fieldList = listAdapter.getHiddenInputFieldList();
		// With nothing to offer, no screen is opened and no result comes back.
		if (fieldList.size() == 0) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(NoteEditorMoreInputFieldListActivity.INPUT_FIELD_LIST_BUNDLE_KEY, fieldList);
		Intent intent = new Intent(this, NoteEditorMoreInputFieldListActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_MORE_INPUT_FIELD);
	}

	// ---------------------------------------------------------------- save and cancel

	/**
	 * Saves a new note with its library item, or the changes of the edited one, then tells the
	 * note lists and closes.
	 */
	private void saveNote() {
		// All of this data is read from the adapter's current row values at the moment of the tap.
		NoteData note = listAdapter.getNoteData();
		Object libraryItem = listAdapter.getLibraryItemData();
		ArrayList<ResourceData> resourceList = listAdapter.getResourceDataList();
		// the adapters name them product, contact, company; the database takes product, company,
		// contact
		ArrayList<LibraryItemInterface> relativeProductList = listAdapter.getRelativeProductDataList();
		ArrayList<LibraryItemInterface> relativeContactList = listAdapter.getRelativeContactDataList();
		ArrayList<LibraryItemInterface> relativeCompanyList = listAdapter.getRelativeCompanyDataList();

		// A null editing note marks a new note; getEditingNote is documented that way.
		if (listAdapter.getEditingNote() == null) {
			if (resourceList == null) {
				// The add path always hands the database a non-null list; the update path passes
				// the adapter's list unchanged.
				resourceList = new ArrayList<ResourceData>();
			}
			// Example: a new product note calls addLibraryItemNote(note, item, TYPE_PRODUCT,
			// resources, products, companies, contacts).
			Database.getInstance().addLibraryItemNote(note, libraryItem, note.getType(), resourceList,
					relativeProductList, relativeCompanyList, relativeContactList);
		} else {
			Database.getInstance().updateLibraryItemNote(note, libraryItem, resourceList,
					relativeProductList, relativeCompanyList, relativeContactList);
		}

		// Sent before finish so that open note lists can reload after this screen closes.
		sendBroadcast(new Intent(LibraryItemNotesListActivity.NOTE_LIST_CHANGE_ACTION));
		finish();
	}

	private void cancelEditing() {
		// Lets the adapter discard resources gathered during editing before the screen closes
		// without saving.
		listAdapter.clearUnsaveResource();
		finish();
	}

	@Override
	public void onBackPressed() {
		cancelEditing();
	}

	// ---------------------------------------------------------------- row events

	/**
	 * A related-items row (-8) opens the list of its items.
	 */
	@Override
	public void clickOnRow(int rowType, String rowKey) {
		// Taps on any other row type are ignored here.
		if (rowType == -8) {
			// This cast relies on a -8 row holding a RelativeLibraryItemListStorage.
			RelativeLibraryItemListStorage storage = (RelativeLibraryItemListStorage) listAdapter.getValueForKey(rowKey);
			Bundle bundle = new Bundle();
			bundle.putInt(RelativeLibraryListActivity.RELATIVE_LIBRARY_TYPE_BUNDLE_KEY, storage.libraryType);
			bundle.putSerializable(RelativeLibraryListActivity.RELATIVE_LIBRARY_VIEW_TYPE_BUNDLE_KEY,
					RelativeLibraryListActivity.ViewType.ShowRelative);
			// The storage goes out in the extras and comes back under the same key; its valueKey
			// then chooses the row to update in onActivityResult.
			bundle.putParcelable(RelativeLibraryListActivity.RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY, storage);
			Intent intent = new Intent(this, RelativeLibraryListActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_RELATIVE_LIBRARY);
		}
	}

	/**
	 * Offers photo, album, video and voice for the attachment row.
	 */
	@Override
	public void shouldAddAttachment(final int rowType, final String rowKey, AttachmentGridViewAdapter attachmentAdapter) {
		String[] options = getResources().getStringArray(R.array.attachment_add_type_list);
		SimpleDialogManager.showListDialog(this, "", options, new SimpleDialogManager.SimpleListDialogListener() {
			@Override
			public void dialogButtonClickOnPosition(int position) {
				// Built inside the callback so the result returns to the row whose add button was
				// tapped.
				HashMap<String, Object> userInfo = createUserInfo(rowType, rowKey);
				// Positions follow the order of attachment_add_type_list; any position above 3
				// does nothing.
				if (position == 0) {
					beginCamera(createCaptureIntent(), SOURCE_TYPE_IMAGE, userInfo);
				} else if (position == 1) {
					beginCamera(createCaptureIntent(), SOURCE_TYPE_ALBUM, userInfo);
				} else if (position == 2) {
					beginCamera(createCaptureIntent(), SOURCE_TYPE_Vedio, userInfo);
				} else if (position == 3) {
					beginAudioRecorder(createCaptureIntent(), userInfo);
				}
			}

			@Override
			public void dialogCancel() {
			}
		});
	}

	/**
	 * Images open full screen; there is no viewer for audio and video.
	 */
	@Override
	public void shouldViewAttachment(int rowType, String rowKey, ResourceData attachment) {
		if (attachment.getType() == ResourceData.TYPE_IMAGE) {
			Intent intent = new Intent(this, ImageAttachmentViewerActivity.class);
			intent.putExtra(ImageAttachmentViewerActivity.IMAGE_PATH_KEY, attachment.getLocalPath());
			startActivity(intent);
		}
	}

	/**
	 * Asks first; the attachment leaves the row, and the database when the note is saved.
	 */
	@Override
	public void shouldDeleteAttachment(int rowType, final String rowKey, final ResourceData attachment) {
		String[] options = getResources().getStringArray(R.array.attachment_delete_action_list);
		SimpleDialogManager.showListDialog(this, "", options, new SimpleDialogManager.SimpleListDialogListener() {
			@Override
			public void dialogButtonClickOnPosition(int position) {
				// Only position 0 deletes; any other choice, and cancelling, keep the attachment.
				if (position == 0) {
					// An attachment row's value is always the grid adapter created by addInputRow.
					AttachmentGridViewAdapter gridAdapter = (AttachmentGridViewAdapter) listAdapter.getValueForKey(rowKey);
					gridAdapter.deleteAttachment(attachment);
				}
			}

			@Override
			public void dialogCancel() {
			}
		});
	}

	/**
	 * The picture of a picture row (-3) or contact row (-7) comes from the camera.
	 */
	@Override
	public void takePictureForRow(int rowType, String rowKey) {
		// The row's own type is carried back so that handleMediaResult can tell picture rows from
		// contact rows.
		beginCamera(createCaptureIntent(), SOURCE_TYPE_IMAGE, createUserInfo(rowType, rowKey));
	}

	// ---------------------------------------------------------------- results

	/**
	 * A photo for a picture row becomes the row's ImageData (same file); anything else is added to
	 * the attachment row named in userInfo. Null means the capture failed.
	 */
	@Override
	public void handleMediaResult(ResourceData data, HashMap<String, Object> userInfo) {
		// A missing userInfo would leave no row to update, so the result is dropped.
		if (data == null || userInfo == null) {
			return;
		}
		// Unboxing fails if the row type is absent, so every capture call must pass a map from
		// createUserInfo.
		int rowType = (Integer) userInfo.get(USER_INFO_ROW_TYPE);
		String rowKey = (String) userInfo.get(USER_INFO_ROW_KEY);

		// Example: a photo for picture row -3 with key k becomes a new ImageData with the captured
		// file name, replacing k's value.
		if (rowType == -3 || rowType == -7) {
			ImageData image = new ImageData();
			image.setLocalFileName(data.getLocalFileName());
			if (rowType == -3) {
				listAdapter.setValueForKey(rowKey, image);
			} else {
				// The storage is changed in place and then set again, so that setValueForKey marks
				// the row shown and redraws it.
				NoteEditorListAdapter.ContactTextImageStorage storage =
						(NoteEditorListAdapter.ContactTextImageStorage) listAdapter.getValueForKey(rowKey);
				storage.imageData = image;
				listAdapter.setValueForKey(rowKey, storage);
			}
		} else {
			// Every other row type, such as -4 from the bottom bar, adds the resource to that
			// row's grid.
			listAdapter.updateAttachmentValue(rowKey, data);
		}
		// A row may have just come on screen, so the more button's visibility is recomputed as
		// well.
		reloadEditor();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_RELATIVE_LIBRARY) {
			if (resultCode == RESULT_OK && data != null) {
				RelativeLibraryItemListStorage storage = data.getExtras().getParcelable(
						RelativeLibraryListActivity.RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY);
				// setValueForKey shows the row when the returned list has items.
				listAdapter.setValueForKey(storage.valueKey, storage);
				reloadEditor();
			}
		} else if (requestCode == REQUEST_CODE_MORE_INPUT_FIELD) {
			if (resultCode == RESULT_OK && data != null) {
				BasicInputData field = data.getExtras().getParcelable(
						NoteEditorMoreInputFieldListActivity.SELECTED_INPUT_FIELD_INFO_BUNDLE_KEY);
				// The chosen key is passed to showInputRowWithKey, which marks that row shown; the
				// reload then updates the more button.
				listAdapter.showInputRowWithKey(field.key);
				reloadEditor();
			}
		} else {
			// Any other request code, including those of the capture screens, is handled by the
			// superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
