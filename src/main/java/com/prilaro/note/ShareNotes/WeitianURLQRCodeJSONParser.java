/*
 * Turns the JSON carried by a scanned QR link into notes, grouped into company, product and
 * contact relations inside a WeitianURLQRCodeResult. parseWeitianUrlJSON reads the top-level
 * "type" and picks one of four layouts for the "info" member. It then calls builders that make a
 * company note from "baseinfo", a product note from "proinfo", and contact notes either from plain
 * contact maps or from a list of typed property entries. Text passes through removeHTMLTag, image
 * URLs become ImageData records with generated local filenames, and extra product images become
 * temporary resources. For known types the finished result then receives one shared timestamp,
 * random tag, sender name and add state through updateNoteInfo.
 */
package com.prilaro.note.ShareNotes;

import com.dittmarsteiner.util.Entities;
import com.google.gson.Gson;
import com.prilaro.note.R;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ResourceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Holds no state: the methods are static, and each parse builds its notes from scratch.
 */
public class WeitianURLQRCodeJSONParser {

    /**
     * Values come from the top-level "type" string, matched exactly and case-sensitively against
     * "company", "product", "productlist" and "contact". A missing key, a null map or any other
     * string gives UNKNOWN, for which nothing is built.
     */
    public enum WeitianJsonType {
        COMPANY,
        PRODUCT,
        PRODUCT_LIST,
        CONTACT,
        UNKNOWN
    }

