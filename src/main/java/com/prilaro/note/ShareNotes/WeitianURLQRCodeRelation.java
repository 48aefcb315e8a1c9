/*
 * Saves one scanned product with its company and contact notes, then links them to each other in
 * the note library. Callers fill the three fields through the setters and then call saveToDB.
 * saveToDB first adds the product note, and adds each company or contact note only when no similar
 * library entry already has a note. It then looks up the local notes for that company and those
 * contacts. The product gets the found company and contacts as relations, while the local company
 * and contact notes keep their existing relations and gain the new ones.
 */
package com.prilaro.note.ShareNotes;

import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.ArrayList;
import java.util.List;

public class WeitianURLQRCodeRelation {

    /**
     * Any of the three fields may stay null; saveToDB skips the parts whose note is missing and
     * treats a null contact list like an empty one.
     */
    private NoteData productNote = null;
    private NoteData companyNote = null;
    private List<NoteData> contactNoteList = null;

    /**
     * Returns the first note attached to the company that Database judges similar to this note's
     * company. Returns null when the note, its company, the similar company or any attached note
     * is missing.
     */
    private NoteData getLocalCompanyNote(NoteData companyNote){
        NoteData data = null;
        if (companyNote != null) {
            CompanyData company = companyNote.getCompany();
            if (company != null) {
                CompanyData similarCompany = Database.getInstance().findSimilarCompany(company);
                if (similarCompany != null){
                    List<NoteData> similarCompanyNoteList = Database.getInstance().getNotesWithLibraryItem(similarCompany);
                    if (similarCompanyNoteList.size() != 0){
                        data = similarCompanyNoteList.get(0);
                    }
                }
            }

        }

        return data;
    }

    /**
     * Same lookup as getLocalCompanyNote, for a contact: the first note of the similar contact, or
     * null at the first missing step.
     */
    private NoteData getLocalContactNote(NoteData contactNote){
        NoteData data = null;
        if (contactNote != null) {
            ContactData contact = contactNote.getContact();
            if (contact != null) {
                ContactData similarContact = Database.getInstance().findSimilarContact(contact);
                if (similarContact != null){
                    List<NoteData> similarContactNoteList = Database.getInstance().getNotesWithLibraryItem(similarContact);
                    if (similarContactNoteList.size() != 0){
                        data = similarContactNoteList.get(0);
                    }
                }
            }

        }

        return data;
    }

