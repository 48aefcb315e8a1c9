/*
 * Stores, in the pending_upload_note_infos table through ORMLite, a batch of notes waiting to be
 * uploaded, along with the auth token, share key and share link for that upload. Notes are kept
 * only as a JSON array of their database ids. The constructor builds that array, and getNoteList
 * turns it back into NoteData objects through the Database singleton.
 */
package com.prilaro.note.db;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilaro.note.Utilities.NumberUtils;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "pending_upload_note_infos")
public class PendingUploadNoteInfoData {
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_AUTH_TOKEN = "auth_token";
    public static final String COLUMN_NAME_NOTE_ID_LIST_JSON = "note_id_list_json";
    public final static String COLUMN_NAME_SHARE_KEY = "share_key";
    public static final String COLUMN_NAME_SHARE_LINK = "share_link";

    @DatabaseField(columnName = COLUMN_NAME_ID, generatedId=true)
    private int id;
    @DatabaseField(columnName = COLUMN_NAME_AUTH_TOKEN)
    private String authToken;
    @DatabaseField(columnName = COLUMN_NAME_NOTE_ID_LIST_JSON)
    private String noteIdListJson;
    @DatabaseField(columnName = COLUMN_NAME_SHARE_KEY)
    private String shareKey;
    @DatabaseField(columnName = COLUMN_NAME_SHARE_LINK)
    private String shareLink;

    /**
     * No-argument constructor for ORMLite. It is package-private, so other packages create records
     * through the public constructor.
     */
    PendingUploadNoteInfoData() {
    }

    /**
     * Records each note's id at this moment, so the notes should already be saved; an unsaved note
     * has id 0 and would be recorded as 0. An empty list is stored as "[]".
     */
    public PendingUploadNoteInfoData(List<NoteData> pNoteArrayList, String pLoginAuthToken,
                                     String pShareKey, String pShareLink) {
        this.authToken = pLoginAuthToken;
        this.noteIdListJson = noteIdListJsonFromNoteList(pNoteArrayList);
        this.shareKey = pShareKey;
        this.shareLink = pShareLink;
    }

    public List<NoteData> getNoteList() {
        List<NoteData> noteList = new ArrayList<NoteData>();

        Gson gson = new Gson();
        // Gson reads JSON numbers in an untyped List as Double, so each entry is converted with
        // NumberUtils.intFromNumberObject before the lookup.
        List<Object> noteIdObjectList = gson.fromJson(this.getNoteIdListJson(), List.class);

        for (Object noteIdObject : noteIdObjectList) {

            int noteId = NumberUtils.intFromNumberObject(noteIdObject);
            // Notes that are no longer found are skipped, so the result can be shorter than the
            // stored list. For "[4,9]" with note 9 removed, only note 4 is returned.
            NoteData note = Database.getInstance().getNoteWithId(noteId);
            if (note != null) {
                noteList.add(note);
            }
        }
        return  noteList;
    }

    private String noteIdListJsonFromNoteList(List<NoteData> pNoteList) {

        Gson gson = new Gson();
        List<Integer> noteIdObjectList = new ArrayList<Integer>();
        // Ids are kept in list order, and duplicates are kept as well.
        for (NoteData note : pNoteList) {
            noteIdObjectList.add(note.getId());
        }


        return gson.toJson(noteIdObjectList);
    }

    public int getId() {
        return id;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getNoteIdListJson() {
        return noteIdListJson;
    }

    public void setNoteIdListJson(String noteIdListJson) {
        this.noteIdListJson = noteIdListJson;
    }

    public String getShareKey() {
        return shareKey;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
