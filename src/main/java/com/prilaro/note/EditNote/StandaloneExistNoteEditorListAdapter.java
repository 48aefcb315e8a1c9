/*
 * Edits an existing plain note that has only content text, a rating, a memo and attachments, with
 * no product or related library links. The constructor loads the note by id from Database, shows
 * its structured message as the content row and seeds the memo and attachment rows. getNoteData
 * writes the edited content into both the title and the structured message of that same loaded
 * object. The library-item and relative-link getters return null or empty lists.
 */
package com.prilaro.note.EditNote;

import android.content.Context;
import android.util.Log;

import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;

public class StandaloneExistNoteEditorListAdapter extends  NoteEditorListAdapter {
    //standard values
    private static final String VALUE_KEY_CONTENT = "VALUE_KEY_CONTENT";
    /**
     * Row keys that getNoteData and getResourceDataList use to read values back from the base
     * class.
     */
    private static final String VALUE_KEY_RATING = "VALUE_KEY_RATING";
    private static final String VALUE_KEY_ATTACHMENT = "VALUE_KEY_ATTACHMENT";

    private static final String VALUE_KEY_MEMO = "VALUE_KEY_MEMO";

    /**
     * Loaded in the constructor and mutated by getNoteData; null when the id matched no note.
     */
    private NoteData editNote;
    private Context context;

    public StandaloneExistNoteEditorListAdapter(final int noteId, Context context, CreateNoteListEventListener createNoteListEventListener, CustomCameraEventListener customCameraEventListener, NoteEditorLinearLayout noteEditorLinearLayout){
        super(context, createNoteListEventListener, customCameraEventListener, noteEditorLinearLayout);
        this.context = context;

        //get note data
        editNote = Database.getInstance().getNoteWithId(noteId);
        // Returning here leaves the adapter with no rows.
        if(editNote == null){
            Log.i("rowan", "edit note not exist!");
            return;
        }


        //note content edit
        TextImageStorage content_storage = new TextImageStorage();
        // For this note type the structured message is plain content text, not JSON.
        content_storage.text = editNote.getStructuredMessage();

        //get current attachment data
        ArrayList<ResourceData> currentAttachmentList = editNote.getResourceList();

        //get editor memo
        TextImageStorage memo_storage = new TextImageStorage();
        memo_storage.text = editNote.getMemo();

        //set first input row as rating
        addInputRow(-5, "", VALUE_KEY_RATING, editNote.getRating(), true);
        //set content
        addInputRow(-6, context.getString(R.string.product_description), VALUE_KEY_CONTENT, content_storage, false);


        // The order of the addInputRow calls sets the row order, so memo comes before attachments
        // here.
        addInputRow(-6, context.getString(R.string.remarks), VALUE_KEY_MEMO, memo_storage, false);
        //attachments
        addInputRowWithAttachmentArray(VALUE_KEY_ATTACHMENT, currentAttachmentList, true);

    }

    @Override
    public String getAttachmentListInputKey() {
        return VALUE_KEY_ATTACHMENT;
    }

    @Override
    public void setDefaultImage(ThumbnailGetter defaultImageData) {
        //nothing, only use old default image
    }

    @Override
    public void setDefaultAudio(ResourceData audioAttachment) {
        //nothing
    }

    @Override
    public Object getLibraryItemData(){
        // A standalone note has no library item to save.
        return null;
    }

    @Override
    public NoteData getNoteData() {
        //get the data
        int     rating      = super.getIntValueForKey(VALUE_KEY_RATING, 0);
        // An empty content row yields "".
        String  title       =  super.getStringValueForKey(VALUE_KEY_CONTENT, "");
        String  memo        = super.getStringValueForKey(VALUE_KEY_MEMO, "");

        //put data into note
        if(title != null) {

            //title
            editNote.setTitle(title);

            // The same text becomes both title and structured message, so reopening shows it in
            // the content row again.
            editNote.setStructuredMessage(title);

        }

        editNote.setRating(rating);
        editNote.setMemo(memo);

        return editNote;
    }

    @Override
    public ArrayList<ResourceData> getResourceDataList() {
        ArrayList<ResourceData> attachmentList;
        Object attachments = super.getValueForKey(VALUE_KEY_ATTACHMENT);
        if(attachments != null){
            AttachmentGridViewAdapter gridViewAdapter = (AttachmentGridViewAdapter)attachments;
            attachmentList = gridViewAdapter.getAttachmentList();
        }else{
            // Falls back to an empty list so callers never receive null.
            attachmentList = new ArrayList<>();
        }

        return attachmentList;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeProductDataList() {
        // Standalone notes carry no related products, contacts or companies, so each of these
        // returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeContactDataList() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeCompanyDataList() {
        return new ArrayList<>();
    }

    @Override
    public void clearUnsaveResource() {
        //nothing
    }

    @Override
    public NoteData getEditingNote() {
        // Same instance that getNoteData updates.
        return editNote;
    }
}
