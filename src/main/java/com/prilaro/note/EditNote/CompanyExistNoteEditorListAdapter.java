/*
 * Builds the editor rows for an existing company note and writes the edits back into that note.
 * The constructor loads the note by id from the Database singleton. It turns the note's business
 * scope, memo, attachments and related product and contact storages into row values, and registers
 * each row with the parent adapter under a VALUE_KEY constant. The getters later read those rows
 * by the same keys. getLibraryItemData updates the note's CompanyData, getNoteData sets rating and
 * memo on the loaded note, and the list getters return attachments and related items.
 */
package com.prilaro.note.EditNote;

import android.content.Context;
import android.util.Log;

import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;

public class CompanyExistNoteEditorListAdapter extends NoteEditorListAdapter
{
    /**
     * Each key names one row in the parent adapter, so a getter must use exactly the string the
     * constructor registered.
     */
    private static final String VALUE_KEY_COMPANY_LIBRARY = "VALUE_KEY_COMPANY_LIBRARY";
    private static final String VALUE_KEY_PRODUCT_RATING = "VALUE_KEY_PRODUCT_RATING";
    private static final String VALUE_KEY_COMPANY_BUSINESS_SCOPE = "VALUE_KEY_COMPANY_BUSINESS_SCOPE";
    private static final String VALUE_KEY_COMPANY_ATTACHMENT = "VALUE_KEY_COMPANY_ATTACHMENT";
    private static final String VALUE_KEY_MEMO = "MEMO";
    private static final String VALUE_KEY_SECTION_RELATIVE_PRODUCTS = "VALUE_KEY_SECTION_RELATIVE_PRODUCTS";
    private static final String VALUE_KEY_SECTION_RELATIVE_CONTACTS = "VALUE_KEY_SECTION_RELATIVE_CONTACTS";
    private static final String VALUE_KEY_BLANK_CELL = "VALUE_KEY_BLANK_CELL";


    /**
     * Loaded once in the constructor. It stays null when no note has the given id, and in that
     * case no rows are added.
     */
    private NoteData editNote = null;

    public CompanyExistNoteEditorListAdapter(int editingNoteId, Context context, CreateNoteListEventListener listener, CustomCameraEventListener customCameraEventListener, NoteEditorLinearLayout noteEditorContainer)
    {
        super(context, listener, customCameraEventListener, noteEditorContainer);
        this.editNote = Database.getInstance().getNoteWithId(editingNoteId);
        // A missing note ends construction early, before any storage is built or any row is
        // registered.
        if(null == this.editNote){ // error here
            Log.i("mira", "edit note not exist!");
            return ;
        }

        ArrayList<ResourceData> resourceDataList = this.editNote.getResourceList();

        // A text row gets its starting value from a TextImageStorage whose text is pre-filled from
        // the note, so the row opens with the stored value.
        TextImageStorage businessScopeText = new TextImageStorage();
        businessScopeText.text = this.editNote.getCompany().getBusinessScope();

        TextImageStorage memoText = new TextImageStorage();
        memoText.text = this.editNote.getMemo();

        // The related-item storages come from the note itself. Their valueKey is overwritten with
        // the row key each one is registered under.
        RelativeLibraryItemListStorage relativeProductStorage = this.editNote.getRelativeLibraryStorage(NoteData.TYPE_PRODUCT);
        relativeProductStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_PRODUCTS;

        RelativeLibraryItemListStorage relativeConatctStorage = this.editNote.getRelativeLibraryStorage(NoteData.TYPE_CONTACT);
        relativeConatctStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_CONTACTS;

        // Rows are registered in this order. Rows that share a first argument take the same kind
        // of value here: -1 goes with TextImageStorage and -8 with RelativeLibraryItemListStorage.
        super.addInputRow(-5, "", VALUE_KEY_PRODUCT_RATING, this.editNote.getRating(), true);
        super.addInputRow(-103, "", VALUE_KEY_COMPANY_LIBRARY, "", true);
        super.addInputRow(-1, context.getString(R.string.operating_range), VALUE_KEY_COMPANY_BUSINESS_SCOPE, businessScopeText, false);
        // The attachment row uses a dedicated helper that receives the note's existing resource
        // list instead of a type code.
        super.addInputRowWithAttachmentArray(VALUE_KEY_COMPANY_ATTACHMENT, resourceDataList, true);
        super.addInputRow(-6, context.getString(R.string.remarks), VALUE_KEY_MEMO, memoText, false);
        super.addInputRow(-8, context.getString(R.string.related_products), VALUE_KEY_SECTION_RELATIVE_PRODUCTS, relativeProductStorage, false);
        super.addInputRow(-8, context.getString(R.string.related_people), VALUE_KEY_SECTION_RELATIVE_CONTACTS, relativeConatctStorage, false);
    }

