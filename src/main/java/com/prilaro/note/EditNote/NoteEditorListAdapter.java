package com.prilaro.note.EditNote;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.LibraryItemDetail.RelativeNoteListStorage;
import com.prilaro.note.R;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.Utilities.RatingView;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.adapters.CommonListAdapter;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.define.Define;
import com.prilaro.note.interfaces.AttachmentListEventListener;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row model of the note editor and of the library detail pages. Subclasses add rows in their
 * constructors; each row has a type, a title and a value key, and its value lives in a map so that
 * rows can be rebuilt at any time from getView(i, null, null).
 *
 * Row types: -1 single-line input, -3 picture, -4 attachments, -5 rating, -6 multi-line input,
 * -7 contact name and photo, -8 related library items, -10 read-only text, -11 read-only
 * multi-line text, -12 related notes, -101 title with picture, -102 linked contact, -103 linked
 * company.
 *
 * The boolean of addInputRow tells whether the row is always shown (true) or optional (false).
 * An optional row without a value stays hidden until it is chosen from the list of more fields
 * (getHiddenInputFieldList, showInputRowWithKey).
 */
public abstract class NoteEditorListAdapter extends CommonListAdapter implements AttachmentListEventListener {

	/**
	 * Text with an optional picture, the value of text and title rows.
	 */
	public static class TextImageStorage {
		public String text;
		public Bitmap image;
	}

	/**
	 * Value of the contact name row (-7): the name and the chosen photo.
	 */
	public static class ContactTextImageStorage extends TextImageStorage {
		public ImageData imageData;
	}

	/**
	 * Told when the picture of a picture row (-3) or of a contact row (-7) is tapped.
	 */
	public interface CustomCameraEventListener {
		public void takePictureForRow(int rowType, String rowKey);
	}

	/**
	 * One row: its type, title and key; shown tells whether an optional row is on screen, and
	 * removed keeps a row off screen and out of the more-fields list.
	 */
	private static class InputRow {
		int rowType;
		String title;
		String valueKey;
		boolean shown;
		boolean removed;
	}

	private Context context;
	private LayoutInflater inflater;
	private CreateNoteListEventListener listener;
	private CustomCameraEventListener cameraEventListener;
	private NoteEditorLinearLayout container;
	/**
	 * The list order is the screen order. Value keys must be unique and not null: getRow returns
	 * the first match and calls equals on each key.
	 */
	private ArrayList<InputRow> rowList = new ArrayList<InputRow>();
	private HashMap<String, Object> valueMap = new HashMap<String, Object>();

