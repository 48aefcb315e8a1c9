/*
 * Builds the editor rows for an existing contact note and writes the edits back into that note.
 * The constructor loads the note by id from the Database singleton. It copies the contact's
 * telephone, email, position and company name, plus the memo, attachments and related product and
 * company storages, into row values registered under VALUE_KEY constants. The getters read those
 * rows by the same keys: getLibraryItemData sets the four contact fields on the note's
 * ContactData, and getNoteData sets rating and memo on the loaded note. The list getters return
 * attachments and related items, with an empty list for related contacts.
 */
package com.prilaro.note.EditNote;

import android.content.Context;
import android.util.Log;

import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;

public class ContactExistNoteEditorListAdapter extends NoteEditorListAdapter
{
    /**
     * Row keys; each getter must use the same string the constructor registered for that row.
     */
    private static final String VALUE_KEY_CONTACT_LIBRARY = "VALUE_KEY_CONTACT_LIBRARY";
    private static final String VALUE_KEY_PRODUCT_RATING = "VALUE_KEY_PRODUCT_RATING";
    private static final String VALUE_KEY_CONTACT_TELEPHONE = "VALUE_KEY_CONTACT_TELEPHONE";
    private static final String VALUE_KEY_CONTACT_EMAIL = "VALUE_KEY_CONTACT_EMAIL";
    private static final String VALUE_KEY_CONTACT_POSITION = "VALUE_KEY_CONTACT_POSITION";
    private static final String VALUE_KEY_CONTACT_COMPANY_NAME = "VALUE_KEY_CONTACT_COMPANY_NAME";
    private static final String VALUE_KEY_PRODUCT_ATTACHMENT = "VALUE_KEY_PRODUCT_ATTACHMENT";
    private static final String VALUE_KEY_MEMO = "MEMO";
    private static final String VALUE_KEY_SECTION_RELATIVE_COMPANIES = "VALUE_KEY_SECTION_RELATIVE_COMPANIES";
    private static final String VALUE_KEY_SECTION_RELATIVE_PRODUCTS = "VALUE_KEY_SECTION_RELATIVE_PRODUCTS";

    /**
     * Set in the constructor from the note id. If the lookup returns null, it stays null and no
     * rows are added.
     */
    private NoteData editNote = null;

