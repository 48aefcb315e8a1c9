/*
 * Supplies notes carrying a given tag to the note list. It reads them from the database for one
 * list type and wraps each note in its own one-element group, matching cells that display only a
 * group's first note. It also builds the rows, always as NoteListCell, and sets their swipe
 * directions by list type.
 */
package com.prilaro.note.LibraryItemNoteList;

import android.content.Context;

import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.enums.NoteListType;

import java.util.ArrayList;
import java.util.List;

public class TaggedNoteListDataSource implements LibraryItemNoteListAdapter.NoteListDataSource {

    private String noteTag;
    private NoteListType noteListType;

    public TaggedNoteListDataSource(NoteListType noteListType, String noteTag) {
        this.noteListType = noteListType;
        this.noteTag = noteTag;
    }

    @Override
    public List<List<NoteData>> getNoteList() {
        // A null tag yields an empty list without querying the database.
        if(this.noteTag == null) {
            return new ArrayList<List<NoteData>>();
        } else {
            List<NoteData> noteListWithTag = Database.getInstance().getNoteListWithTag(noteListType, this.noteTag);
            List<List<NoteData>> noteGroupList = new ArrayList<List<NoteData>>();
            for(NoteData note : noteListWithTag) {
                List<NoteData> noteGroup = new ArrayList<NoteData>();
                noteGroup.add(note);
                noteGroupList.add(noteGroup);
            }
            return noteGroupList;
        }
    }

    @Override
    public int getNoteCount() {
        // Each count runs the full database query and grouping again.
        List<List<NoteData>> noteList = getNoteList();
        return noteList.size();
    }

    @Override
    public LibraryItemNoteListCell createCell(int rowType, Context context){
        LibraryItemNoteListCell cell = new NoteListCell(context);
        if (cell != null) {
            // Left swipe is always enabled; right swipe is added only for product, company and
            // contact lists. rowType does not affect the cell built.
            if (noteListType != NoteListType.Product && noteListType != NoteListType.Company
                    && noteListType != NoteListType.Contact) {
                cell.setSlideLeftEnable(true);
                cell.setSlideRightEnable(false);
            } else {
                cell.setSlideLeftEnable(true);
                cell.setSlideRightEnable(true);
            }
        }
        return cell;
    }
}
