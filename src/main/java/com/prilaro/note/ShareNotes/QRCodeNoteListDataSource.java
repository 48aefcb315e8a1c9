/*
 * Supplies notes to the library item note list adapter as one-note groups and builds
 * QRCodeNoteListCell rows, passing along the left and right slide flags held here.
 */
package com.prilaro.note.ShareNotes;

import android.content.Context;

import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListAdapter;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListCell;
import com.prilaro.note.LibraryItemNoteList.QRCodeNoteListCell;
import com.prilaro.note.db.NoteData;

import java.util.ArrayList;
import java.util.List;

public class QRCodeNoteListDataSource implements
		LibraryItemNoteListAdapter.NoteListDataSource {

	/**
	 * Held by reference, not copied; null is treated as empty by getNoteList and getNoteCount.
	 */
	private List<NoteData> noteList;

	/**
	 * Both flags default to false, so cells cannot slide unless a setter runs before createCell.
	 */
	private boolean slideLeftEnable = false;
	private boolean slideRightEnable = false;

	public QRCodeNoteListDataSource(List<NoteData> noteList) {
		this.noteList = noteList;
	}

	@Override
	public List<List<NoteData>> getNoteList() {
		// Builds a new outer list on each call: two notes give [[n1], [n2]], and a null list gives
		// an empty outer list.
		List<List<NoteData>> noteGroupList = new ArrayList<List<NoteData>>();
		if (noteList != null) {
			for (NoteData note : noteList) {
				List<NoteData> noteGroup = new ArrayList<NoteData>();
				noteGroup.add(note);
				noteGroupList.add(noteGroup);
			}
			return noteGroupList;
		} else {
			return noteGroupList;
		}
	}

	@Override
	public int getNoteCount() {
		return noteList == null ? 0 : noteList.size();
	}

	@Override
	public LibraryItemNoteListCell createCell(int rowType, Context context) {
		// rowType is not used. The flags are read at creation, so later setter calls affect only
		// cells created afterwards.
		LibraryItemNoteListCell cell = new QRCodeNoteListCell(context);
		cell.setSlideLeftEnable(slideLeftEnable);
		cell.setSlideRightEnable(slideRightEnable);
		return cell;
	}

	public boolean isSlideLeftEnable() {
		return slideLeftEnable;
	}

	public void setSlideLeftEnable(boolean slideLeftEnable) {
		this.slideLeftEnable = slideLeftEnable;
	}

	public boolean isSlideRightEnable() {
		return slideRightEnable;
	}

	public void setSlideRightEnable(boolean slideRightEnable) {
		this.slideRightEnable = slideRightEnable;
	}
}
