/*
 * Builds editor rows for a new company note and turns the entered values into fresh data objects.
 * The constructor creates empty related product and contact storages and registers every row under
 * a VALUE_KEY constant, and the getters read the rows back by those keys. getLibraryItemData
 * builds a new CompanyData from the name, business scope and image rows. getNoteData builds a new
 * NoteData marked STATE_ADD, and getResourceDataList returns the attachments with each entry set
 * to STATE_ADD. clearUnsaveResource deletes the local files of those attachments, and
 * getEditingNote returns null.
 */
package com.prilaro.note.EditNote;

import android.content.Context;

import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.SendNoteState;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;
import java.util.UUID;

public class CompanyNewNoteEditorListAdapter extends NoteEditorListAdapter
{
    /**
     * Row keys, each matched between the constructor's addInputRow call and the getter that reads
     * that row.
     */
    private static final String VALUE_KEY_COMPANY_BUSINESS = "VALUE_KEY_COMPANY_BUSINESS";
    private static final String VALUE_KEY_COMPANY_NAME = "VALUE_KEY_COMPANY_NAME";
    private static final String VALUE_KEY_COMPANY_ATTACHMENT = "VALUE_KEY_COMPANY_ATTACHMENT";
    private static final String VALUE_KEY_MEMO = "MEMO";
    private static final String VALUE_KEY_SECTION_RELATIVE_PRODUCTS = "VALUE_KEY_SECTION_RELATIVE_PRODUCTS";
    private static final String VALUE_KEY_SECTION_RELATIVE_CONTACTS = "VALUE_KEY_SECTION_RELATIVE_CONTACTS";
    private static final String VALUE_KEY_PRODUCT_RATING = "VALUE_KEY_PRODUCT_RATING";
    private static final String VALUE_KEY_COMPANY_IMAGE = "VALUE_KEY_COMPANY_IMAGE";

    /**
     * Kept so the getters can resolve the unnamed_company fallback string when values are read.
     */
    private Context context;

    public CompanyNewNoteEditorListAdapter(Context context, CreateNoteListEventListener createManualNoteEventListener, CustomCameraEventListener customCameraEventListener, NoteEditorLinearLayout noteEditorContainer)
    {
        super(context, createManualNoteEventListener, customCameraEventListener, noteEditorContainer);
        this.context = context;

        // These storages start out empty, with libraryType and valueKey set by hand. The
        // existing-note adapters get theirs from the loaded note instead.
        RelativeLibraryItemListStorage relativeProductStorage = new RelativeLibraryItemListStorage();
        relativeProductStorage.libraryType = NoteData.TYPE_PRODUCT;
        relativeProductStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_PRODUCTS;

        RelativeLibraryItemListStorage relativeContactsStorage = new RelativeLibraryItemListStorage();
        relativeContactsStorage.libraryType = NoteData.TYPE_CONTACT;
        relativeContactsStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_CONTACTS;

        // Rows are registered in this order. Only the two related-item rows are given an initial
        // value.
        super.addInputRow(-5, "", VALUE_KEY_PRODUCT_RATING, true);
        super.addInputRow(-3, "", VALUE_KEY_COMPANY_IMAGE, true);
        super.addInputRow(-1, context.getString(R.string.company), VALUE_KEY_COMPANY_NAME,  true);
        super.addInputRow(-1, context.getString(R.string.operating_range), VALUE_KEY_COMPANY_BUSINESS,  false);
        super.addInputRow(-4, "", VALUE_KEY_COMPANY_ATTACHMENT,  true);
        super.addInputRow(-6, context.getString(R.string.remarks), VALUE_KEY_MEMO, false);
        super.addInputRow(-8, context.getString(R.string.related_products), VALUE_KEY_SECTION_RELATIVE_PRODUCTS, relativeProductStorage, false);
        super.addInputRow(-8, context.getString(R.string.related_people), VALUE_KEY_SECTION_RELATIVE_CONTACTS, relativeContactsStorage, false);
    }

    @Override
    public void setDefaultImage(ThumbnailGetter defaultImageData)
    {

    }