    // parse json string from weitian url qrcode to note relation
    public static WeitianURLQRCodeResult parseWeitianUrlJSON(String str) {

        // Returned on every path. The early returns below hand it back with whatever relations
        // were added so far and without the note info update at the end.
        WeitianURLQRCodeResult result = new WeitianURLQRCodeResult();

        //create created time
        long now = System.currentTimeMillis() / 1000;

        // create tag
        String noteTag = UUID.randomUUID().toString();

        // create from username
        String fromUsername = "qrshare";

        Gson gson = new Gson();
        // Reading into a raw Map makes Gson produce nested maps for objects, ArrayList for arrays
        // and Double for numbers, so the casts below expect objects and strings where this code
        // reads them. A null input gives a null map, which the type check turns into UNKNOWN.
        // Malformed JSON throws JsonSyntaxException here.
        Map<String, Object> jsonInfoMap = gson.fromJson(str, Map.class);

        WeitianJsonType jsonType = getWeitianJsonType(jsonInfoMap);
        result.setJsonType(jsonType);


        // Only the four known types reach the closing updateNoteInfo call. It receives the current
        // time in seconds, one random UUID tag shared by the whole scan, the sender name "qrshare"
        // and the add state.
        if (jsonType != WeitianJsonType.UNKNOWN) {

            if (jsonType == WeitianJsonType.PRODUCT) {
                // get info infomap from jsonInfoMap
                ArrayList<Map<String, Object>> dataMapList = new ArrayList<Map<String, Object>>();
                // A product payload may carry "info" as one object or as an array of them; both
                // become a list so one loop handles them. A missing "info" becomes a list holding
                // null.
                if (jsonInfoMap.get("info") instanceof ArrayList) {
                    dataMapList = (ArrayList<Map<String, Object>>) jsonInfoMap.get("info");
                } else {
                    dataMapList.add((Map<String, Object>)jsonInfoMap.get("info"));
                }

                for (Map<String, Object> dataMap : dataMapList) {
                    // A null entry ends parsing at once. Relations already added stay in the
                    // result, but the note info update is skipped.
                    if (dataMap == null) {
                        return result;
                    }
                    // Each entry gets its own relation object, which is added once per entry.
                    WeitianURLQRCodeRelation relation = new WeitianURLQRCodeRelation();

                    // get company note
                    NoteData companyNote = getCompanyNoteFromDataMap(dataMap);
                    if (companyNote != null) {
                        relation.setCompanyNote(companyNote);
                    }

                    // get product note
                    NoteData productNote = getProductNoteFromDataMap(dataMap);
                    if (productNote != null) {
                        relation.setProductNote(productNote);
                    }

                    // get contact note list
                    List<NoteData> contactNoteList = getContactNoteListFromDataMap(dataMap, jsonType);
                    // Always set, so a product without contacts gets an empty list rather than
                    // none.
                    relation.setContactNoteList(contactNoteList);

                    result.addRelation(relation);
                }

            } else if (jsonType == WeitianJsonType.COMPANY) {

                // get info infomap from jsonInfoMap
                Map<String, Object> dataMap = (Map<String, Object>) jsonInfoMap.get("info");
                // Company and contact payloads carry "info" as a single object. Without it the
                // result keeps its type but gets no notes.
                if (dataMap == null) {
                    return result;
                }

                // create default companynote
                NoteData defaultCompanyNote = getCompanyNoteFromDataMap(dataMap);

                // create default contact note list
                List<NoteData> defaultContactNoteList  = getContactNoteListFromDataMap(dataMap, WeitianJsonType.COMPANY);


                // save dafault company
                result.setDefauleCompanyNote(defaultCompanyNote);


                // create relation
                List<Map<String, Object>> mixDataMapList = (List<Map<String, Object>>) dataMap.get("prolist");
                // Each "prolist" entry becomes one relation. With no "prolist" the result holds
                // only the default company note.
                if (mixDataMapList != null) {
                    for (Map<String, Object> mixDataMap : mixDataMapList) {
                        WeitianURLQRCodeRelation relation = new WeitianURLQRCodeRelation();

                        // get company note
                        NoteData companyNote = getCompanyNoteFromDataMap(mixDataMap);
                        // A product entry without its own "baseinfo" is tied to the default
                        // company, which is itself null when the top-level info had no "baseinfo".
                        if (companyNote == null) {
                            relation.setCompanyNote(defaultCompanyNote);
                        } else {
                            relation.setCompanyNote(companyNote);
                        }

                        // get product note
                        NoteData productNote = getProductNoteFromDataMap(mixDataMap);
                        if (productNote != null) {
                            relation.setProductNote(productNote);
                        }

                        // get contact info
                        List<Map<String, Object>> contactDataMapList = (List<Map<String, Object>>) mixDataMap.get("contact");
                        List<NoteData> contactNoteList = new ArrayList<NoteData>();
                        // A product's own "contact" array is read in the plain contact-map layout.
                        // When it is missing or empty, the default contacts built from the
                        // company's property-list layout are used, and that single list instance
                        // is shared by every such relation.
                        if (contactDataMapList == null || contactDataMapList.size() <= 0) {
                            // contact is null, use the default contact info
                            relation.setContactNoteList(defaultContactNoteList);
                        } else {
                            // contact not null, use their contact
                            Iterator<Map<String, Object>> contactIterator = contactDataMapList.iterator();
                            while (contactIterator.hasNext()) {
                                Map<String, Object> contactDataMap = contactIterator.next();
                                NoteData contactNote = getProductContactNoteFromContactMap(contactDataMap);
                                if (contactNote != null) {
                                    contactNoteList.add(contactNote);
                                }
                            }

                            relation.setContactNoteList(contactNoteList);
                        }

                        result.addRelation(relation);
                    }
                }

            } else if (jsonType == WeitianJsonType.PRODUCT_LIST) {

                // get info infomap from jsonInfoMap
                List<Map<String, Object>> dataMapList = (List<Map<String, Object>>) jsonInfoMap.get("info");
                // Here "info" is expected to be an array of objects, one relation per element.
                // Contacts are read with the PRODUCT layout, giving one note per contact map.
                if (dataMapList == null) {
                    return result;
                }

                for (Map<String, Object> dataMap : dataMapList) {
                    WeitianURLQRCodeRelation relation = new WeitianURLQRCodeRelation();

                    // get company note
                    NoteData companyNote = getCompanyNoteFromDataMap(dataMap);
                    if (companyNote != null) {
                        relation.setCompanyNote(companyNote);
                    }

                    // get product note
                    NoteData productNote = getProductNoteFromDataMap(dataMap);
                    if (productNote != null) {
                        relation.setProductNote(productNote);
                    }

                    // get contact note list
                    List<NoteData> contactNoteList = getContactNoteListFromDataMap(dataMap, WeitianJsonType.PRODUCT);
                    relation.setContactNoteList(contactNoteList);

                    result.addRelation(relation);
                }
            }  else if (jsonType == WeitianJsonType.CONTACT) {

                // get info infomap from jsonInfoMap
                Map<String, Object> dataMap = (Map<String, Object>) jsonInfoMap.get("info");
                if (dataMap == null) {
                    return result;
                }

                // get company note
                NoteData companyNote = getCompanyNoteFromDataMap(dataMap);

                // get contact note list
                List<NoteData> contactNoteList = getContactNoteListFromDataMap(dataMap, WeitianJsonType.CONTACT);

                // create relation
                WeitianURLQRCodeRelation relation = new WeitianURLQRCodeRelation();
                // Set even when null, so a contact payload without "baseinfo" yields a relation
                // holding only contacts.
                relation.setCompanyNote(companyNote);
                relation.setContactNoteList(contactNoteList);

                result.addRelation(relation);
            }

            // update the info for note
            result.updateNoteInfo(now, noteTag, fromUsername, "", NoteData.STATE_ADD);
        }

        return result;
    }

