/*
 * Loads an existing product note and turns it into editor rows, then writes the user's edits back
 * into that same note object. The constructor fetches the note by id from Database. It unpacks the
 * JSON structured message (keys Price, MOQ, itemNum and instruction) into text storages and adds
 * the rows in display order, each under one of the VALUE_KEY constants. The getters read the rows
 * back through the base class using those same keys. getNoteData re-serializes the four fields and
 * mutates editNote, so it and getEditingNote hand back the same instance.
 */
package com.prilaro.note.EditNote;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.RelativeLibrary.RelativeLibraryItemListStorage;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductExistNoteEditorListAdapter extends  NoteEditorListAdapter {
    /**
     * Row keys: each getter must pass exactly the string the constructor gave to addInputRow, or
     * the base class lookup falls back to its default.
     */
    private static final String VALUE_KEY_PRODUCT_TITLE_IMAGE = "VALUE_KEY_PRODUCT_TITLE_IMAGE";
    private static final String VALUE_KEY_PRODUCT_NUMBER = "VALUE_KEY_PRODUCT_NUMBER";
    private static final String VALUE_KEY_PRODUCT_PRICE = "VALUE_KEY_PRODUCT_PRICE";
    private static final String VALUE_KEY_PRODUCT_QUANTITY = "VALUE_KEY_PRODUCT_QUANTITY";
    private static final String VALUE_KEY_PRODUCT_RATING = "VALUE_KEY_PRODUCT_RATING";
    private static final String VALUE_KEY_PRODUCT_DESCRIPTION = "VALUE_KEY_PRODUCT_DESCRIPTION";
    private static final String VALUE_KEY_MEMO = "MEMO";
    private static final String VALUE_KEY_PRODUCT_ATTACHMENT = "VALUE_KEY_PRODUCT_ATTACHMENT";
    private static final String VALUE_KEY_SECTION_RELATIVE_COMPANIES = "VALUE_KEY_SECTION_RELATIVE_COMPANIES";
    private static final String VALUE_KEY_SECTION_RELATIVE_CONTACTS = "VALUE_KEY_SECTION_RELATIVE_CONTACTS";

    /**
     * Set once in the constructor and stays null when no note has the given id; getNoteData,
     * getLibraryItemData and the constructor body dereference it, so they rely on the lookup
     * having succeeded.
     */
    private NoteData editNote;
    private Context context;

    public ProductExistNoteEditorListAdapter(final int noteId, Context context, CreateNoteListEventListener createNoteListEventListener, CustomCameraEventListener customCameraEventListener, NoteEditorLinearLayout noteEditorLinearLayout){
        super(context, createNoteListEventListener, customCameraEventListener, noteEditorLinearLayout);
        this.context = context;

        //get note data
        editNote = Database.getInstance().getNoteWithId(noteId);
        // Returning here leaves the adapter with no rows at all, so later key lookups find
        // nothing.
        if(editNote == null){
            Log.i("rowan", "edit note not exist!");
            return;
        }


        //product image & name
        TextImageStorage titleImage_storage = new TextImageStorage();
        titleImage_storage.text = editNote.getProduct().getName();
        // A product with no stored image is shown with the shared default wide image instead.
        if(editNote.getProduct().getImage() != null) {
            titleImage_storage.image = editNote.getProduct().getImage().getWideThumbnail();
        }
        else titleImage_storage.image = DefaultImages.getInstance().getDefaultNewNoteWideImage();

        //product content
        TextImageStorage number_storage = new TextImageStorage();
        // Blank defaults mean a key missing from the stored JSON shows an empty row rather than a
        // null text.
        number_storage.text = "";
        TextImageStorage description_storage = new TextImageStorage();
        description_storage.text = "";
        TextImageStorage price_storage = new TextImageStorage();
        price_storage.text = "";
        TextImageStorage quantity_storage = new TextImageStorage();
        quantity_storage.text = "";
        String structuredData = editNote.getStructuredMessage();
        Gson gson = new Gson();
        // Gson decodes into a raw HashMap, so each value is whatever type the JSON holds; the
        // lookups below treat them as strings, e.g. {"Price":"12.5","MOQ":"100"} fills price
        // "12.5" and quantity "100" while number and description stay "". fromJson yields null for
        // null or empty input, hence the check.
        HashMap<String, String> productDataMap = gson.fromJson(structuredData, HashMap.class);
        if (productDataMap != null) {
            String priceString = productDataMap.get("Price");
            if (priceString != null) {
                price_storage.text = priceString;
            }
            String quantityString = productDataMap.get("MOQ");
            if (quantityString != null) {
                quantity_storage.text = quantityString;
            }
            String numberString = productDataMap.get("itemNum");
            if (numberString != null) {
                number_storage.text = numberString;
            }
            String descriptionString = productDataMap.get("instruction");
            if (descriptionString != null) {
                description_storage.text = descriptionString;
            }
        }
        //get current attachment data
        ArrayList<ResourceData> currentAttachmentList = editNote.getResourceList();

        //get editor memo
        TextImageStorage memo_storage = new TextImageStorage();
        memo_storage.text = editNote.getMemo();


        // relative content people
        RelativeLibraryItemListStorage relativeContactsStorage = editNote.getRelativeLibraryStorage(NoteData.TYPE_CONTACT);
        // The storage is tagged with the same key as its row so it can be matched back to the
        // related-people section.
        relativeContactsStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_CONTACTS;
        RelativeLibraryItemListStorage relativeCompanyStorage = editNote.getRelativeLibraryStorage(NoteData.TYPE_COMPANY);
        relativeCompanyStorage.valueKey = VALUE_KEY_SECTION_RELATIVE_COMPANIES;


        //set first input row as rating
        addInputRow(-5, "", VALUE_KEY_PRODUCT_RATING, editNote.getRating(), true);
        //set second input row as product image
        addInputRow(-101, "", VALUE_KEY_PRODUCT_TITLE_IMAGE, titleImage_storage, true);
        // These four rows use the keys that getNoteData reads back; the order of the addInputRow
        // calls is the on-screen order.
        addInputRow(-1, context.getString(R.string.product_number), VALUE_KEY_PRODUCT_NUMBER, number_storage, false);
        addInputRow(-6, context.getString(R.string.product_description), VALUE_KEY_PRODUCT_DESCRIPTION, description_storage, false);
        addInputRow(-1, context.getString(R.string.unit_price), VALUE_KEY_PRODUCT_PRICE, price_storage, false);
        addInputRow(-1, context.getString(R.string.moq), VALUE_KEY_PRODUCT_QUANTITY, quantity_storage, false);
        //attachments
        addInputRowWithAttachmentArray(VALUE_KEY_PRODUCT_ATTACHMENT, currentAttachmentList, true);

        // The memo row is seeded from the note's existing memo and is read back under
        // VALUE_KEY_MEMO in getNoteData.
        addInputRow(-6, context.getString(R.string.remarks), VALUE_KEY_MEMO, memo_storage, false);


        //add related information
        addInputRow(-8, context.getString(R.string.related_people), VALUE_KEY_SECTION_RELATIVE_CONTACTS, relativeContactsStorage, false);
        // Both related sections receive storages taken from the note itself, so the existing links
        // appear prefilled.
        addInputRow(-8, context.getString(R.string.related_companies), VALUE_KEY_SECTION_RELATIVE_COMPANIES, relativeCompanyStorage, false);


    }

    /**
     * Deliberately a no-op: an existing note keeps the image it already has.
     */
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
        // The second argument is the fallback used when the row is empty, so a cleared item number
        // becomes a single space.
        String  itemNumber  = super.getStringValueForKey(VALUE_KEY_PRODUCT_NUMBER, " ");
        String  description = super.getStringValueForKey(VALUE_KEY_PRODUCT_DESCRIPTION, "");
        // The note's own ProductData is changed in place and returned, so the new item number is
        // also visible through editNote.
        ProductData data = editNote.getProduct();
        data.setItemNumber(itemNumber);
        return data;
    }

    @Override
    public NoteData getNoteData() {
        //get the data
        String  price_string     = super.getStringValueForKey(VALUE_KEY_PRODUCT_PRICE, "");
        // Price and MOQ fall back to "" when their rows are empty, so the JSON always carries all
        // four keys.
        String  quantity_string      = super.getStringValueForKey(VALUE_KEY_PRODUCT_QUANTITY, "");

        int     rating      = super.getIntValueForKey(VALUE_KEY_PRODUCT_RATING, 0);
        String  productnumber  = super.getStringValueForKey(VALUE_KEY_PRODUCT_NUMBER, " ");
        String  productdescription = super.getStringValueForKey(VALUE_KEY_PRODUCT_DESCRIPTION, "");

        //put data into map
        HashMap<String, Object> noteMap = new HashMap<>();
        noteMap.put("Price", price_string);
        noteMap.put("MOQ", quantity_string);
        noteMap.put("itemNum", productnumber);
        noteMap.put("instruction", productdescription);
        Gson gson = new Gson();
        String noteStructuredMessage = gson.toJson(noteMap);

        // memo
        String  memo = super.getStringValueForKey(VALUE_KEY_MEMO, "");


        //put data into note
        editNote.setStructuredMessage(noteStructuredMessage);
        editNote.setRating(rating);
        editNote.setMemo(memo);

        return editNote;
    }

    @Override
    public ArrayList<ResourceData> getResourceDataList() {
        ArrayList<ResourceData> attachmentList = null;
        // Yields null when the attachment row holds no value; otherwise it is the grid adapter's
        // own list.
        Object attachments = super.getValueForKey(VALUE_KEY_PRODUCT_ATTACHMENT);
        if(attachments != null){
            AttachmentGridViewAdapter gridViewAdapter = (AttachmentGridViewAdapter)attachments;
            attachmentList = gridViewAdapter.getAttachmentList();
        }

        return attachmentList;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeProductDataList() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeContactDataList() {
        // Returns the storage's list itself, so changes made by the caller reach the row's data.
        RelativeLibraryItemListStorage relativeContactsStorage = (RelativeLibraryItemListStorage)super.getValueForKey(VALUE_KEY_SECTION_RELATIVE_CONTACTS);
        return relativeContactsStorage.libraryItemList;
    }

    @Override
    public ArrayList<LibraryItemInterface> getRelativeCompanyDataList() {
        RelativeLibraryItemListStorage relativeCompanyStorage = (RelativeLibraryItemListStorage)super.getValueForKey(VALUE_KEY_SECTION_RELATIVE_COMPANIES);
        return relativeCompanyStorage.libraryItemList;
    }

    @Override
    public void clearUnsaveResource() {
        //nothing
    }

    /**
     * Same instance that getNoteData fills, and null if the constructor found no note.
     */
    @Override
    public NoteData getEditingNote() {
        return editNote;
    }

    @Override
    public String getAttachmentListInputKey() {
        // Tells the base class which row holds the attachment grid.
        return VALUE_KEY_PRODUCT_ATTACHMENT;
    }
}
