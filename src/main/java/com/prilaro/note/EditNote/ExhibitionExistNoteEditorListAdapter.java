/*
 * Edits the rating of an existing exhibition note loaded by id, with its title and image shown in
 * a header row. The note is fetched once in the constructor and kept. getNoteData writes the
 * edited rating into that same object and returns it, and getLibraryItemData returns its
 * exhibition. Attachments, relations and default media are not used here, so those methods return
 * empty lists or null, or do nothing.
 */
package com.prilaro.note.EditNote;

import android.content.Context;
import android.util.Log;

import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;

public class ExhibitionExistNoteEditorListAdapter extends NoteEditorListAdapter
{
    private static final String VALUE_KEY_EXHIBITION_RATING = "VALUE_KEY_EXHIBITION_RATING";
    private static final String VALUE_KEY_EXHIBITION_TITLE_IMAGE = "VALUE_KEY_EXHIBITION_TITLE_IMAGE";

    private NoteData editNote;

    public ExhibitionExistNoteEditorListAdapter(int editNoteId, Context context, CreateNoteListEventListener createNoteListEventListener, CustomCameraEventListener cameraEventListener, NoteEditorLinearLayout noteEditorLinearLayout)
    {
        super(context, createNoteListEventListener, cameraEventListener, noteEditorLinearLayout);

        // When no note has this id, only a log line is written and no rows are added.
        this.editNote = Database.getInstance().getNoteWithId(editNoteId);

        if(editNote==null)
        {
            Log.i("jie","edit note not exist!");
        }
        else
        {
            // Header row value: the note title plus the exhibition's wide thumbnail, or the
            // default wide image when the exhibition has no image.
            TextImageStorage exhibitionTitleImageStorage = new TextImageStorage();

            exhibitionTitleImageStorage.text = editNote.getTitle();

            if(editNote.getExhibition().getImage()!=null)
            {
                ImageData exhibitionImage = editNote.getExhibition().getImage();
                exhibitionTitleImageStorage.image = exhibitionImage.getWideThumbnail();
            }
            else
            {
                exhibitionTitleImageStorage.image = DefaultImages.getInstance().getDefaultNewNoteWideImage();
            }

            // The rating row is seeded with the stored rating, so saving without a change writes
            // the same value back.
            super.addInputRow(-5, "", VALUE_KEY_EXHIBITION_RATING, editNote.getRating(), true);
            super.addInputRow(-101, "", VALUE_KEY_EXHIBITION_TITLE_IMAGE, exhibitionTitleImageStorage, true);
        }
    }

    /**
     * Null because this editor registers no attachment row.
     */
    public String getAttachmentListInputKey()
    {
        return null;
    }

    public void setDefaultImage(ThumbnailGetter defaultImageData)
    {
    }

    public void setDefaultAudio(ResourceData audioAttachment)
    {

    }

    public Object getLibraryItemData()
    {
        return editNote.getExhibition();
    }

    /**
     * Copies the rating row into the loaded note, passing 0 as the fallback value, and returns
     * that same note object.
     */
    public NoteData getNoteData()
    {
        int rating = super.getIntValueForKey(ExhibitionExistNoteEditorListAdapter.VALUE_KEY_EXHIBITION_RATING, 0);

        editNote.setRating(rating);

        return editNote;
    }

    public ArrayList<ResourceData> getResourceDataList()
    {
        return new ArrayList<ResourceData>();
    }

    public ArrayList<LibraryItemInterface> getRelativeProductDataList()
    {
        return new ArrayList<LibraryItemInterface>();
    }


    public ArrayList<LibraryItemInterface> getRelativeContactDataList()
    {
        return new ArrayList<LibraryItemInterface>();
    }

    public ArrayList<LibraryItemInterface> getRelativeCompanyDataList()
    {
        return new ArrayList<LibraryItemInterface>();
    }

    public void clearUnsaveResource()
    {

    }

    public NoteData getEditingNote()
    {
        return editNote;
    }
}
