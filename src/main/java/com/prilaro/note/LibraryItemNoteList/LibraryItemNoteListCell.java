/*
 * Abstract note row: it installs the shared bottom view at full size and the global background
 * colour, and carries the row position the adapter sets. State callbacks and clicks use that
 * position to find the row's note group, and subclasses display the group through setNotes.
 */
package com.prilaro.note.LibraryItemNoteList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prilaro.note.R;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.db.NoteData;

import java.util.List;

public abstract class LibraryItemNoteListCell extends SlideSwitchCell {
	private LayoutInflater inflater;
	/**
	 * Position in the adapter's shown list, set on every bind.
	 */
	private int rowPosition;

	public interface NoteListCellContentChangeListener {
		void cellContentDidChange();
	}
	
	/**
	 * The adapter replaces this on every bind with a listener that redraws the list.
	 */
	private NoteListCellContentChangeListener contentChangeListener;
	
	public int getRowPosition() {
		return rowPosition;
	}

	public void setRowPosition(int rowPosition) {
		this.rowPosition = rowPosition;
	}

	public NoteListCellContentChangeListener getContentChangeListener() {
		return contentChangeListener;
	}

	public void setContentChangeListener(
			NoteListCellContentChangeListener contentChangeListener) {
		this.contentChangeListener = contentChangeListener;
	}

	public LibraryItemNoteListCell(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		
		ViewGroup bottomView = (ViewGroup)inflater.inflate(R.layout.item_note_list_bottom_view, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setBottomView(bottomView, params);
		
		setBackgroundColor(getResources().getColor(R.color.global_background_color));
	}
	
	public abstract void setNotes(List<NoteData> list);
}