	public NoteEditorListAdapter(Context context, CreateNoteListEventListener listener,
			CustomCameraEventListener cameraEventListener, NoteEditorLinearLayout container) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.cameraEventListener = cameraEventListener;
		this.container = container;
	}

	// ---------------------------------------------------------------- rows

	protected void addInputRow(int rowType, String title, String valueKey, boolean alwaysShown) {
		addInputRow(rowType, title, valueKey, null, alwaysShown);
	}

	/**
	 * Adds a row with its first value. A -4 row always gets a new attachment grid adapter as its
	 * value, and a -7 row a ContactTextImageStorage, whatever value is given.
	 */
	protected void addInputRow(int rowType, String title, String valueKey, Object initialValue, boolean alwaysShown) {
		Object value = initialValue;
		// A -4 row ignores initialValue.
		if (rowType == -4) {
			value = createAttachmentAdapter(valueKey);
		} else if (rowType == -7 && !(value instanceof ContactTextImageStorage)) {
			ContactTextImageStorage storage = new ContactTextImageStorage();
			if (value instanceof TextImageStorage) {
				storage.text = ((TextImageStorage) value).text;
				storage.image = ((TextImageStorage) value).image;
			}
			value = storage;
		}

		InputRow row = new InputRow();
		row.rowType = rowType;
		row.title = title;
		row.valueKey = valueKey;
		// Decided on the final value. A new -4 grid is empty, so it starts hidden unless
		// alwaysShown.
		row.shown = alwaysShown || hasValue(value);
		rowList.add(row);
		valueMap.put(valueKey, value);
	}

	/**
	 * Adds an attachment row (-4) holding the given attachments; ones marked deleted are left out.
	 */
	protected void addInputRowWithAttachmentArray(String valueKey, ArrayList<ResourceData> attachmentList, boolean alwaysShown) {
		addInputRow(-4, context.getString(R.string.attachment), valueKey, alwaysShown);
		AttachmentGridViewAdapter gridAdapter = (AttachmentGridViewAdapter) valueMap.get(valueKey);
		if (attachmentList != null) {
			for (ResourceData resource : attachmentList) {
				// Attachments marked STATE_DELETE are never shown.
				if (resource.getState() != ResourceData.STATE_DELETE) {
					gridAdapter.getAttachmentList().add(resource);
				}
			}
		}
		// Re-checked after filling, since addInputRow saw an empty grid.
		getRow(valueKey).shown = alwaysShown || hasValue(gridAdapter);
	}

	private AttachmentGridViewAdapter createAttachmentAdapter(String valueKey) {
		AttachmentGridViewAdapter gridAdapter = new AttachmentGridViewAdapter(context, this);
		gridAdapter.setAttachmentKey(valueKey);
		// the grid is laid out by this adapter, so a change of its list rebuilds the rows
		gridAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				reloadContainer();
			}
		});
		return gridAdapter;
	}

	/**
	 * Optional rows that are not on screen, as title and key, for the more-fields list.
	 */
	public ArrayList<BasicInputData> getHiddenInputFieldList() {
		ArrayList<BasicInputData> list = new ArrayList<BasicInputData>();
		for (InputRow row : rowList) {
			// Removed rows are left out even when hidden, so they cannot be chosen back.
			if (!row.shown && !row.removed) {
				BasicInputData data = new BasicInputData();
				data.title = row.title;
				data.key = row.valueKey;
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * Puts a chosen optional row on screen.
	 */
	public void showInputRowWithKey(String valueKey) {
		InputRow row = getRow(valueKey);
		// An unknown key is ignored. A row that hideInputRowsWithType removed stays off screen
		// even when shown is set here.
		if (row != null) {
			row.shown = true;
			reloadContainer();
		}
	}

	/**
	 * Keeps every row of the type off screen and out of the more-fields list; the values stay.
	 */
	public void hideInputRowsWithType(int rowType) {
		for (InputRow row : rowList) {
			if (row.rowType == rowType) {
				// Nothing resets removed, so hiding by type is permanent for this adapter.
				row.removed = true;
			}
		}
		reloadContainer();
	}

	private InputRow getRow(String valueKey) {
		for (InputRow row : rowList) {
			if (row.valueKey.equals(valueKey)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Built anew on every call, so positions given to getCount, getRowType and getView index the
	 * visible rows. They shift whenever a row is shown or hidden.
	 */
	private ArrayList<InputRow> getVisibleRows() {
		ArrayList<InputRow> list = new ArrayList<InputRow>();
		for (InputRow row : rowList) {
			if (row.shown && !row.removed) {
				list.add(row);
			}
		}
		return list;
	}

	/**
	 * Whether a row value holds anything worth showing: text that is not blank, a picture, an
	 * item of a list, or any other non-null value.
	 */
	private static boolean hasValue(Object value) {
		// Any other non-null value counts, so a rating of 0 still shows its row. A String counts
		// even when it holds only blanks, unlike the text of a storage.
		if (value == null) {
			return false;
		} else if (value instanceof ContactTextImageStorage) {
			ContactTextImageStorage storage = (ContactTextImageStorage) value;
			return !isBlank(storage.text) || storage.imageData != null;
		} else if (value instanceof TextImageStorage) {
			TextImageStorage storage = (TextImageStorage) value;
			return !isBlank(storage.text) || storage.image != null;
		} else if (value instanceof String) {
			return ((String) value).length() > 0;
		} else if (value instanceof RelativeLibraryItemListStorage) {
			RelativeLibraryItemListStorage storage = (RelativeLibraryItemListStorage) value;
			return storage.libraryItemList != null && storage.libraryItemList.size() > 0;
		} else if (value instanceof RelativeNoteListStorage) {
			// noteList is read without a null check.
			return ((RelativeNoteListStorage) value).noteList.size() > 0;
		} else if (value instanceof AttachmentGridViewAdapter) {
			return ((AttachmentGridViewAdapter) value).getCount() > 0;
		}
		return true;
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	private void reloadContainer() {
		// Redraws only when the container shows this adapter. Changes made before
		// setNoteEditorListAdapter, or with no container, are stored but not drawn.
		if (container != null && container.getNoteEditorListAdapter() == this) {
			container.reloadData();
		}
	}

	// ---------------------------------------------------------------- values

	/**
	 * The text of a row, or defaultValue when the row has no text or only blanks.
	 */
	protected String getStringValueForKey(String valueKey, String defaultValue) {
		Object value = valueMap.get(valueKey);
		String text = null;
		if (value instanceof TextImageStorage) {
			text = ((TextImageStorage) value).text;
		} else if (value instanceof String) {
			text = (String) value;
		}
		// "  " gives defaultValue. Text that is not blank is returned untrimmed.
		if (isBlank(text)) {
			return defaultValue;
		}
		return text;
	}

	protected int getIntValueForKey(String valueKey, int defaultValue) {
		Object value = valueMap.get(valueKey);
		// Ratings are stored as Integer by createRatingView.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return defaultValue;
	}

	/**
	 * The raw value of a row (see the row types), or null.
	 */
	public Object getValueForKey(String valueKey) {
		return valueMap.get(valueKey);
	}

	/**
	 * Replaces the value of a row; a value with content puts an optional row on screen.
	 */
	public void setValueForKey(String valueKey, Object value) {
		valueMap.put(valueKey, value);
		InputRow row = getRow(valueKey);
		// A value with no content never hides a row that is already shown.
		if (row != null && hasValue(value)) {
			row.shown = true;
		}
		reloadContainer();
	}

	/**
	 * Adds an attachment to the grid of an attachment row.
	 */
	public void updateAttachmentValue(String valueKey, ResourceData resourceData) {
		Object value = valueMap.get(valueKey);
		if (value instanceof AttachmentGridViewAdapter) {
			InputRow row = getRow(valueKey);
			// The row is marked shown before the grid changes, so any redraw that change causes
			// already includes it. A key without a grid is ignored.
			if (row != null) {
				row.shown = true;
			}
			((AttachmentGridViewAdapter) value).addAttachment(resourceData);
		}
	}

	// ---------------------------------------------------------------- subclass data

	public abstract void setDefaultImage(ThumbnailGetter defaultImageData);

	public abstract void setDefaultAudio(ResourceData audioAttachment);

	public abstract Object getLibraryItemData();

	public abstract NoteData getNoteData();

	public abstract ArrayList<ResourceData> getResourceDataList();

	public abstract void clearUnsaveResource();

	/**
	 * The stored note being edited, or null for a new note.
	 */
	public abstract NoteData getEditingNote();

	public abstract ArrayList<LibraryItemInterface> getRelativeProductDataList();

	public abstract ArrayList<LibraryItemInterface> getRelativeContactDataList();

	public abstract ArrayList<LibraryItemInterface> getRelativeCompanyDataList();

	/**
	 * Key of the attachment row, or null when there is none.
	 */
	public abstract String getAttachmentListInputKey();

	// ---------------------------------------------------------------- list

	@Override
	public int getCount() {
		return getVisibleRows().size();
	}

	@Override
	public int getRowType(int position) {
		return getVisibleRows().get(position).rowType;
	}

	/**
	 * Builds the row view anew from the value map; parent may be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call inflates a new view with the current value.
		InputRow row = getVisibleRows().get(position);
		Object value = valueMap.get(row.valueKey);

		switch (row.rowType) {
		case -1:
			return createInputView(R.layout.create_note_row_title_input_view,
					R.id.create_note_row_title_input_view_title,
					R.id.create_note_row_title_input_view_edit, row, value);
		case -6:
			return createInputView(R.layout.note_editor_multiline_input_text,
					R.id.note_editor_multiline_text_input_view_title,
					R.id.note_editor_multiline_text_input_view_edit, row, value);
		case -10:
			return createTextView(R.layout.create_note_row_single_line_text,
					R.id.create_note_row_single_line_text_view_title,
					R.id.create_note_row_single_line_text_view_content, row, value);
		case -11:
			return createTextView(R.layout.note_editor_multi_line_text,
					R.id.note_editor_multiline_text_title,
					R.id.note_editor_multiline_text_content, row, value);
		case -3:
			return createPictureView(row, value);
		case -4:
			return createAttachmentView(row, (AttachmentGridViewAdapter) value);
		case -5:
			return createRatingView(row, value);
		case -7:
			return createContactNameView(row, (ContactTextImageStorage) value);
		case -8:
		case -12:
			return createRelativeView(row, value);
		case -101:
			return createTitleImageView((TextImageStorage) value);
		case -102:
		case -103:
			return createLinkedItemView(row);
		// Any unknown row type shows as an empty View.
		default:
			return new View(context);
		}
	}

	private View createInputView(int layoutId, int titleId, int editId, final InputRow row, Object value) {
		// With a null root, the layout params of the layout's root are not applied.
		View view = inflater.inflate(layoutId, null);
		TextView titleView = (TextView) view.findViewById(titleId);
		titleView.setText(row.title);
		EditText editText = (EditText) view.findViewById(editId);
		// Only a TextImageStorage fills the field; a plain String value starts empty. The text is
		// set before the watcher is added, so filling the field does not write the value back.
		if (value instanceof TextImageStorage) {
			editText.setText(((TextImageStorage) value).text);
		}
		editText.addTextChangedListener(new ValueTextWatcher(row.valueKey));
		return view;
	}

	private View createTextView(int layoutId, int titleId, int contentId, InputRow row, Object value) {
		View view = inflater.inflate(layoutId, null);
		((TextView) view.findViewById(titleId)).setText(row.title);
		if (value instanceof TextImageStorage) {
			((TextView) view.findViewById(contentId)).setText(((TextImageStorage) value).text);
		}
		return view;
	}

	private View createPictureView(final InputRow row, Object value) {
		View view = inflater.inflate(R.layout.create_note_row_title_image_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.create_note_row_title_image_view);
		// This includes the ImageData that handleMediaResult stores for a -3 row.
		if (value instanceof ThumbnailGetter) {
			imageView.setImageBitmap(((ThumbnailGetter) value).getWideThumbnail());
		} else {
			imageView.setImageBitmap(DefaultImages.getInstance().getDefaultNewNoteWideImage());
		}
		// Without a camera listener, as on the detail pages, the picture cannot be tapped.
		if (cameraEventListener != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraEventListener.takePictureForRow(row.rowType, row.valueKey);
				}
			});
		}
		return view;
	}

	/**
	 * Attachment cells in lines of five, the add button last.
	 */
	private View createAttachmentView(final InputRow row, final AttachmentGridViewAdapter gridAdapter) {
		View view = inflater.inflate(R.layout.note_editor_attachment, null);
		TextView titleView = (TextView) view.findViewById(R.id.tv_title);
		if (row.title == null || row.title.length() == 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(row.title);
		}

		LinearLayout cellContainer = (LinearLayout) view.findViewById(R.id.note_editor_attachment_container);
		// One cell more than the attachments, for the add button. With 7 attachments there are 8
		// cells: one line of 5 and one of 3. With 5 there are 6, and the second line holds only
		// the add button.
		int cellCount = gridAdapter.getCount() + 1;
		LinearLayout line = null;
		for (int i = 0; i < cellCount; i++) {
			// A new line starts at cells 0, 5, 10 and so on, so line is never null when a cell is
			// added.
			if (i % 5 == 0) {
				line = new LinearLayout(context);
				line.setOrientation(LinearLayout.HORIZONTAL);
				cellContainer.addView(line);
			}
			View cell;
			if (i < gridAdapter.getCount()) {
				cell = gridAdapter.getView(i, null, line);
			} else {
				cell = createAttachmentAddButton(row, gridAdapter);
			}
			if (cell != null) {
				line.addView(cell);
			}
		}
		return view;
	}

	private View createAttachmentAddButton(final InputRow row, final AttachmentGridViewAdapter gridAdapter) {
		View cell = inflater.inflate(R.layout.attachment_add_button, null);
		ImageButton addButton = (ImageButton) cell.findViewById(R.id.attachment_add_button);
		// the same size as the attachment cells
		int widthPx = (Define.widthPx - (int) (70 * Define.DENSITY)) / 5;
		// This cast needs the button's parent in attachment_add_button to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
		layoutParams.width = widthPx;
		layoutParams.height = widthPx;
		addButton.setLayoutParams(layoutParams);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.shouldAddAttachment(row.rowType, row.valueKey, gridAdapter);
			}
		});
		return cell;
	}

	private View createRatingView(final InputRow row, Object value) {
		View view = inflater.inflate(R.layout.note_editor_rating_view, null);
		RatingView ratingView = (RatingView) view.findViewById(R.id.note_editor_rating_view);
		// A missing or non-number value shows as 0 stars.
		ratingView.setRating(value instanceof Number ? ((Number) value).intValue() : 0);
		ratingView.setStarClickable(true);
		ratingView.setRatingListener(new RatingView.RatingViewChangeListener() {
			@Override
			public void ratingDidChange(RatingView ratingView, int rating) {
				// Stored as an Integer without a redraw and without marking the row shown.
				valueMap.put(row.valueKey, rating);
			}
		});
		return view;
	}

	private View createContactNameView(final InputRow row, ContactTextImageStorage storage) {
		View view = inflater.inflate(R.layout.create_note_row_name_icon_view, null);
		EditText nameText = (EditText) view.findViewById(R.id.create_note_name_input_text);
		// addInputRow gives every -7 row a ContactTextImageStorage when it is created.
		nameText.setText(storage.text);
		nameText.addTextChangedListener(new ValueTextWatcher(row.valueKey));

		ImageView photoView = (ImageView) view.findViewById(R.id.create_note_name_image_view);
		// A bitmap passed in with the value wins over the ImageData of a photo taken later.
		if (storage.image != null) {
			photoView.setImageBitmap(storage.image);
		} else if (storage.imageData != null) {
			photoView.setImageBitmap(storage.imageData.getThumbnail());
		} else {
			photoView.setImageBitmap(DefaultImages.getInstance().getDefaultContactImage());
		}
		if (cameraEventListener != null) {
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraEventListener.takePictureForRow(row.rowType, row.valueKey);
				}
			});
		}
		return view;
	}

	private View createRelativeView(final InputRow row, Object value) {
		View view = inflater.inflate(R.layout.note_editor_relative_button_view, null);
		((TextView) view.findViewById(R.id.note_editor_relative_library_cell_title)).setText(row.title);
		int count = 0;
		if (value instanceof RelativeLibraryItemListStorage) {
			RelativeLibraryItemListStorage storage = (RelativeLibraryItemListStorage) value;
			// A null item list counts as 0.
			count = storage.libraryItemList == null ? 0 : storage.libraryItemList.size();
		} else if (value instanceof RelativeNoteListStorage) {
			count = ((RelativeNoteListStorage) value).noteList.size();
		}
		((TextView) view.findViewById(R.id.note_editor_relative_library_cell_count)).setText(String.valueOf(count));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.clickOnRow(row.rowType, row.valueKey);
			}
		});
		return view;
	}

	private View createTitleImageView(TextImageStorage storage) {
		View view = inflater.inflate(R.layout.note_editor_content, null);
		if (storage != null) {
			((TextView) view.findViewById(R.id.tv_note_editor_title)).setText(storage.text);
			((ImageView) view.findViewById(R.id.iv_note_editor_pic)).setImageBitmap(storage.image);
		}
		return view;
	}

	/**
	 * The contact (-102) or company (-103) of the note being edited, by name and picture.
	 */
	private View createLinkedItemView(InputRow row) {
		View view = inflater.inflate(R.layout.note_editor_from, null);
		NoteData note = getEditingNote();
		LibraryItemInterface item = null;
		// A new note has no editing note, so the view stays empty.
		if (note != null) {
			item = row.rowType == -102 ? note.getContact() : note.getCompany();
		}
		if (item != null) {
			((TextView) view.findViewById(R.id.tv_from_name)).setText(item.getName());
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_from_pic);
			if (item.getImage() != null) {
				imageView.setImageBitmap(item.getImage().getThumbnail());
			} else {
				imageView.setImageBitmap(DefaultImages.getInstance().getDefaultContactImage());
			}
		}
		return view;
	}

	/**
	 * Writes the typed text into the row's value.
	 */
	private class ValueTextWatcher implements TextWatcher {
		private String valueKey;

		ValueTextWatcher(String valueKey) {
			this.valueKey = valueKey;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Object value = valueMap.get(valueKey);
			// A value that is not a TextImageStorage, a String for one, is replaced by a new
			// storage. A ContactTextImageStorage is kept, so only its text changes and its photo
			// stays.
			if (!(value instanceof TextImageStorage)) {
				value = new TextImageStorage();
				valueMap.put(valueKey, value);
			}
			((TextImageStorage) value).text = s.toString();
		}
	}

	// ---------------------------------------------------------------- attachments

	@Override
	public void attachmentItemButtonClicked(String key, AttachmentGridViewAdapter adapter, ResourceData attachment) {
		// Every grid belongs to an attachment row, so -4 is passed; key names the row.
		listener.shouldViewAttachment(-4, key, attachment);
	}

	@Override
	public void attachmentItemButtonLongClicked(String key, AttachmentGridViewAdapter adapter, ResourceData attachment) {
		listener.shouldDeleteAttachment(-4, key, attachment);
	}
}