    public ContactExistNoteEditorListAdapter(int editingNoteId, Context context, CreateNoteListEventListener listener, CustomCameraEventListener customCameraEventListener, NoteEditorLinearLayout noteEditorContainer)
    {
        super(context, listener, customCameraEventListener, noteEditorContainer);

        this.editNote = Database.getInstance().getNoteWithId(editingNoteId);
        // A missing note ends construction early, before any storage is built or any row is added.
        if(null == this.editNote){ // error here
            Log.i("mira", "edit note not exist!");
            return ;
        }

        // Each contact field gets its own TextImageStorage, with text pre-filled from the note's
        // ContactData, so the row opens with the stored value.
        TextImageStorage telStoage = new TextImageStorage();
        telStoage.text = this.editNote.getContact().getTelephone();

        TextImageStorage emailStorage = new TextImageStorage();
        emailStorage.text = this.editNote.getContact().getEmail();

        TextImageStorage positionStorage = new TextImageStorage();
        positionStorage.text = this.editNote.getContact().getPosition();

        TextImageStorage companyNameStorage = new TextImageStorage();
        companyNameStorage.text = this.editNote.getContact().getCompanyName();

        // The attachment row receives the note's stored resource list directly.
        ArrayList<ResourceData> resourceDataList = this.editNote.getResourceList();

        TextImageStorage memoText = new TextImageStorage();
        memoText.text = this.editNote.getMemo();

        // Related products and companies come from the note. Their valueKey is overwritten with
        // the row key each storage is registered under.
        RelativeLibraryItemListStorage relativeProductStorage = this.editNote.getRelativeLibraryStorage(NoteData.TYPE_PRODUCT);
        relativeProductStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_PRODUCTS;

        RelativeLibraryItemListStorage relativeCompanyStorage = this.editNote.getRelativeLibraryStorage(NoteData.TYPE_COMPANY);
        relativeCompanyStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_COMPANIES;

        // Rows are registered in this order. Rows that share a first argument take the same kind
        // of value: -1 with TextImageStorage for the four contact fields, and -8 with a
        // RelativeLibraryItemListStorage.
        super.addInputRow(-5, "", VALUE_KEY_PRODUCT_RATING, this.editNote.getRating(), true);
        super.addInputRow(-102, "", VALUE_KEY_CONTACT_LIBRARY, "", true);
        super.addInputRow(-1, context.getString(R.string.tel), VALUE_KEY_CONTACT_TELEPHONE, telStoage, false);
        super.addInputRow(-1, context.getString(R.string.email), VALUE_KEY_CONTACT_EMAIL, emailStorage, false);
        super.addInputRow(-1, context.getString(R.string.post), VALUE_KEY_CONTACT_POSITION, positionStorage, false);
        super.addInputRow(-1, context.getString(R.string.company), VALUE_KEY_CONTACT_COMPANY_NAME, companyNameStorage, false);
        super.addInputRowWithAttachmentArray(VALUE_KEY_PRODUCT_ATTACHMENT, resourceDataList, true);
        super.addInputRow(-6, context.getString(R.string.remarks), VALUE_KEY_MEMO, memoText, false);
        super.addInputRow(-8, context.getString(R.string.related_products), VALUE_KEY_SECTION_RELATIVE_PRODUCTS, relativeProductStorage, false);
        super.addInputRow(-8, context.getString(R.string.related_companies), VALUE_KEY_SECTION_RELATIVE_COMPANIES, relativeCompanyStorage, false);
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
        // Reads the four text rows, each defaulting to an empty string, and writes all four onto
        // the note's ContactData, which is then returned. Other contact fields are not touched
        // here.
        ContactData contactData = this.editNote.getContact();

        String tel = super.getStringValueForKey(VALUE_KEY_CONTACT_TELEPHONE, "");
        String email = super.getStringValueForKey(VALUE_KEY_CONTACT_EMAIL, "");
        String position = super.getStringValueForKey(VALUE_KEY_CONTACT_POSITION, "");
        String company = super.getStringValueForKey(VALUE_KEY_CONTACT_COMPANY_NAME, "");

        contactData.setTelephone(tel);
        contactData.setEmail(email);
        contactData.setPosition(position);
        contactData.setCompanyName(company);

        return contactData;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeCompanyDataList()
    {
        // Casts the row value to the storage registered in the constructor. If its libraryItemList
        // is null, a new empty list is returned without being saved back.
        RelativeLibraryItemListStorage relativeCompanyStorage = (RelativeLibraryItemListStorage)super.getValueForKey(VALUE_KEY_SECTION_RELATIVE_COMPANIES);

        ArrayList<LibraryItemInterface> companyList = relativeCompanyStorage.libraryItemList;

        if(null == companyList)
        {
            companyList = new ArrayList<LibraryItemInterface>();
        }

        return companyList;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeProductDataList()
    {
        // Same pattern as the company list, but for the related-products row.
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
        // The constructor registers no related-contacts row, so this is always a new empty list.
        return new ArrayList<LibraryItemInterface>();
    }

    @Override
    public String getAttachmentListInputKey()
    {
        return VALUE_KEY_PRODUCT_ATTACHMENT;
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

        // The row value is cast to the attachment grid adapter, and an empty list is returned when
        // there is none. Unlike the new-note adapter, entry states are left as they are.
        Object attachmentListObject = super.getValueForKey(VALUE_KEY_PRODUCT_ATTACHMENT);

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
     * Does nothing, so no local attachment files are deleted for an existing note.
     */
    @Override
    public void clearUnsaveResource()
    {

    }

    /**
     * Returns the note loaded in the constructor, or null if that lookup found nothing.
     */
    @Override
    public NoteData getEditingNote()
    {
        return this.editNote;
    }

}
