/*
 * Presents a blank product form and builds a brand-new note and product from whatever the user
 * enters. The constructor adds empty rows under the VALUE_KEY constants, plus fresh relative-link
 * storages for contacts and companies. Callers may seed the image and attachment rows through
 * setDefaultImage and setDefaultAudio. On save, getLibraryItemData builds a new ProductData from
 * the name, number, description and image rows. getNoteData builds a new NoteData whose JSON
 * structured message holds price, MOQ, number and description. getResourceDataList marks every
 * attachment STATE_ADD, and getEditingNote returns null because nothing is stored yet.
 */
package com.prilaro.note.EditNote;

import android.content.Context;

import com.google.gson.Gson;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.SendNoteState;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class ProductNewNoteEditorListAdapter extends NoteEditorListAdapter {
    /**
     * Public, unlike the other keys, so code outside this class can address the image row.
     */
    public static final String VALUE_KEY_PRODUCT_IMAGE = "VALUE_KEY_PRODUCT_IMAGE";
    private static final String VALUE_KEY_PRODUCT_NAME = "VALUE_KEY_PRODUCT_NAME";
    private static final String VALUE_KEY_PRODUCT_NUMBER = "VALUE_KEY_PRODUCT_NUMBER";
    private static final String VALUE_KEY_PRODUCT_PRICE = "VALUE_KEY_PRODUCT_PRICE";
    private static final String VALUE_KEY_PRODUCT_QUANTITY = "VALUE_KEY_PRODUCT_QUANTITY";
    private static final String VALUE_KEY_PRODUCT_RATING = "VALUE_KEY_PRODUCT_RATING";
    private static final String VALUE_KEY_PRODUCT_DESCRIPTION = "VALUE_KEY_PRODUCT_DESCRIPTION";
    private static final String VALUE_KEY_MEMO = "MEMO";
    private static final String VALUE_KEY_BLANK_CELL = "VALUE_KEY_BLANK_CELL";
    private static final String VALUE_KEY_PRODUCT_ATTACHMENT = "VALUE_KEY_PRODUCT_ATTACHMENT";
    private static final String VALUE_KEY_SECTION_RELATIVE_COMPANIES = "VALUE_KEY_SECTION_RELATIVE_COMPANIES";
    private static final String VALUE_KEY_SECTION_RELATIVE_CONTACTS = "VALUE_KEY_SECTION_RELATIVE_CONTACTS";

    private Context context;

    public ProductNewNoteEditorListAdapter(Context context, CreateNoteListEventListener createNoteListEventListener, CustomCameraEventListener customCameraEventListener, NoteEditorLinearLayout noteEditorLinearLayout){
        super(context, createNoteListEventListener, customCameraEventListener, noteEditorLinearLayout);
        this.context = context;

        // relative content people
        RelativeLibraryItemListStorage relativeContactsStorage = new RelativeLibraryItemListStorage();
        // These storages are created empty here, so the library type has to be set explicitly
        // instead of coming from a stored note.
        relativeContactsStorage.libraryType = NoteData.TYPE_CONTACT;
        relativeContactsStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_CONTACTS;
        RelativeLibraryItemListStorage relativeCompanyStorage = new RelativeLibraryItemListStorage();
        relativeCompanyStorage.libraryType = NoteData.TYPE_COMPANY;
        relativeCompanyStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_COMPANIES;


        //set first input row as rating
        addInputRow(-5, "", VALUE_KEY_PRODUCT_RATING, true);
        //set second input row as product image
        addInputRow(-3, "", VALUE_KEY_PRODUCT_IMAGE, true);
        // The name row feeds both the product name and the note title, falling back to the
        // unnamed-product string.
        addInputRow(-1, context.getString(R.string.product_name), VALUE_KEY_PRODUCT_NAME, true);
        addInputRow(-1, context.getString(R.string.product_number), VALUE_KEY_PRODUCT_NUMBER, false);
        addInputRow(-6, context.getString(R.string.product_description), VALUE_KEY_PRODUCT_DESCRIPTION, false);
        addInputRow(-1, context.getString(R.string.unit_price), VALUE_KEY_PRODUCT_PRICE, false);
        addInputRow(-1, context.getString(R.string.moq), VALUE_KEY_PRODUCT_QUANTITY, false);

        //attachment button
        addInputRow(-4, context.getString(R.string.attachment), VALUE_KEY_PRODUCT_ATTACHMENT, true);
        // Memo row, read back under VALUE_KEY_MEMO in getNoteData.
        addInputRow(-6, context.getString(R.string.remarks), VALUE_KEY_MEMO, false);
        //add related contact button
        addInputRow(-8, context.getString(R.string.related_people), VALUE_KEY_SECTION_RELATIVE_CONTACTS, relativeContactsStorage, false);
        //add related company button
        addInputRow(-8, context.getString(R.string.related_companies), VALUE_KEY_SECTION_RELATIVE_COMPANIES, relativeCompanyStorage, false);


    }

    @Override
    public void setDefaultImage(ThumbnailGetter photoAttachment) {
        // Whatever is stored here is later cast to ImageData in getLibraryItemData, so callers
        // must pass an ImageData.
        setValueForKey(VALUE_KEY_PRODUCT_IMAGE, photoAttachment);
    }

    @Override
    public void setDefaultAudio(ResourceData audioAttachment) {
        // Adds the recorded audio to the attachment row's values rather than replacing them.
        updateAttachmentValue(VALUE_KEY_PRODUCT_ATTACHMENT, audioAttachment);
    }

    @Override
    public Object getLibraryItemData(){

        // An empty name row yields the localized unnamed-product text rather than an empty name.
        String  productname     = super.getStringValueForKey(VALUE_KEY_PRODUCT_NAME, context.getResources().getString(R.string.unnamed_product));
        String  productnumber  = super.getStringValueForKey(VALUE_KEY_PRODUCT_NUMBER, " ");
        String  productdescription = super.getStringValueForKey(VALUE_KEY_PRODUCT_DESCRIPTION, "");

        Object  thumbnailgetter   = super.getValueForKey(VALUE_KEY_PRODUCT_IMAGE);


        ProductData data = new ProductData();
        data.setName(productname);
        data.setItemNumber(productnumber);
        data.setDescription(productdescription);
        // Marked as added so the product is treated as new when saved.
        data.setState(ProductData.STATE_ADD);

        if(thumbnailgetter != null){
            // Cast assumes the image row was filled through setDefaultImage with an ImageData.
            ImageData imageAttachment  = (ImageData) thumbnailgetter;
            data.setImage(imageAttachment);
        }
        return data;
    }

    @Override
    public NoteData getNoteData() {
        //get the data
        String  price_string     = super.getStringValueForKey(VALUE_KEY_PRODUCT_PRICE, "");
        String  quantity_string      = super.getStringValueForKey(VALUE_KEY_PRODUCT_QUANTITY, "");
        // Uses the same fallback as getLibraryItemData, so an unnamed product and its note title
        // match.
        String  name_string      = super.getStringValueForKey(VALUE_KEY_PRODUCT_NAME, context.getResources().getString(R.string.unnamed_product));

        int     rating      = super.getIntValueForKey(VALUE_KEY_PRODUCT_RATING, 0);
        String  memo        = super.getStringValueForKey(VALUE_KEY_MEMO, "");
        String  productnumber  = super.getStringValueForKey(VALUE_KEY_PRODUCT_NUMBER, " ");
        String  productdescription = super.getStringValueForKey(VALUE_KEY_PRODUCT_DESCRIPTION, "");

        //put data into map
        HashMap<String, String> noteMap = new HashMap<String, String>();
        noteMap.put("Price", price_string);
        noteMap.put("MOQ", quantity_string);
        noteMap.put("itemNum", productnumber);
        noteMap.put("instruction", productdescription);
        Gson gson = new Gson();
        String noteStructuredMessage = gson.toJson(noteMap);

        //generate note
        NoteData noteData = new NoteData();
        noteData.setType(NoteData.TYPE_PRODUCT);
        noteData.setStructuredMessage(noteStructuredMessage);
        noteData.setTitle(name_string);
        noteData.setRating(rating);

        //label: random UUID
        String label = UUID.randomUUID().toString();
        // A fresh UUID is generated on each call, so two calls produce notes with different
        // labels.
        noteData.setLabel(label);
        // A new note starts with empty from, to and share-key fields, normal send state and
        // STATE_ADD.
        noteData.setFrom("");
        noteData.setTo("");
        noteData.setMemo(memo);
        noteData.setState(NoteData.STATE_ADD);
        noteData.setSendState(SendNoteState.Normal);
        noteData.setShareKey("");

        return noteData;
    }

    @Override
    public ArrayList<ResourceData> getResourceDataList() {
        // Starts as null but is always replaced below, so this method never returns null.
        ArrayList<ResourceData> attachmentList = null;
        Object attachments = super.getValueForKey(VALUE_KEY_PRODUCT_ATTACHMENT);
        if(attachments != null){
            AttachmentGridViewAdapter gridViewAdapter = (AttachmentGridViewAdapter)attachments;
            attachmentList = gridViewAdapter.getAttachmentList();
            //for every one, set the state
            for(ResourceData resourceData: attachmentList){
                // The states are set on the grid adapter's own objects, so the change persists in
                // the row.
                resourceData.setState(ResourceData.STATE_ADD);
            }
        }else{
            // With no attachment value the caller gets an empty list, never null.
            attachmentList = new ArrayList<>();
        }

        return attachmentList;
    }

    @Override
    public void clearUnsaveResource() {
        //get all attachment
        ArrayList<ResourceData> attachmentList = getResourceDataList();
        // The list is never null here because getResourceDataList substitutes an empty list.
        if(attachmentList != null){
            for(ResourceData resourceData : attachmentList){
            }
        }

        //image attachment
        super.getValueForKey(VALUE_KEY_PRODUCT_IMAGE);
    }

    @Override
    public NoteData getEditingNote() {
        // A new note has no stored counterpart yet.
        return null;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeProductDataList() {
        // Products are not linked from a product note, so this is always a new empty list.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeContactDataList() {
        RelativeLibraryItemListStorage relativeContactsStorage = (RelativeLibraryItemListStorage)super.getValueForKey(VALUE_KEY_SECTION_RELATIVE_CONTACTS);
        ArrayList<LibraryItemInterface> relativeContactsList = relativeContactsStorage.libraryItemList;
        // Substitutes an empty list when nothing has been linked, so callers can iterate without a
        // null check.
        if(relativeContactsList == null) return new ArrayList<>();
        return relativeContactsList;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeCompanyDataList() {
        RelativeLibraryItemListStorage relativeCompanyStorage = (RelativeLibraryItemListStorage)super.getValueForKey(VALUE_KEY_SECTION_RELATIVE_COMPANIES);
        ArrayList<LibraryItemInterface> relativeCompanyList = relativeCompanyStorage.libraryItemList;
        // Same null-to-empty substitution as the contact list.
        if(relativeCompanyList == null) return new ArrayList<>();
        return relativeCompanyList;
    }

    @Override
    public String getAttachmentListInputKey() {
        // Tells the base class which row holds the attachment grid.
        return VALUE_KEY_PRODUCT_ATTACHMENT;
    }
}
