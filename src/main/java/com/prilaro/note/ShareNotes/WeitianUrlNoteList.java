/*
 * Pairs a parsed JSON type with a list of notes; the list starts empty, and the setter replaces it
 * by reference.
 */
package com.prilaro.note.ShareNotes;

import com.prilaro.note.db.NoteData;

import java.util.ArrayList;
import java.util.List;

public class WeitianUrlNoteList {

    private WeitianURLQRCodeJSONParser.WeitianJsonType type;
    private List<NoteData> noteList;

    public WeitianUrlNoteList(WeitianURLQRCodeJSONParser.WeitianJsonType type){
        this.type = type;
        noteList = new ArrayList<>();
    }

    public List<NoteData> getNoteList() {
        return noteList;
    }

    public void setNoteList(List<NoteData> noteList) {
        this.noteList = noteList;
    }

    public WeitianURLQRCodeJSONParser.WeitianJsonType getType() {
        return type;
    }

    public void setType(WeitianURLQRCodeJSONParser.WeitianJsonType type) {
        this.type = type;
    }
}
