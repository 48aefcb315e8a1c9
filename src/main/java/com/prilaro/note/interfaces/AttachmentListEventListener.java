package com.prilaro.note.interfaces;

import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.ResourceData;

/**
 * Receives clicks and long clicks on the items of an attachment grid; key is the grid's row key.
 */
public interface AttachmentListEventListener {

	/**
	 * The adapter is the grid that holds the item, so a listener can update that grid after
	 * acting.
	 */
	public void attachmentItemButtonClicked(String key,
			AttachmentGridViewAdapter adapter, ResourceData attachment);

	public void attachmentItemButtonLongClicked(String key,
			AttachmentGridViewAdapter adapter, ResourceData attachment);
}
