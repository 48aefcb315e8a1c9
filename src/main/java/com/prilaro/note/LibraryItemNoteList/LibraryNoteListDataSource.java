/*
 * Supplies the note adapter with grouped notes of one list type from the database singleton, and
 * picks a cell class for each row type with slide directions set by list type.
 */
package com.prilaro.note.LibraryItemNoteList;

import android.content.Context;

import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.enums.NoteListType;

import java.util.List;

public class LibraryNoteListDataSource implements LibraryItemNoteListAdapter.NoteListDataSource {

	private NoteListType noteListType;
	
	public LibraryNoteListDataSource(NoteListType listType) {
		this.noteListType = listType;
	}
	
	@Override
	public List<List<NoteData>> getNoteList() {
		List<List<NoteData>> list = Database.getInstance().getGroupedNoteList(noteListType);
		return list;
	}

	@Override
	public int getNoteCount() {
		// A null list type gives 0 without querying the database.
		return noteListType == null ? 0 : Database.getInstance().getNoteCountWithNoteListType(noteListType);
	}

	@Override
	public LibraryItemNoteListCell createCell(int rowType, Context context) {
		LibraryItemNoteListCell cell = null;
		if (rowType == NoteData.TranferType.Normal.ordinal()) {
			cell = new NoteListCell(context);
		} else if (rowType == NoteData.TranferType.Receive.ordinal() || rowType == NoteData.TranferType.Sent.ordinal()) {
			cell = new TransferNoteListCell(context);
		}
		
		if (cell != null) {
			// company, product and contact pages:
			if (noteListType == NoteListType.Product || noteListType == NoteListType.Company || noteListType == NoteListType.Contact) {
				cell.setSlideLeftEnable(true);
				cell.setSlideRightEnable(true);
			} else {
				// notelist-all page
				cell.setSlideLeftEnable(true);
				cell.setSlideRightEnable(false);
			}
		}
		
		return cell;
	}

}
