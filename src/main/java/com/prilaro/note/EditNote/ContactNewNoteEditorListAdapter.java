/*
 * Collects the fields of a new contact note in a row-based editor and turns them into the objects
 * that are saved for it. The constructor registers every row with the base adapter under a private
 * string key. The getters later read each value back by that same key. From those values they
 * build a ContactData, a NoteData of type TYPE_CONTACT, the attachment resources, and the related
 * product and company lists. No existing note is loaded, so the editing-note accessor returns
 * null.
 */
package com.prilaro.note.EditNote;

import android.content.Context;

import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.SendNoteState;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;
import java.util.UUID;

public class ContactNewNoteEditorListAdapter extends NoteEditorListAdapter
{
    /**
     * Keys under which the base adapter stores each row's value. Each getter must use the same
     * constant its row was registered with, or it gets its fallback value or null instead of the
     * user's input.
     */
    private static final String VALUE_KEY_PRODUCT_RATING = "VALUE_KEY_PRODUCT_RATING";
    private static final String VALUE_KEY_CONTACT_NAME = "VALUE_KEY_CONTACT_NAME";
    private static final String VALUE_KEY_CONTACT_EMAIL = "VALUE_KEY_CONTACT_EMAIL";
    private static final String VALUE_KEY_CONTACT_TELEPHONE = "VALUE_KEY_CONTACT_TELEPHONE";
    private static final String VALUE_KEY_CONTACT_OCCUPATION = "VALUE_KEY_CONTACT_OCCUPATION";
    private static final String VALUE_KEY_CONTACT_ATTACHMENT = "VALUE_KEY_CONTACT_ATTACHMENT";
    private static final String VALUE_KEY_MEMO = "MEMO";
    private static final String VALUE_KEY_CONTACT_COMPANY = "VALUE_KEY_CONTACT_COMPANY";
    private static final String VALUE_KEY_SECTION_RELATIVE_PRODUCTS = "VALUE_KEY_SECTION_RELATIVE_PRODUCTS";
    private static final String VALUE_KEY_SECTION_RELATIVE_COMPANIES = "VALUE_KEY_SECTION_RELATIVE_COMPANIES";

    /**
     * Kept so the localized fallback name can be resolved when values are read back.
     */
    private Context context;

    public ContactNewNoteEditorListAdapter(Context context, CreateNoteListEventListener createNoteListEventListener, CustomCameraEventListener cameraEventListener, NoteEditorLinearLayout noteEditorLinearLayout)
    {
        super(context, createNoteListEventListener, cameraEventListener, noteEditorLinearLayout);

        this.context = context;

        // Each relation section gets its own storage object, tagged with the library type it lists
        // and with the same key as its row. The getters below fetch it back by that key and read
        // its libraryItemList.
        RelativeLibraryItemListStorage relativeProductRelativeStorage = new RelativeLibraryItemListStorage();
        relativeProductRelativeStorage.libraryType = NoteData.TYPE_PRODUCT;
        relativeProductRelativeStorage.valueKey = ContactNewNoteEditorListAdapter.VALUE_KEY_SECTION_RELATIVE_PRODUCTS;

        RelativeLibraryItemListStorage relativeCompanyRelativeStorage = new RelativeLibraryItemListStorage();
        relativeCompanyRelativeStorage.libraryType = NoteData.TYPE_COMPANY;
        relativeCompanyRelativeStorage.valueKey = ContactNewNoteEditorListAdapter.VALUE_KEY_SECTION_RELATIVE_COMPANIES;

        // Rows are registered in this order. The rating, name and attachment rows get an empty
        // title, and the two relation rows are given their storage objects as initial values.
        super.addInputRow(-5, "", VALUE_KEY_PRODUCT_RATING, true);
        super.addInputRow(-7, "", VALUE_KEY_CONTACT_NAME, true);
        super.addInputRow(-1, context.getString(R.string.tel), VALUE_KEY_CONTACT_TELEPHONE, false);
        super.addInputRow(-1, context.getString(R.string.email), VALUE_KEY_CONTACT_EMAIL, false);
        super.addInputRow(-1, context.getString(R.string.post), VALUE_KEY_CONTACT_OCCUPATION, false);
        super.addInputRow(-1, context.getString(R.string.company), VALUE_KEY_CONTACT_COMPANY, false);
        super.addInputRow(-4, "", VALUE_KEY_CONTACT_ATTACHMENT, true);
        super.addInputRow(-6, context.getString(R.string.remarks), VALUE_KEY_MEMO, false);
        super.addInputRow(-8, context.getString(R.string.related_products), ContactNewNoteEditorListAdapter.VALUE_KEY_SECTION_RELATIVE_PRODUCTS, relativeProductRelativeStorage, false);
        super.addInputRow(-8, context.getString(R.string.related_companies), ContactNewNoteEditorListAdapter.VALUE_KEY_SECTION_RELATIVE_COMPANIES, relativeCompanyRelativeStorage, false);
    }

    /**
     * Empty: this editor takes no default image or audio from the caller.
     */
    public void setDefaultImage(ThumbnailGetter photoAttachment)
    {
    }

    public void setDefaultAudio(ResourceData audioAttachment)
    {

    }

