/*
 * Fills the shared Database singleton with sample notes. Each generator builds a NoteData and one
 * linked item object, then hands both to addLibraryItemNote with a type code and four empty lists.
 * In generateLibraryData the codes pair up as 0 for product, 1 for company, 2 for contact and 3
 * for exhibition. genarateRelationData stores notes one at a time through the private helpers,
 * which also call refreshNote, and then links contacts to product notes with addRelation.
 * checkRelationData reads relations back from the note with id 1 and logs them.
 */
package com.prilaro.note.Utilities;

import android.util.Log;

import com.google.gson.Gson;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TestDataGenerator {
    /**
     * Adds 20 product notes that share one JSON structured message, each with its own random
     * label; the rating cycles through i % 6, so i = 0..19 gives 0,1,2,3,4,5,0,... and never goes
     * above 5.
     */
    static public void generateProductNotes() {
        Gson gson = new Gson();
        HashMap<String, String> map = new HashMap<>();
        map.put("Price", "111");
        map.put("MOQ", "222");
        // Built once before the loop, giving a JSON object with keys Price and MOQ whose key order
        // follows HashMap iteration.
        String noteStructuredMessage = gson.toJson(map);

        for (int i = 0; i < 20; ++i) {
            NoteData noteData = new NoteData();
            noteData.setTitle(String.format("test note title %d", i));
            noteData.setStructuredMessage(noteStructuredMessage);

            String noteTag = UUID.randomUUID().toString();
            noteData.setLabel(noteTag);
            noteData.setFrom("");
            noteData.setTo("");
            noteData.setRating(i % 6);
            noteData.setType(0);

            ProductData productData = new ProductData();
            productData.setDescription(String.format("test product desc %d", i));
            productData.setName(String.format("test product name %d", i));

            // Type code 0 goes with the ProductData item, and the four list arguments are all
            // passed empty.
            Database.getInstance().addLibraryItemNote(noteData, productData, 0, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * Adds 5 product notes addressed to sendTo, with an empty sender and a fixed rating of 3;
     * unlike generateProductNotes, the label is drawn once before the loop, so all five notes
     * share a single label.
     */
    static public void generateSentProductNotes(String sendTo) {
        String noteTag = UUID.randomUUID().toString();

        Gson gson = new Gson();
        HashMap<String, String> map = new HashMap<>();
        map.put("Price", "111");
        map.put("MOQ", "222");
        String noteStructuredMessage = gson.toJson(map);

        for (int i = 0; i < 5; ++i) {
            NoteData noteData = new NoteData();
            noteData.setTitle(String.format("test send note title %d", i));
            noteData.setStructuredMessage(noteStructuredMessage);
            noteData.setFrom("");
            noteData.setTo(sendTo);
            noteData.setLabel(noteTag);
            noteData.setRating(3);
            noteData.setType(0);

            ProductData productData = new ProductData();
            productData.setDescription(String.format("test send note product desc %d", i));
            productData.setName(String.format("test send note product name %d", i));

            Database.getInstance().addLibraryItemNote(noteData, productData, 0, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * Mirrors generateSentProductNotes with the argument as sender and an empty recipient; the
     * five notes again share one label.
     */
    static public void generateReceiveProductNotes(String some) {
        String noteTag = UUID.randomUUID().toString();

        Gson gson = new Gson();
        HashMap<String, String> map = new HashMap<>();
        map.put("Price", "111");
        map.put("MOQ", "222");
        String noteStructuredMessage = gson.toJson(map);

        for (int i = 0; i < 5; ++i) {
            NoteData noteData = new NoteData();
            noteData.setTitle(String.format("test receive note title %d", i));
            noteData.setStructuredMessage(noteStructuredMessage);
            noteData.setFrom(some);
            noteData.setTo("");
            noteData.setLabel(noteTag);
            noteData.setRating(3);
            noteData.setType(0);

            ProductData productData = new ProductData();
            productData.setDescription(String.format("test receive note product desc %d", i));
            productData.setName(String.format("test receive note product name %d", i));

            Database.getInstance().addLibraryItemNote(noteData, productData, 0, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * Adds 15 product, 20 contact, 25 company and 30 exhibition notes, 90 in all; here the
     * structured message is a plain numbered string rather than JSON.
     */
    static public void generateLibraryData() {
        // Generating product notes
        for (int i = 0; i < 15; ++i) {
            NoteData noteData = new NoteData();
            noteData.setTitle(String.format("test product note %d", i));
            noteData.setStructuredMessage(String.format("test note structured %d", i));

            String noteTag = UUID.randomUUID().toString();
            noteData.setLabel(noteTag);
            noteData.setFrom("");
            noteData.setTo("");
            noteData.setRating(i % 6);
            noteData.setType(0);

            ProductData productData = new ProductData();
            productData.setDescription(String.format("test product desc %d", i));
            productData.setName(String.format("test product name %d", i));

            Database.getInstance().addLibraryItemNote(noteData, productData, 0, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }

        // Generating contact notes
        for (int i = 0; i < 20; ++i) {
            NoteData noteData = new NoteData();
            noteData.setTitle(String.format("test contact note %d", i));
            noteData.setStructuredMessage(String.format("test note structured %d", i));

            String noteTag = UUID.randomUUID().toString();
            noteData.setLabel(noteTag);
            noteData.setFrom("");
            noteData.setTo("");
            noteData.setRating(i % 6);
            // Type 2 on the note and type 2 in the addLibraryItemNote call go with ContactData;
            // each loop in this method keeps the two values equal.
            noteData.setType(2);

            ContactData contactData = new ContactData();
            contactData.setName(String.format("test contact name %d", i));
            contactData.setPosition(String.format("contact position %d", i));
            contactData.setCompanyName(String.format("contact company name %d", i));

            Database.getInstance().addLibraryItemNote(noteData, contactData, 2, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }

        // Generating company notes
        for (int i = 0; i < 25; ++i) {
            NoteData noteData = new NoteData();
            noteData.setTitle(String.format("test company note %d", i));
            noteData.setStructuredMessage(String.format("test note structured %d", i));

            String noteTag = UUID.randomUUID().toString();
            noteData.setLabel(noteTag);
            noteData.setFrom("");
            noteData.setTo("");
            noteData.setRating(i % 6);
            // Company notes use type 1, both on the note and in the call below.
            noteData.setType(1);

            CompanyData companyData = new CompanyData();
            companyData.setName(String.format("test company name %d", i));
            companyData.setBusinessScope("Internet xx");

            Database.getInstance().addLibraryItemNote(noteData, companyData, 1, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }

        // Generating exhibition notes
        for (int i = 0; i < 30; ++i) {
            NoteData noteData = new NoteData();
            // Exhibition notes use type 3 and are titled as sign-in notes.
            noteData.setTitle(String.format("test signin note %d", i));
            noteData.setStructuredMessage(String.format("test note structured %d", i));

            String noteTag = UUID.randomUUID().toString();
            noteData.setLabel(noteTag);
            noteData.setFrom("");
            noteData.setTo("");
            noteData.setRating(i % 6);
            noteData.setType(3);

            ExhibitionData exhibitionData = new ExhibitionData();
            exhibitionData.setName(String.format("test exhibition name %d", i));

            Database.getInstance().addLibraryItemNote(noteData, exhibitionData, 3, new ArrayList<>(),
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
    }

    /**
     * Loads the note stored with id 1 and gets its related objects of type 2, then asks for every
     * type 2 object not in that list; it logs the count and each name, casting every result to
     * ContactData.
     */
    static public void checkRelationData() {
        NoteData noteData = Database.getInstance().getNoteWithId(1);
        List<LibraryItemInterface> contactList = Database
                .getInstance().getRelationObjectList(noteData, 2);
        List<LibraryItemInterface> notContactList = Database.getInstance().
                getNotInRelationObjectList(2, contactList);

        Log.i("tester", "not in contaaaaact data list: " + notContactList.size());

        for (LibraryItemInterface data: notContactList) {
            ContactData c = (ContactData)data;
            Log.i("tester", "contact titaasle : " + c.getName() );
        }
    }

    /**
     * Creates product notes titled 1 and 2 and 40 contact notes, then links contacts 1 to 20 to
     * the first product note and contacts 21 to 40 to the second, with one addRelation call each.
     */
    static public void genarateRelationData() {
        // generate product note 1, product note 2
        NoteData productNoteData1 = createTestProductNoteWithId(1);
        NoteData productNoteData2 = createTestProductNoteWithId(2);

        // add contact data post to productNoteData1
        ArrayList<LibraryItemInterface> contactList1 = new ArrayList<>();
        for (int i = 1; i <= 20; ++i) {
            NoteData noteData = createTestContactNoteWithId(i);
            // Uses the object the stored note returns from getContact after the helper has
            // inserted and refreshed it, not a fresh ContactData.
            contactList1.add(noteData.getContact());
        }

        // add contact data post to productNoteData2
        ArrayList<LibraryItemInterface> contactList2 = new ArrayList<>();
        for (int i = 21; i <= 40; ++i) {
            NoteData noteData = createTestContactNoteWithId(i);
            contactList2.add(noteData.getContact());
        }

        Database.getInstance().addRelation(productNoteData1, contactList1);
        Database.getInstance().addRelation(productNoteData2, contactList2);
    }

    /**
     * Stores one product note with fixed field values, where index changes only the title, and
     * returns the same NoteData instance after passing it to refreshNote.
     */
    private static NoteData createTestProductNoteWithId(int index) {
        NoteData product_note_data = new NoteData();
        product_note_data.setTitle(String.format("product note: %d",index));
        product_note_data.setStructuredMessage("struct");
        product_note_data.setFrom("test from");
        product_note_data.setTo("test to");
        product_note_data.setLabel(UUID.randomUUID().toString());
        product_note_data.setRating(3);
        product_note_data.setType(0);

        ProductData productData = new ProductData();
        productData.setDescription("test product desc");
        productData.setName("test product name");
        Database.getInstance().addLibraryItemNote(product_note_data, productData, 0, new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        // Runs after the insert, so the object handed back to genarateRelationData for addRelation
        // has already gone through the database refresh.
        Database.getInstance().refreshNote(product_note_data);
        return product_note_data;
    }

    /**
     * Follows the same steps as the product helper, with type 2 and a ContactData whose name
     * carries the index.
     */
    private static NoteData createTestContactNoteWithId(int index) {
        NoteData contactNoteData = new NoteData();
        contactNoteData.setTitle(String.format("contact note: %d",index));
        contactNoteData.setStructuredMessage("struct");
        contactNoteData.setFrom("test from");
        contactNoteData.setTo("test to");
        contactNoteData.setLabel(UUID.randomUUID().toString());
        contactNoteData.setRating(3);
        contactNoteData.setType(2);

        ContactData contactData = new ContactData();
        contactData.setName(String.format("contact name: %d", index));
        Database.getInstance().addLibraryItemNote(contactNoteData, contactData, 2, new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        Database.getInstance().refreshNote(contactNoteData);
        return contactNoteData;
    }
}