    /**
     * Keeps the first company note for each company name and drops later ones with the same name,
     * preserving order. Company notes whose company data is null are dropped, and notes of other
     * types pass through. Example: companies named A, B, A give A, B. The map serves only as a set
     * of seen names.
     */
    private static List<NoteData> removeDupliacateNameCompanyNote(List<NoteData> noteList) {
        List<NoteData> newNoteList = new ArrayList<NoteData>();
        Map<String, String> companyNameMap = new HashMap<String, String>();
        for (NoteData note : noteList) {
            if (note.getType() == NoteData.TYPE_COMPANY) {
                CompanyData company = note.getCompany();
                if (company != null) {
                    if (!companyNameMap.containsKey(company.getName())) {
                        companyNameMap.put(company.getName(), "");
                        newNoteList.add(note);
                    }
                }
            } else {
                newNoteList.add(note);
            }
        }
        return newNoteList;
    }

    /**
     * Keeps a contact note only if no contact already kept has the same name, email and telephone.
     * Each candidate is checked against every kept note, so the cost grows with the square of the
     * list size. Contact notes without contact data are dropped, and other notes are kept in
     * order. Example: two contacts sharing name and email but with different phones both stay.
     */
    private static List<NoteData> removeDuplicateContactNote(List<NoteData> noteList) {
        List<NoteData> newNoteList = new ArrayList<NoteData>();

        Iterator<NoteData> noteIterator = noteList.iterator();
        while (noteIterator.hasNext()) {
            NoteData note = noteIterator.next();
            if (note.getType() == NoteData.TYPE_CONTACT) {
                ContactData contactToAdd = note.getContact();
                if (contactToAdd != null) {
                    boolean contactNoteExist = false;
                    for (NoteData addedNote : newNoteList) {
                        if (addedNote.getType() == NoteData.TYPE_CONTACT) {
                            ContactData addedContact = addedNote.getContact();
                            if (addedContact != null) {
                                // The candidate's name, email and telephone must be non-null,
                                // since equals is called on them.
                                if (contactToAdd.getName().equals(addedContact.getName()) ) {
                                    if (contactToAdd.getEmail().equals(addedContact.getEmail())) {
                                        if (contactToAdd.getTelephone().equals(addedContact.getTelephone())) {
                                            contactNoteExist = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (!contactNoteExist) {
                        newNoteList.add(note);
                    }
                }

            } else {
                newNoteList.add(note);
            }
        }
        return newNoteList;
    }

    // get type variable in jsoninfo
    private static WeitianJsonType getWeitianJsonType(Map<String, Object> jsonInfoMap) {
        WeitianJsonType type;
        if (jsonInfoMap == null || (!jsonInfoMap.containsKey("type"))) {
            type = WeitianJsonType.UNKNOWN;
        } else {
            // The value is cast to String, so a non-string "type" fails here with
            // ClassCastException instead of mapping to UNKNOWN.
            String typeString = (String)jsonInfoMap.get("type");
            if (typeString.equals("company")) {
                type = WeitianJsonType.COMPANY;
            } else if (typeString.equals("product")) {
                type = WeitianJsonType.PRODUCT;
            } else if (typeString.equals("productlist")) {
                type = WeitianJsonType.PRODUCT_LIST;
            } else if (typeString.equals("contact")) {
                type = WeitianJsonType.CONTACT;
            } else {
                type = WeitianJsonType.UNKNOWN;
            }
        }

        return type;
    }

    // get company info
    private static NoteData getCompanyNoteFromDataMap(Map<String, Object> dataMap) {
        // Returns null when the map has no "baseinfo" object; otherwise it wraps a new company in
        // a note of company type.
        NoteData companyNote = null;

        Map<String, Object> companyMap = (Map<String, Object>) dataMap.get("baseinfo");
        if (companyMap == null) {
            companyNote = null;
        } else {
            // get company name
            String companyName = getStringFromMap(companyMap, "company_name", WeitianApp.getInstance().getString(R.string.unnamed_company));
            // The name falls back to the localized unnamed-company text and is HTML-cleaned. The
            // same cleaned name becomes both the company name and the note title.
            companyName = removeHTMLTag(companyName);

            // get company business scope
            String companyBusinessScope = getStringFromMap(companyMap, "business_scope", "");

            // get company image url and memo
            String companyImageUrl = getStringFromMap(companyMap, "bgpic", "");
            // "company_text" is cleaned and stored as the company description, while the note memo
            // is left empty. "business_scope" and "bgpic" are used as they are, and an empty
            // "bgpic" leaves the company without an image.
            String companyMemo = getStringFromMap(companyMap, "company_text", "");
            companyMemo = removeHTMLTag(companyMemo);
            removeHTMLTag(getStringFromMap(companyMap, "desc", ""));


            // get company image
            ImageData companyImage = getImageFromRemoteUrl(companyImageUrl);

            CompanyData company = CompanyData.createCompanyData();
            company.setName(companyName);
            company.setBusinessScope(companyBusinessScope);
            company.setImage(companyImage);
            company.setState(1);
            company.setDesc(companyMemo);

            companyNote = NoteData.createNoteData();
            companyNote.setType(NoteData.TYPE_COMPANY);
            companyNote.setTitle(companyName);
            companyNote.setCompany(company);
            companyNote.setState(NoteData.STATE_ADD);
            companyNote.setMemo("");
        }

        return companyNote;
    }

    // get product info
    private static NoteData getProductNoteFromDataMap(Map<String, Object> dataMap) {
        NoteData productNote = null;

        // Returns null when there is no "proinfo" object.
        Map<String, Object> productMap = (Map<String, Object>) dataMap.get("proinfo");
        if (productMap == null) {
            productNote = null;
        } else {
            // get product name
            String productName = getStringFromMap(productMap, "proname", WeitianApp.getInstance().getString(R.string.unnamed_product));
            // Name and description are HTML-cleaned; price and MOQ stay raw strings.
            productName = removeHTMLTag(productName);
            // get product description
            String productDescription = getStringFromMap(productMap, "prodes", "");
            productDescription = removeHTMLTag(productDescription);
            // get product price string
            String productPrice = getStringFromMap(productMap, "price", "");
            // get product MOQ string
            String productMOQ = getStringFromMap(productMap, "moq", "");
            // get product image url
            String productImageUrl = getFirstStringInArrayFromMap(productMap, "img", "");
            // get other product image url list
            List<String> productResourceImageUrlList = getOtherStringListInArrayFromMap(productMap, "img");

            // get image
            ImageData productImage = getImageFromRemoteUrl(productImageUrl);

            // create product note
            Map<String, String> productNoteStructureMessageMap = new HashMap<String, String>();
            // Price and MOQ are stored together as one JSON object string: price "10" and MOQ
            // "100" become an object with "Price":"10" and "MOQ":"100". The key order follows
            // HashMap iteration.
            productNoteStructureMessageMap.put("Price", productPrice);
            productNoteStructureMessageMap.put("MOQ", productMOQ);
            Gson gson = new Gson();
            String productNoteStructuredMessage = gson.toJson(productNoteStructureMessageMap);

            ProductData product = ProductData.createProductData();
            product.setName(productName);
            product.setDescription(productDescription);
            product.setImage(productImage);
            product.setState(ProductData.STATE_ADD);

            productNote = new NoteData();
            productNote.setType(NoteData.TYPE_PRODUCT);
            productNote.setStructuredMessage(productNoteStructuredMessage);
            productNote.setTitle(productName);
            productNote.setProduct(product);
            productNote.setState(NoteData.STATE_ADD);
            // The first "img" URL is already the product image; each remaining non-empty URL
            // becomes a temporary image resource with its remote URL and a generated local
            // filename. Example: img ["u1","u2",""] gives image u1 and one resource for u2.
            Iterator<String> imageUrlIterator = productResourceImageUrlList.iterator();
            while (imageUrlIterator.hasNext()) {
                String resourceRemoteUrl = imageUrlIterator.next();
                if (resourceRemoteUrl.length() > 0) {
                    ResourceData resource = new ResourceData();
                    resource.setRemoteURL(resourceRemoteUrl);
                    resource.setState(ResourceData.STATE_ADD);
                    resource.setType(ResourceData.TYPE_IMAGE);
                    resource.generateLocalFilename();

                    productNote.addTempResourceData(resource);
                }
            }


        }

        return productNote;

    }

    // get contact list
    private static List<NoteData> getContactNoteListFromDataMap(Map<String, Object> dataMap, WeitianJsonType jsonType) {
        // Returns an empty list for UNKNOWN or when "contact" is absent or not a JSON array.
        // PRODUCT_LIST matches neither layout branch below, so the parser passes PRODUCT for
        // product lists.
        List<NoteData> contactNoteList = new ArrayList<NoteData>();

        if (jsonType == WeitianJsonType.UNKNOWN) {
            return contactNoteList;
        }

        Object contactMapListObject = dataMap.get("contact");
        if (contactMapListObject == null || (!(contactMapListObject instanceof List))) {
            return contactNoteList;
        }

        // get card image
        String imageUrl = null;
        if (dataMap.containsKey("card")) {
            // "card" and "demand" are read with toString, so any JSON value type is accepted; a
            // number shows as Gson's double text, e.g. 5 becomes "5.0". They feed only the
            // property-list layout, as the contact's image URL and memo.
            imageUrl = dataMap.get("card").toString();
        }

        // get memo
        String memo = null;
        if (dataMap.containsKey("demand")) {
            memo = dataMap.get("demand").toString();
        }

        if (jsonType == WeitianJsonType.PRODUCT) {

            // In the PRODUCT layout each array element is a separate contact object, giving one
            // note per element.
            List<Map<String, Object>> contactMapList = (List<Map<String, Object>>) contactMapListObject;
            for (Map<String, Object> contactMap : contactMapList) {
                NoteData contactNote = getProductContactNoteFromContactMap(contactMap);
                if (contactNote != null) {
                    contactNoteList.add(contactNote);
                }
            }

        } else if (jsonType == WeitianJsonType.COMPANY || jsonType == WeitianJsonType.CONTACT) {

            // In the COMPANY and CONTACT layouts the whole array describes a single contact as
            // typed property entries, so at most one note results.
            List<Map<String, Object>> contactPropertyMapList = (List<Map<String, Object>>) contactMapListObject;
            NoteData contactNote = getCompanyContactNoteFromContactPropertyMapList(contactPropertyMapList, imageUrl, memo);
            if (contactNote != null) {
                // get company note
                NoteData companyNote = getCompanyNoteFromDataMap(dataMap);

                // modify contact name
                String unnameContactNameString = WeitianApp.getInstance().getString(R.string.unnamed_contact);
                // When no name entry was found, the title equals the unnamed-contact placeholder.
                // If the data map also has "baseinfo", the contact takes the company's name
                // instead; a second company note is built only to read that name.
                if (contactNote.getTitle().equals(unnameContactNameString) && companyNote != null) {
                    contactNote.setTitle(companyNote.getCompany().getName());
                    contactNote.getContact().setName(companyNote.getCompany().getName());
                }
                contactNoteList.add(contactNote);
            }
        }

        return contactNoteList;
    }

    /**
     * Builds a contact note from a flat map with "contact_name", "contact_email",
     * "contact_position", "contact_phone" and "img" keys. Only the name is HTML-cleaned, and
     * missing keys fall back to the unnamed-contact text or empty strings.
     */
    private static NoteData getProductContactNoteFromContactMap(Map<String, Object> contactMap) {
        NoteData contactNote = null;

        // get contact name
        String contactName = getStringFromMap(contactMap, "contact_name", WeitianApp.getInstance().getString(R.string.unnamed_contact));
        contactName = removeHTMLTag(contactName);

        // get contact email
        String contactEmail = getStringFromMap(contactMap, "contact_email", "");

        // get contact position
        String contactPosition = getStringFromMap(contactMap, "contact_position", "");

        // get contact telephone
        String contactPhone = getStringFromMap(contactMap, "contact_phone", "");

        // get contact image
        String contactImageUrl = getStringFromMap(contactMap, "img", "");
        ImageData image = getImageFromRemoteUrl(contactImageUrl);

        ContactData contact = ContactData.createContact();
        contact.setName(contactName);
        contact.setEmail(contactEmail);
        contact.setPosition(contactPosition);
        contact.setTelephone(contactPhone);
        contact.setImage(image);
        contact.setState(ContactData.STATE_ADD);

        contactNote = NoteData.createNoteData();
        contactNote.setType(NoteData.TYPE_CONTACT);
        contactNote.setTitle(contactName);
        contactNote.setContact(contact);
        contactNote.setState(NoteData.STATE_ADD);

        return contactNote;
    }

    /**
     * Reads one contact from property entries, each holding a "type" code and a "content" value.
     * The name comes from code "9", email from "2", telephone from "4" and position from "10", and
     * the first match wins.
     */
    private static NoteData getCompanyContactNoteFromContactPropertyMapList(List<Map<String, Object>> contactPropertyMapList, String imageUrl, String memo) {
        NoteData contactNote = null;

        // get contact name
        String contactName = getStringFromPropertyMapList(contactPropertyMapList, "9", WeitianApp.getInstance().getString(R.string.unnamed_contact));
        contactName = removeHTMLTag(contactName);

        // get contact email
        String contactEmail = getStringFromPropertyMapList(contactPropertyMapList, "2", "");

        // get contact telephone
        String contactPhone = getStringFromPropertyMapList(contactPropertyMapList, "4", "");

        // get contact position
        String contactPosition = getStringFromPropertyMapList(contactPropertyMapList, "10", "");


        // An empty property list gives null, so an empty contact array adds no contact. The
        // lookups above have already returned their defaults in that case.
        if (contactPropertyMapList.size() == 0) {
            contactNote = null;
        } else {

            ContactData contact = ContactData.createContact();
            contact.setName(contactName);
            contact.setEmail(contactEmail);
            contact.setTelephone(contactPhone);
            contact.setPosition(contactPosition);
            contact.setState(ContactData.STATE_ADD);

            // The card URL becomes the contact's image and the demand text its memo, each only
            // when the data map had that key.
            if (imageUrl != null) {
                ImageData image = getImageFromRemoteUrl(imageUrl);
                contact.setImage(image);
            }

            contactNote = NoteData.createNoteData();
            contactNote.setType(NoteData.TYPE_CONTACT);
            contactNote.setTitle(contactName);
            contactNote.setContact(contact);
            contactNote.setState(NoteData.STATE_ADD);

            if (memo != null) {
                contactNote.setMemo(memo);
            }
        }

        return contactNote;
    }

    /**
     * Returns the "content" of the first entry whose "type" string equals key. It returns the
     * default when none matches or the matching entry lacks "content". Example: entries with type
     * "2" and content "a", then type "2" and content "b", give "a" for key "2".
     */
    private static String getStringFromPropertyMapList(List<Map<String, Object>> propertyMapList, String key, String defaultString) {
        String string = defaultString;
        Iterator<Map<String, Object>> iterator = propertyMapList.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> propertyMap = iterator.next();
            String propertyName = getStringFromMap(propertyMap, "type", "");
            if (propertyName.equals(key)) {
                string = getStringFromMap(propertyMap, "content", defaultString);
                break;
            }
        }
        return string;
    }

    /**
     * The default applies only when the key is absent. A key present with JSON null returns null,
     * and a non-string value fails the cast.
     */
    private static String getStringFromMap(Map<String, Object> map, String key, String defaultString) {
        if (map.containsKey(key)) {
            return (String)map.get(key);
        } else {
            return defaultString;
        }
    }

    /**
     * The default is returned when the key is missing or the array is empty; otherwise the first
     * element is returned.
     */
    private static String getFirstStringInArrayFromMap(Map<String, Object> map, String key, String defaultString) {
        if (map.containsKey(key)) {
            List<String> imageUrlList = (List<String>)map.get(key);
            if (imageUrlList.size() == 0) {
                return defaultString;
            } else {
                return imageUrlList.get(0);
            }
        } else {
            return defaultString;
        }
    }

    // removes the first entry from the list stored in the map and returns the rest
    private static List<String> getOtherStringListInArrayFromMap(Map<String, Object> map, String key) {
        List<String> stringList = new ArrayList<String>();
        if (map.containsKey(key)) {
            List<String> imageUrlList = (List<String>)map.get(key);
            if (imageUrlList.size() != 0) {
                // This changes the list held in the parsed map, so getFirstStringInArrayFromMap
                // has to read "img" first. Called the other way round, the product image would be
                // the second URL.
                imageUrlList.remove(0);
                stringList.addAll(imageUrlList);
            }
        }

        return stringList;

    }

    private static ImageData getImageFromRemoteUrl(String remoteUrl) {
        ImageData image;
        // A null or empty URL gives null, so the caller's setter receives no image. Otherwise a
        // new record gets a generated local filename and the remote URL.
        if (remoteUrl == null || remoteUrl.length() == 0) {
            image = null;
        } else {
            image = new ImageData();
            image.generateLocalFilename();
            image.setRemoteURL(remoteUrl);
        }
        return image;
    }

    /**
     * Unescapes entities first so that encoded tags become real tags. Then it strips every tag
     * except br, turns br into newlines, and decodes the entities that Jsoup re-encoded. For
     * example, "a&lt;br&gt;b" becomes "a\nb".
     */
    private static String removeHTMLTag(String encodedHTMLString) {
        String decodedHTMLString = StringEscapeUtils.unescapeHtml4(encodedHTMLString);

        Whitelist whiteList = new Whitelist();
        whiteList.addTags("br");
        String replaceBRHTMLString = Jsoup.clean(decodedHTMLString, whiteList);
        // Jsoup may write br as either "<br>" or "<br />", so both forms are replaced.
        replaceBRHTMLString = replaceBRHTMLString.replaceAll("<br />|<br>","\n");

        // Decoding runs after the br replacement, so a br that the input had double-encoded comes
        // back from Jsoup re-encoded. It stays literal "<br>" text instead of turning into another
        // newline.
        String cleanHTMLString = Entities.decode(replaceBRHTMLString);
        return cleanHTMLString;
    }


}