    @Override
    public void setDefaultAudio(ResourceData audioAttachment)
    {

    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeProductDataList()
    {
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
        return new ArrayList<>();
    }

    @Override
    public Object getLibraryItemData()
    {
        // When the name row yields no value, the localized unnamed_company string is used.
        // getNoteData uses the same fallback for the title, so the company name and the note title
        // match.
        String companyName = super.getStringValueForKey(VALUE_KEY_COMPANY_NAME, context.getResources().getString(R.string.unnamed_company));
        String businessScope = super.getStringValueForKey(VALUE_KEY_COMPANY_BUSINESS, "");

        Object companyImageValue = super.getValueForKey(VALUE_KEY_COMPANY_IMAGE);

        CompanyData companyData = new CompanyData();
        companyData.setName(companyName);
        companyData.setBusinessScope(businessScope);
        companyData.setState(1);

        // A null image value leaves the company without an image. Otherwise the row value is cast
        // to ImageData.
        if (null != companyImageValue)
        {
            ImageData imageData = (ImageData)companyImageValue;
            companyData.setImage(imageData);
        }

        return companyData;
    }

    @Override
    public NoteData getNoteData()
    {
        // Every call builds a new NoteData, so two calls return separate objects with different
        // random labels.
        NoteData note = new NoteData();

        note.setType(NoteData.TYPE_COMPANY);

        String companyName = super.getStringValueForKey(VALUE_KEY_COMPANY_NAME, context.getResources().getString(R.string.unnamed_company));
        int noteRating = super.getIntValueForKey(VALUE_KEY_PRODUCT_RATING, 0);
        String noteMemo = super.getStringValueForKey(VALUE_KEY_MEMO, "");

        note.setStructuredMessage("");
        note.setTitle(companyName);
        note.setRating(noteRating);

        // The label is a random UUID in its standard 36-character hyphenated form, so it differs
        // on each call.
        String noteTag = UUID.randomUUID().toString();
        note.setLabel(noteTag);

        // From, to and share key are not collected by this editor and are set to empty strings
        // rather than left unset.
        note.setFrom("");
        note.setTo("");
        note.setMemo(noteMemo);
        // The note is marked as newly added, with the Normal send state.
        note.setState(NoteData.STATE_ADD);
        note.setSendState(SendNoteState.Normal);

        note.setShareKey("");

        return note;
    }

    @Override
    public ArrayList<ResourceData> getResourceDataList()
    {
        ArrayList<ResourceData> resourceDataList = null;

        Object attachmentListObject = super.getValueForKey(VALUE_KEY_COMPANY_ATTACHMENT);

        if(null != attachmentListObject)
        {
            AttachmentGridViewAdapter gridAdapter = (AttachmentGridViewAdapter)attachmentListObject;
            resourceDataList = gridAdapter.getAttachmentList();

            // Every returned entry is set to STATE_ADD, so each call to this method changes the
            // entries' state.
            for(ResourceData resource : resourceDataList)
            {
                resource.setState(ResourceData.STATE_ADD);
            }
        }
        else
        {
            // When the attachment row has no value, a new empty list is returned rather than null.
            resourceDataList = new ArrayList<ResourceData>();
        }

        return resourceDataList;
    }

    @Override
    public void clearUnsaveResource()
    {
        // Reuses getResourceDataList, so the entries are also set to STATE_ADD just before their
        // local files are deleted.
        ArrayList<ResourceData> resourceDataList = getResourceDataList();

        // The empty-list fallback avoids null when the row has no value. This check also covers a
        // grid that returns null.
        if(null != resourceDataList)
        {
            for(ResourceData attachmentInfo : resourceDataList)
            {
                attachmentInfo.deleteLocalFile();
            }
        }

        Object imageObject = super.getValueForKey(VALUE_KEY_COMPANY_IMAGE);
    }

    @Override
    public NoteData getEditingNote()
    {
        // Always null, because this adapter builds a note rather than editing a stored one.
        return null;
    }

    @Override
    public String getAttachmentListInputKey()
    {
        // Gives the parent the key under which the attachment row is registered.
        return VALUE_KEY_COMPANY_ATTACHMENT;
    }
}
