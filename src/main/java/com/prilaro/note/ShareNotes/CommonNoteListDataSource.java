/*
 * Supplies a flat note list to the library item note list adapter by wrapping each note in its own
 * one-element group, and builds NoteListCell rows whose left and right slide flags are copied from
 * this source.
 */
package com.prilaro.note.ShareNotes;

import android.content.Context;

import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListAdapter;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListCell;
import com.prilaro.note.LibraryItemNoteList.NoteListCell;
import com.prilaro.note.db.NoteData;

import java.util.ArrayList;
import java.util.List;

public class CommonNoteListDataSource implements LibraryItemNoteListAdapter.NoteListDataSource {

	/**
	 * Held by reference, not copied; a null list is treated as empty by both getNoteList and
	 * getNoteCount.
	 */
	private List<NoteData> noteList;

	/**
	 * Both flags start false, so cells cannot slide unless a setter runs before createCell.
	 */
	private boolean slideLeftEnable = false;
	private boolean slideRightEnable = false;

	public CommonNoteListDataSource(List<NoteData> noteList) {
		this.noteList = noteList;
	}

	@Override
	public List<List<NoteData>> getNoteList() {
		// A new outer list is built on each call, one single-note group per note: three notes give
		// three groups of size one, and a null list gives an empty outer list.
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
		// rowType is ignored. Every row gets the same cell type. The slide flags are read only at
		// creation, so a later setter call affects only cells created afterwards.
		LibraryItemNoteListCell cell = new NoteListCell(context);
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