    /**
     * Builds an unsaved contact from the current row values. A missing name falls back to the
     * localized unnamed_contact text, and the other text fields fall back to empty strings.
     */
    public Object getLibraryItemData()
    {
        String telephone = super.getStringValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_CONTACT_TELEPHONE, "");
        String emailAddress = super.getStringValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_CONTACT_EMAIL, "");
        String occupation = super.getStringValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_CONTACT_OCCUPATION, "");
        String name = super.getStringValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_CONTACT_NAME, context.getResources().getString(R.string.unnamed_contact));
        String companyName = super.getStringValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_CONTACT_COMPANY, "");
        // The name row's value is a ContactTextImageStorage, which carries a picked photo beside
        // the text. setImage is called only when its imageData is non-null.
        ContactTextImageStorage contactImage = (ContactTextImageStorage)super.getValueForKey(VALUE_KEY_CONTACT_NAME);

        ContactData newContact = new ContactData();

        newContact.setName(name);

        newContact.setTelephone(telephone);
        newContact.setEmail(emailAddress);
        newContact.setPosition(occupation);
        newContact.setCompanyName(companyName);
        // Marked with STATE_ADD, the same add state the note and its resources receive.
        newContact.setState(ContactData.STATE_ADD);

        if(contactImage.imageData!=null)
        {
            newContact.setImage(contactImage.imageData);
        }

        return newContact;
    }

    /**
     * The title is the contact name with the same unnamed fallback as getLibraryItemData, so the
     * note and the contact show the same text. The rating falls back to 0 and the memo to an empty
     * string.
     */
    public NoteData getNoteData()
    {

        String name = super.getStringValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_CONTACT_NAME, context.getResources().getString(R.string.unnamed_contact));

        NoteData newNote = new NoteData();
        newNote.setType(NoteData.TYPE_CONTACT);
        newNote.setTitle(name);
        int rating = super.getIntValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_PRODUCT_RATING, 0);
        String memo = super.getStringValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_MEMO, "");

        newNote.setRating(rating);
        // A fresh random UUID is drawn on every call, so two calls produce two notes with
        // different labels.
        String noteTag = UUID.randomUUID().toString();
        newNote.setLabel(noteTag);
        // Sender, recipient and share key start empty, and the send state starts at Normal.
        newNote.setFrom("");
        newNote.setTo("");
        newNote.setMemo(memo);
        newNote.setState(NoteData.STATE_ADD);
        newNote.setSendState(SendNoteState.Normal);
        newNote.setShareKey("");

        return newNote;
    }

    /**
     * Returns null when nothing is stored under the attachment key. Otherwise every resource in
     * the grid adapter's attachment list is set to STATE_ADD before that list is returned.
     */
    public ArrayList<ResourceData> getResourceDataList()
    {
        Object valueObject = super.getValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_CONTACT_ATTACHMENT);
        if(valueObject != null)
        {
            AttachmentGridViewAdapter attachmentGridViewAdapter = (AttachmentGridViewAdapter)valueObject;

            ArrayList<ResourceData> resourceNeedSaveList = attachmentGridViewAdapter.getAttachmentList();

            for(ResourceData resourceData : resourceNeedSaveList)
            {
                resourceData.setState(ResourceData.STATE_ADD);
            }

            return resourceNeedSaveList;
        }

        return null;
    }

    public void clearUnsaveResource()
    {

    }

    /**
     * Returns null because this adapter builds a new note and holds no loaded one.
     */
    public NoteData getEditingNote()
    {
        return null;
    }

    /**
     * Reads the product relation storage put in by the constructor. A null item list becomes a new
     * empty list, so callers can iterate without a null check.
     */
    public ArrayList<LibraryItemInterface> getRelativeProductDataList()
    {
        RelativeLibraryItemListStorage relativeProductStorage = (RelativeLibraryItemListStorage)super.getValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_SECTION_RELATIVE_PRODUCTS);

        ArrayList<LibraryItemInterface> libraryItemList = relativeProductStorage.libraryItemList;

        if(libraryItemList == null)
        {
            return new ArrayList<LibraryItemInterface>();
        }

        return libraryItemList;
    }

    /**
     * Contacts are not related to other contacts in this editor, so this is always an empty list.
     */
    public ArrayList<LibraryItemInterface> getRelativeContactDataList()
    {
        return new ArrayList<LibraryItemInterface>();
    }

    /**
     * Same lookup as the product list, but for the companies section and its key.
     */
    public ArrayList<LibraryItemInterface> getRelativeCompanyDataList()
    {
        RelativeLibraryItemListStorage relativeCompanyStorage = (RelativeLibraryItemListStorage)super.getValueForKey(ContactNewNoteEditorListAdapter.VALUE_KEY_SECTION_RELATIVE_COMPANIES);

        ArrayList<LibraryItemInterface> libraryItemList = relativeCompanyStorage.libraryItemList;

        if(libraryItemList == null)
        {
            return new ArrayList<LibraryItemInterface>();
        }

        return libraryItemList;
    }

    /**
     * Returns the attachment row's key, the same one getResourceDataList reads its grid adapter
     * from.
     */
    @Override
    public String getAttachmentListInputKey()
    {
        return ContactNewNoteEditorListAdapter.VALUE_KEY_CONTACT_ATTACHMENT;
    }
}
