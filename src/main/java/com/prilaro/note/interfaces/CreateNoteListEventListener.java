package com.prilaro.note.interfaces;

import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.ResourceData;

/**
 * Receives the row events of a note editor list: row clicks and the attachment actions of a row.
 */
public interface CreateNoteListEventListener {

	/**
	 * A row of the given type and key was clicked.
	 */
	public void clickOnRow(int rowType, String rowKey);

	/**
	 * The add button of a row's attachment grid was pressed.
	 */
	public void shouldAddAttachment(int rowType, String rowKey,
			AttachmentGridViewAdapter attachmentAdapter);

	/**
	 * An attachment of a row should be shown.
	 */
	public void shouldViewAttachment(int rowType, String rowKey,
			ResourceData attachment);

	/**
	 * An attachment of a row should be deleted.
	 */
	public void shouldDeleteAttachment(int rowType, String rowKey,
			ResourceData attachment);
}