    /**
     * Does nothing here, so any default image or audio passed in is ignored.
     */
    @Override
    public void setDefaultImage(ThumbnailGetter defaultImageData)
    {

    }

    @Override
    public void setDefaultAudio(ResourceData audioAttachment)
    {

    }

    @Override
    public Object getLibraryItemData()
    {
        // Falls back to an empty string when the row yields no value.
        String businessScope = super.getStringValueForKey(VALUE_KEY_COMPANY_BUSINESS_SCOPE, "");

        // Only business scope is written back. The company name and the other CompanyData fields
        // keep their loaded values.
        CompanyData companyData = this.editNote.getCompany();

        companyData.setBusinessScope(businessScope);

        return companyData;
    }

    @Override
    public NoteData getNoteData()
    {
        // Rating falls back to 0 and memo to an empty string when their rows give no value. Both
        // are set on editNote itself, and that same object is returned.
        int noteRating = super.getIntValueForKey(VALUE_KEY_PRODUCT_RATING, 0);
        String noteMemo = super.getStringValueForKey(VALUE_KEY_MEMO, "");

        this.editNote.setRating(noteRating);
        this.editNote.setMemo(noteMemo);

        return this.editNote;
    }

    @Override
    public ArrayList<ResourceData> getResourceDataList()
    {
        ArrayList<ResourceData> resourceDataList = null;

        // The attachment row's value is cast to AttachmentGridViewAdapter. When the row has no
        // value, a new empty list is returned instead of null.
        Object attachmentListObject = super.getValueForKey(VALUE_KEY_COMPANY_ATTACHMENT);

        if(null != attachmentListObject)
        {
            AttachmentGridViewAdapter gridAdapter = (AttachmentGridViewAdapter)attachmentListObject;
            resourceDataList = gridAdapter.getAttachmentList();
        }
        else
        {
            resourceDataList = new ArrayList<ResourceData>();
        }

        return resourceDataList;
    }

    /**
     * Does nothing, unlike the new-note adapter, which deletes the local files of its attachments
     * here.
     */
    @Override
    public void clearUnsaveResource()
    {

    }

    @Override
    public NoteData getEditingNote()
    {
        return this.editNote;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeProductDataList()
    {
        // The cast assumes the row value is the storage registered in the constructor. A null
        // libraryItemList becomes a new empty list, which is not stored back into the storage.
        RelativeLibraryItemListStorage relativeProductsStorage = (RelativeLibraryItemListStorage)super.getValueForKey(VALUE_KEY_SECTION_RELATIVE_PRODUCTS);

        ArrayList<LibraryItemInterface> productList = relativeProductsStorage.libraryItemList;

        if(null == productList)
        {
            productList = new ArrayList<LibraryItemInterface>();
        }

        return productList;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeContactDataList()
    {
        RelativeLibraryItemListStorage relativeContactsStorage = (RelativeLibraryItemListStorage)super.getValueForKey(VALUE_KEY_SECTION_RELATIVE_CONTACTS);

        ArrayList<LibraryItemInterface> contactList = relativeContactsStorage.libraryItemList;

        if(null == contactList)
        {
            contactList = new ArrayList<LibraryItemInterface>();
        }

        return contactList;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeCompanyDataList()
    {
        // The constructor registers no related-companies row, so this is always a new empty list.
        return new ArrayList<LibraryItemInterface>();
    }

    /**
     * Gives the parent the key under which the attachment grid row is registered.
     */
    @Override
    public String getAttachmentListInputKey()
    {
        return VALUE_KEY_COMPANY_ATTACHMENT;
    }

}
