/*
 * Carries a list of notes between activities in a Parcel by writing only each note's id, in list
 * order. On the receiving side it rebuilds the list by looking every id up in the Database
 * singleton. Ids whose note is not found are skipped, so the rebuilt list can be shorter than the
 * one written.
 */
package com.prilaro.note.LibraryItemDetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;

import java.util.ArrayList;
import java.util.List;

public class RelativeNoteListStorage implements Parcelable
{
    public List<NoteData> noteList;

    public RelativeNoteListStorage()
    {
        noteList = new ArrayList<NoteData>();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Only ids are written; the NoteData objects themselves never go into the parcel.
        int[] noteIdArray = new int[noteList.size()];
        for (int i = 0; i < noteList.size(); i++)
        {
            NoteData note = noteList.get(i);
            noteIdArray[i] = note.getId();
        }
        out.writeIntArray(noteIdArray);
    }

    public static final Parcelable.Creator<RelativeNoteListStorage> CREATOR = new Parcelable.Creator<RelativeNoteListStorage>()
    {
        @Override
        public RelativeNoteListStorage createFromParcel(Parcel source)
        {
            return new RelativeNoteListStorage(source);
        }

        @Override
        public RelativeNoteListStorage[] newArray(int size)
        {
            return new RelativeNoteListStorage[size];
        }
    };

    private RelativeNoteListStorage(Parcel in)
    {
        int[] noteIdArray = in.createIntArray();

        noteList = new ArrayList<NoteData>();
        for (int i = 0; i < noteIdArray.length; i++)
        {
            // A lookup that returns null drops that id; e.g. ids [4, 7, 9] with note 7 gone yields
            // a two-note list of 4 and 9.
            NoteData note = Database.getInstance().getNoteWithId(noteIdArray[i]);
            if (note != null)
            {
                noteList.add(note);
            }
        }
    }
}
