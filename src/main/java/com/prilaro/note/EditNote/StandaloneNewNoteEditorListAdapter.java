/*
 * Builds the input form for a brand-new note that has no linked product, contact or company. The
 * constructor registers four input rows under string keys, and the getters later read those rows
 * back by the same keys. getNoteData assembles a fresh NoteData from the rating, content and memo
 * rows. getResourceDataList takes the attachments out of the attachment row's grid adapter. The
 * relation getters return empty lists, the library-item and editing-note getters return null, and
 * the default-media and cleanup hooks do nothing.
 */
package com.prilaro.note.EditNote;

import android.content.Context;

import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.SendNoteState;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;
import java.util.UUID;

public class StandaloneNewNoteEditorListAdapter extends NoteEditorListAdapter {

	/**
	 * These keys tie each row registered in the constructor to its lookup in getNoteData and
	 * getResourceDataList. A row and its lookup must use the same key.
	 */
	private static final String VALUE_KEY_RATING = "VALUE_KEY_RATING";
	private static final String VALUE_KEY_CONTENT = "VALUE_KEY_CONTENT";
	private static final String VALUE_KEY_MEMO = "VALUE_KEY_MEMO";
	private static final String VALUE_KEY_ATTACHMENT = "VALUE_KEY_ATTACHMENT";

	private Context context;

	public StandaloneNewNoteEditorListAdapter(Context context, 
			CreateNoteListEventListener listener, CustomCameraEventListener cameraEventListener,
			NoteEditorLinearLayout noteEditorContainer) {
		super(context, listener, cameraEventListener, noteEditorContainer);
		this.context = context;
		// row types: -5 rating, -6 text content, -4 attachment
		super.addInputRow(-5, "", VALUE_KEY_RATING, true);
		super.addInputRow(-6, context.getString(R.string.product_description), VALUE_KEY_CONTENT, true);
		super.addInputRow(-6, context.getString(R.string.remarks), VALUE_KEY_MEMO, false);
		super.addInputRow(-4, context.getString(R.string.attachment), VALUE_KEY_ATTACHMENT, true);
	}

	@Override
	public String getAttachmentListInputKey() {
		return VALUE_KEY_ATTACHMENT;
	}

	@Override
	public void setDefaultImage(ThumbnailGetter defaultImageData) {
	}

	@Override
	public void setDefaultAudio(ResourceData audioAttachment) {
		
	}

	@Override
	public Object getLibraryItemData() {
		return null;
	}

	@Override
	public NoteData getNoteData() {
		// An unset rating falls back to 0 and unset text falls back to "", so a note is still
		// built from an empty form.
		int rating = super.getIntValueForKey(VALUE_KEY_RATING, 0);
		String noteContent = getStringValueForKey(VALUE_KEY_CONTENT, "");
		String noteMemo = getStringValueForKey(VALUE_KEY_MEMO, "");

		NoteData newNote = new NoteData();
		newNote.setType(NoteData.TYPE_NONE);
		newNote.setStructuredMessage(noteContent);
		// The description is also used as the title, so an empty description gives an empty title.
		newNote.setTitle(noteContent);
		newNote.setRating(rating);
		// A new random UUID is made on every call, so calling getNoteData twice gives two notes
		// with different labels.
		String noteTag = UUID.randomUUID().toString();
		newNote.setLabel(noteTag);
		newNote.setFrom("");
		newNote.setTo("");
		newNote.setMemo(noteMemo);
		newNote.setState(NoteData.STATE_ADD);
		newNote.setSendState(SendNoteState.Normal);
		newNote.setShareKey("");
		return newNote;
	}

	@Override
	public ArrayList<LibraryItemInterface> getRelativeProductDataList() {
		return new ArrayList<LibraryItemInterface>();
	}

	@Override
	public ArrayList<LibraryItemInterface> getRelativeContactDataList() {
		return new ArrayList<LibraryItemInterface>();
	}

	@Override
	public ArrayList<LibraryItemInterface> getRelativeCompanyDataList() {
		return new ArrayList<LibraryItemInterface>();
	}

	@Override
	public ArrayList<ResourceData> getResourceDataList() {
		// The attachment row's value is cast to AttachmentGridViewAdapter, so a value of any other
		// type throws ClassCastException here.
		Object value = super.getValueForKey(VALUE_KEY_ATTACHMENT);
		if (value != null) {
			AttachmentGridViewAdapter gridAdapter = (AttachmentGridViewAdapter)value;
			ArrayList<ResourceData> attachmentList = gridAdapter.getAttachmentList();
			// Every attachment is marked STATE_ADD, the same state the new note itself gets in
			// getNoteData.
			for (ResourceData data : attachmentList) {
                data.setState(ResourceData.STATE_ADD);
			}
			return attachmentList;
		}
		// When the attachment row has no value, an empty list is returned, never null.
		return new ArrayList<ResourceData>();
	}

	@Override
	public void clearUnsaveResource() {
		
	}

	@Override
	public NoteData getEditingNote() {
		return null;
	}
}