    public void saveToDB(){
        // 库类型: 0 产品, 1 公司, 2 联系人
        if (productNote != null){
            // The product note is added without a similarity check; its relation lists start empty
            // and are filled by updateLibraryItemNote further down.
            Database.getInstance().addLibraryItemNote(this.productNote, productNote.getProduct(),
                    NoteData.TYPE_PRODUCT, new ArrayList<>(0),  new ArrayList<>(0),  new ArrayList<>(0),
				 new ArrayList<>(0));
        }

        if (companyNote != null){
            CompanyData companyDataToSave = companyNote.getCompany();
            // When a similar company exists, its data replaces the scanned company, so a new note
            // attaches to the existing library entry; if that entry already has a note, nothing is
            // added. Example: a similar company with two notes means no add, while a similar
            // company with no notes gets this note.
            CompanyData simularCompany = Database.getInstance().findSimilarCompany(companyDataToSave);
            boolean simularCompanyNoteExist = false;
            if (simularCompany != null){
                companyDataToSave = simularCompany;
                if(Database.getInstance().getNotesWithLibraryItem(simularCompany).size() > 0){
                    simularCompanyNoteExist = true;
                }
                else {
                    simularCompanyNoteExist = false;
                }
            }
            if (simularCompanyNoteExist == false){
                Database.getInstance().addLibraryItemNote(this.companyNote, companyDataToSave,
                        NoteData.TYPE_COMPANY, new ArrayList<>(0),  new ArrayList<>(0),  new ArrayList<>(0),
					 new ArrayList<>(0));
            }
        }

        if (contactNoteList != null){
            for (NoteData contactNote : contactNoteList) {
                ContactData contactToSave = contactNote.getContact();
                // Same rule for each contact: reuse the similar contact's data, and add the note
                // only when that contact has no note yet.
                ContactData simularContact =  Database.getInstance().findSimilarContact(contactNote.getContact());
                boolean simularContactNoteExist = false;
                if (simularContact != null){
                    contactToSave = simularContact;
                    if(Database.getInstance().getNotesWithLibraryItem(simularContact).size() > 0){
                        simularContactNoteExist = true;
                    }
                    else {
                        simularContactNoteExist = false;
                    }
                }
                // 没有类似联系人的笔记时,直接添加到数据库中
                if (simularContactNoteExist == false){
                    Database.getInstance().addLibraryItemNote(contactNote, contactToSave,
                            NoteData.TYPE_CONTACT, new ArrayList<>(0),  new ArrayList<>(0),  new ArrayList<>(0),
						 new ArrayList<>(0));
                }
            }
        }

        // 创建互相关系,
        // 1 在当前笔记库中找出公司本地笔记(如果存在互相建立关系)
        NoteData localCompanyNote = getLocalCompanyNote(companyNote);
        // 2 在当前笔记库中找出联系人的本地笔记(如果存在就建立联系)
        List<NoteData> localContactNotes = new ArrayList<>(contactNoteList != null ? contactNoteList.size() : 0);
        if (contactNoteList != null) {
            for (NoteData contactNote : contactNoteList) {
                NoteData localContactNote = getLocalContactNote(contactNote);
                if (localContactNote != null) {
                    // Contacts with no local match are dropped, so localContactNotes can be
                    // shorter than contactNoteList.
                    localContactNotes.add(localContactNote);
                }
            }
        }

        // 维护当前产品
        ArrayList<LibraryItemInterface> productRelativeCompanyList = new ArrayList<>();
        // The product's relations come only from the local notes found, not merged with its
        // existing relations as the company and contact updates below are. Example: a matched
        // company and one of two contacts matched gives one company and one contact.
        if (localCompanyNote != null){
            productRelativeCompanyList.add(localCompanyNote.getCompany());
        }
        ArrayList<LibraryItemInterface> productRelativeContactList = new ArrayList<>();
        for (NoteData data : localContactNotes) {
            productRelativeContactList.add(data.getContact());
        }
        if (productNote != null) {
            // In every update call here, the list right after the library item is empty, and the
            // remaining lists fill the slots used for products, companies and contacts.
            Database.getInstance().updateLibraryItemNote(productNote, productNote.getProduct(), new ArrayList<>(0), new ArrayList<>(0),
                    productRelativeCompanyList,
                    productRelativeContactList);
        }


        // 维护当前公司
        ArrayList<LibraryItemInterface> companyRelativeProductList = new ArrayList<>();
        if (localCompanyNote != null) {
            // A null relation list counts as empty. The company keeps its existing products and
            // contacts and gains this product and the matched contacts.
            List<LibraryItemInterface> existCompanyRelativeProducts = localCompanyNote.getRelativeLibraryItemList(NoteData.TYPE_PRODUCT);
            if (existCompanyRelativeProducts != null){
                companyRelativeProductList.addAll(existCompanyRelativeProducts);
            }
        }
        if (productNote != null) {
            companyRelativeProductList.add(productNote.getProduct());
        }
        ArrayList<LibraryItemInterface> companyRelativeContactList = new ArrayList<>();
        if (localCompanyNote != null) {
            List<LibraryItemInterface> existCompanyRelativeContacts = localCompanyNote.getRelativeLibraryItemList(NoteData.TYPE_CONTACT);
            if (existCompanyRelativeContacts != null){
                companyRelativeContactList.addAll(existCompanyRelativeContacts);
            }
        }
        for (NoteData data : localContactNotes) {
            companyRelativeContactList.add(data.getContact());
        }
        if (localCompanyNote != null) {
            // No company update runs when no local company note was found, even if some contacts
            // matched.
            Database.getInstance().updateLibraryItemNote(localCompanyNote, localCompanyNote.getCompany(), new ArrayList<>(0), companyRelativeProductList, new ArrayList<>(0), companyRelativeContactList);
        }

        // 维护当前联系人
        // Each contact keeps its own links and gains the new product and the company.
        for (NoteData localContactNote : localContactNotes) {
            // Each contact's lists start from its own existing relations; the company is added
            // only when a local company note exists.
            ArrayList<LibraryItemInterface> contactRelativeProductList = new ArrayList<>();
            List<LibraryItemInterface> existContactRelativeProducts = localContactNote.getRelativeLibraryItemList(NoteData.TYPE_PRODUCT);
            if (existContactRelativeProducts != null) {
                contactRelativeProductList.addAll(existContactRelativeProducts);
            }
            if (productNote != null) {
                contactRelativeProductList.add(productNote.getProduct());
            }
            ArrayList<LibraryItemInterface> contactRelativeCompanyList = new ArrayList<>();
            List<LibraryItemInterface> existContactRelativeCompanies = localContactNote.getRelativeLibraryItemList(NoteData.TYPE_COMPANY);
            if (existContactRelativeCompanies != null) {
                contactRelativeCompanyList.addAll(existContactRelativeCompanies);
            }
            if (localCompanyNote != null) {
                contactRelativeCompanyList.add(localCompanyNote.getCompany());
            }

            Database.getInstance().updateLibraryItemNote(localContactNote, localContactNote.getContact(), new ArrayList<>(0), contactRelativeProductList, contactRelativeCompanyList, new ArrayList<>(0));
        }
    }


    public NoteData getProductNote() {
        return productNote;
    }

    public void setProductNote(NoteData productNote) {
        this.productNote = productNote;
    }

    public NoteData getCompanyNote() {
        return companyNote;
    }

    public void setCompanyNote(NoteData companyNote) {
        this.companyNote = companyNote;
    }

    public List<NoteData> getContactNoteList() {
        return contactNoteList;
    }

    public void setContactNoteList(List<NoteData> contactNoteList) {
        this.contactNoteList = contactNoteList;
    }
}
