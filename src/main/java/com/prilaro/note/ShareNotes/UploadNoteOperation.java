/*
 * Uploads a pending batch of notes to the server in three chained asynchronous stages: the notes'
 * resource files go through UploadNoteResourceQueue, then library images through
 * NoteImageUploadQueue, and finally the note payload through WeitianClient.sendNote. Each stage
 * starts only from the previous stage's success callback. The URL maps returned by the first two
 * stages are stored in fields that the JSON builders read later. Before the JSON is built, the
 * library items and existing resources tied to the batch each get a per-payload send id, counted
 * up from the current time in seconds, so payload entries can reference one another by send id
 * rather than by local database id.
 */
package com.prilaro.note.ShareNotes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.LoginUserData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.PendingUploadNoteInfoData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.RelationData;
import com.prilaro.note.db.ResourceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadNoteOperation extends TransferNotesAction {
    /**
     * Written into every note_id, resource_id, product_id, company_id and contact_id field of the
     * payload; entries point at each other through send_id values instead.
     */
    private static final String TRANSFER_NOTE_FAKE_ID = "-100";
    private PendingUploadNoteInfoData uploadNoteInfo;
    private List<NoteData> uploadNoteList;
    private UploadNoteOperationEventListener uploadNoteEventListener;
    private String noteTag;

    /**
     * Next send id to hand out; seeded once by initSendId in the constructor and advanced by
     * generateNewSendId, never reset afterwards.
     */
    private int sendBaseId;
    /**
     * These four maps go from a local item id (getId) to its send id; initialAllSendId replaces
     * all four with fresh maps each time a payload is built.
     */
    private Map<Integer,Integer> productDataSendIdMap;
    private Map<Integer,Integer> companyDataSendIdMap;
    private Map<Integer,Integer> contactDataSendIdMap;
    private Map<Integer,Integer> resourceDataSendIdMap;
    /**
     * Image id to uploaded URL, set in the image queue's success callback; it is null until then,
     * and the product, company and contact map builders read it, so the JSON can only be built
     * after that stage.
     */
    private Map<Integer,String> uploadImageUrlMap;
    /**
     * Resource id to URL from the resource upload stage, read by getResourceMap.
     */
    private Map<Integer,String> resourceUrlMap;

    /**
     * Both callbacks are fired from begin; uploadFinish is also fired when begin finds no network.
     */
    public interface UploadNoteOperationEventListener{
        void uploadFinish();
        void uploadFail();
    }

    /**
     * The note list comes from the pending record, and shareKey is kept as noteTag, which becomes
     * each note's note_label and the tag passed to createSentNoteList.
     */
    public UploadNoteOperation(Context context,String shareKey,PendingUploadNoteInfoData pendingUploadNoteInfo) {
        super(context);
        uploadNoteInfo = pendingUploadNoteInfo;
        uploadNoteList = pendingUploadNoteInfo.getNoteList();
        noteTag = shareKey;

        initSendId();
    }

    /**
     * Returns null when no user is logged in; the caller checks for null before adding a relation.
     */
    private ContactData getLoginUserContactData(){
        LoginUserData loginUserData = WeitianApp.getInstance().getCurrentLoginUser();

        return loginUserData == null?null:loginUserData.getContact();
    }

    private CompanyData getLoginUserCompanyData(){
        LoginUserData loginUserData = WeitianApp.getInstance().getCurrentLoginUser();

        return loginUserData == null?null:loginUserData.getCompany();
    }

    /**
     * Collects the note's database relations in a fixed order: products first, then companies,
     * then contacts.
     */
    private List<LibraryItemInterface> relativeLibraryList(NoteData noteData){
        List<LibraryItemInterface> libraryItemInterfaceList = new ArrayList<>();

        ArrayList<LibraryItemInterface> productList = Database.getInstance().getRelationObjectList(noteData,NoteData.TYPE_PRODUCT);
        ArrayList<LibraryItemInterface> companyList = Database.getInstance().getRelationObjectList(noteData,NoteData.TYPE_COMPANY);
        ArrayList<LibraryItemInterface> contactList = Database.getInstance().getRelationObjectList(noteData,NoteData.TYPE_CONTACT);

        libraryItemInterfaceList.addAll(productList);
        libraryItemInterfaceList.addAll(companyList);
        libraryItemInterfaceList.addAll(contactList);
        return libraryItemInterfaceList;
    }

    /**
     * Used only as an any-relation test: a result of 0 means the note has no product, company or
     * contact relation.
     */
    private int relativeLibraryCount(NoteData noteData){
        List<LibraryItemInterface> relativeLibraryItemList = this.relativeLibraryList(noteData);
        return relativeLibraryItemList.size();
    }

    // Product notes without any relation get the login user's contact and company attached
    private List<RelationData> addLoginUserRelation(List<NoteData> sendNoteList){
        List<RelationData> addedRelationList = new ArrayList<>();
        for (NoteData noteData : sendNoteList){
            // For example, a product note with no relations gets relations to the user's contact
            // and company, while a product note already related to one company gets none.
            if (noteData.getType() != NoteData.TYPE_PRODUCT || this.relativeLibraryCount(noteData) > 0) continue;
            ContactData contactData = this.getLoginUserContactData();
            if (contactData != null){
                // addRelation returns the RelationData it created; they are collected so begin can
                // remove exactly these afterwards.
                addedRelationList.addAll(Database.getInstance().addRelation(noteData,contactData));
            }
            CompanyData companyData = this.getLoginUserCompanyData();
            if (companyData != null){
                addedRelationList.addAll(Database.getInstance().addRelation(noteData,companyData));
            }
        }
        return addedRelationList;
    }

    public void begin() {
        // With neither mobile data nor wifi, the method returns at once and reports uploadFinish,
        // not uploadFail, and the pending record stays in the database. The listener must be set
        // before begin to receive this synchronous call.
        if (!WeitianApp.getInstance().checkNetState() && !WeitianApp.getInstance().checkWifiState()){
            if (uploadNoteEventListener != null) uploadNoteEventListener.uploadFinish();
            return;
        }

        // The token is captured once for the resource queue and sendNote; the image queue below
        // reads getAuthToken again.
        final String authTokenFinal = uploadNoteInfo.getAuthToken();

        UploadNoteResourceQueue uploadNoteResourceQueue = new UploadNoteResourceQueue(uploadNoteList,authTokenFinal);
        uploadNoteResourceQueue.setUploadEventListener(new UploadNoteResourceQueue.UploadEventListener() {
            @Override
            public void uploadFinish(Map<Integer,String> uploadResult) {
                // Stored before the image stage starts, since getResourceMap reads it when the
                // payload is built.
                resourceUrlMap = uploadResult;
                Log.i("jie", "send note upload resource finish");
                NoteImageUploadQueue imageUploadQueue = new NoteImageUploadQueue(uploadNoteList,uploadNoteInfo.getAuthToken());
                imageUploadQueue.setImageUploadEventListener(new NoteImageUploadQueue.UploadNoteImageEventListener() {
                    @Override
                    public void uploadFinish(Map<Integer,String> uploadResult) {
                        // Must be set before addLoginUserRelation and getSendNoteDataJson run,
                        // because the map builders look up uploaded image URLs here.
                        uploadImageUrlMap = uploadResult;
                        Log.i("jie", "send note upload library image finish");
                        // Relations are only added for building the payload and removed again afterwards
                        List<RelationData> addedRelationList = addLoginUserRelation(uploadNoteList);

                        String sendData = getSendNoteDataJson(uploadNoteList);
                        // Removal happens before the network request, so the database is back to
                        // its earlier relations whatever the request outcome.
                        Database.getInstance().removeRelationList(addedRelationList);
                        // The server call uses the share key and link stored in the pending
                        // record; noteTag only tags notes inside the payload.
                        WeitianClient.getInstance().sendNote(authTokenFinal,uploadNoteInfo.getShareKey(),uploadNoteInfo.getShareLink(),sendData,new WeitianClient.ResultHandler() {
                            @Override
                            public void requestFinish(JSONObject jsonObject) {
                                Log.i("jie", "send note finish");
                                // On success the pending record is deleted and the listener
                                // notified first; only then are the notes recorded as sent under
                                // noteTag with "QR" and the uploaded image URLs saved.
                                Database.getInstance().removePendingUploadNoteInfo(uploadNoteInfo);
                                if (uploadNoteEventListener != null) uploadNoteEventListener.uploadFinish();
                                Database.getInstance().createSentNoteList(uploadNoteList,noteTag, "QR");
                                Database.getInstance().saveRemoteImageUrl(uploadImageUrlMap);
                            }

                            @Override
                            public void requestFail(String errMsg) {
                                // On failure the pending record is kept and the listener gets
                                // uploadFail.
                                Log.i("jie", "send note fail : " + noteTag);
                                if (uploadNoteEventListener != null) uploadNoteEventListener.uploadFail();
                            }
                        });
                    }

                    @Override
                    public void uploadFail() {
                        if (uploadNoteEventListener != null) uploadNoteEventListener.uploadFail();
                    }
                });
                // Starts the image stage; its callbacks continue the chain.
                imageUploadQueue.startUpload();
            }

            @Override
            public void uploadFail() {
                if (uploadNoteEventListener != null) uploadNoteEventListener.uploadFail();
            }
        });
        // Starts the whole chain; begin itself returns before any upload finishes.
        uploadNoteResourceQueue.begin();
    }

    /**
     * Assigns send ids first, because every map builder looks them up. It then fills five lists
     * and serializes them with Gson under the keys notes, products, companies, contacts and
     * resources. The wrapper is a HashMap, so key order in the JSON text follows its iteration
     * order.
     */
    private String getSendNoteDataJson(List<NoteData> noteList){
        this.initialAllSendId(noteList);

        List<Map<String,Object>> notesMapList = new ArrayList<>();

        List<Map<String,Object>> productsMapList = new ArrayList<>();
        List<Map<String,Object>> companysMapList = new ArrayList<>();
        List<Map<String,Object>> contactsMapList = new ArrayList<>();
        List<Map<String,Object>> resourcesMapList = new ArrayList<>();

        this.getLibraryList(noteList,notesMapList,productsMapList,companysMapList,contactsMapList,resourcesMapList);

        Map<String,List<Map<String,Object>>> dataMaps = new HashMap<>();
        dataMaps.put("notes",notesMapList);
        dataMaps.put("products",productsMapList);
        dataMaps.put("companies",companysMapList);
        dataMaps.put("contacts",contactsMapList);
        dataMaps.put("resources",resourcesMapList);
        Gson gson = new Gson();
        return gson.toJson(dataMaps);
    }

    @SuppressLint("UseSparseArrays")
    private void initialAllSendId(List<NoteData> noteList){
        // Fresh maps per payload, while sendBaseId keeps counting. For example, with base 5, a
        // product note whose product has id 12, with one existing resource id 40 and a related
        // company id 3, gets product 12→5, resource 40→6 and company 3→7. This follows the
        // per-note order: own item, resources, related products, companies, then contacts.
        productDataSendIdMap = new HashMap<>();
        companyDataSendIdMap = new HashMap<>();
        contactDataSendIdMap = new HashMap<>();
        resourceDataSendIdMap = new HashMap<>();

        for (NoteData noteData : noteList){
            if (noteData.getType() == NoteData.TYPE_PRODUCT){
                // The note's own item is wrapped in a one-element list so generateLibrarySendId
                // can serve single items too.
                List<LibraryItemInterface> libraryItemList = new ArrayList<>();
                libraryItemList.add(noteData.getProduct());
                generateLibrarySendId(libraryItemList,productDataSendIdMap);
            }

            if (noteData.getType() == NoteData.TYPE_COMPANY){
                List<LibraryItemInterface> libraryItemList = new ArrayList<>();
                libraryItemList.add(noteData.getCompany());
                generateLibrarySendId(libraryItemList,companyDataSendIdMap);
            }

            if (noteData.getType() == NoteData.TYPE_CONTACT){
                List<LibraryItemInterface> libraryItemList = new ArrayList<>();
                libraryItemList.add(noteData.getContact());
                generateLibrarySendId(libraryItemList,contactDataSendIdMap);
            }

            List<ResourceData> resourceList = noteData.getValidResourceList();
            // Only resources that pass resourceExist receive an id; see generateResourceSendId.
            generateResourceSendId(resourceList,resourceDataSendIdMap);

            List<LibraryItemInterface> relativeProducts = noteData.getRelativeLibraryItemList(NoteData.TYPE_PRODUCT);
            generateLibrarySendId(relativeProducts,productDataSendIdMap);
            List<LibraryItemInterface> relativeCompanys = noteData.getRelativeLibraryItemList(NoteData.TYPE_COMPANY);
            generateLibrarySendId(relativeCompanys,companyDataSendIdMap);
            List<LibraryItemInterface> relativeContacts = noteData.getRelativeLibraryItemList(NoteData.TYPE_CONTACT);
            generateLibrarySendId(relativeContacts,contactDataSendIdMap);
        }
    }

    /**
     * Single-map convenience form; it goes through the same duplicate test as the list form.
     */
    private void addLibraryMapsToList(List<Map<String,Object>> mapList,Map<String,Object> addLibraryMap,String idKey){
        List<Map<String,Object>> libraryList = new ArrayList<>();
        libraryList.add(addLibraryMap);
        this.addLibraryMapsToList(mapList, libraryList, idKey);
    }

    // Adds only the maps whose id is not yet present in the list
    private void addLibraryMapsToList(List<Map<String,Object>> mapList,List<Map<String,Object>> maps2add,String idKey){
        // Each candidate is compared by the int value of idKey only against entries already in
        // mapList. Accepted ones are buffered and appended at the end in input order. For send_id
        // keys the value always comes from getSendId, which never returns null, so the unboxing
        // has a value.
        List<Map<String,Object>> tempMapArray = new ArrayList<>();
        for (Map<String,Object> mapToAdd : maps2add){
            Integer addMapId = (Integer) mapToAdd.get(idKey);
            boolean isExist = false;
            for (Map<String,Object> mapInList : mapList){
                Integer mapInListId = (Integer) mapInList.get(idKey);
                if (addMapId.intValue() == mapInListId.intValue()){
                    isExist = true;
                    break;
                }
            }
            if (!isExist) tempMapArray.add(mapToAdd);
        }
        mapList.addAll(tempMapArray);
    }

    private void getLibraryList(List<NoteData> noteList,List<Map<String,Object>> noteMaplist,
                                List<Map<String,Object>> productMapList,List<Map<String,Object>> companyMapList,
                                List<Map<String,Object>> contactMapList,List<Map<String,Object>> resourceMapList){
        // For every note, in list order, this adds the note map and its existing resources. It
        // then adds the note's own library item plus its database relations of the other two
        // types, skipping entries whose send_id is already listed.
        for (NoteData noteData : noteList){
            noteMaplist.add(this.getNoteMap(noteData));
            List<ResourceData> resourceDataList = noteData.getValidResourceList();
            for (ResourceData resourceData : resourceDataList){
                // Same resourceExist test as generateResourceSendId, so every resource added here
                // has a send id.
                if (resourceData.resourceExist()){
                    resourceMapList.add(this.getResourceMap(resourceData));
                }
            }

            if (noteData.getType() == NoteData.TYPE_PRODUCT){
                // A product note adds its own product plus related companies and contacts; its
                // related products are not added to productMapList here. The company and contact
                // branches follow the same pattern. The null checks let a caller skip a category,
                // but getSendNoteDataJson passes five non-null lists.
                if (productMapList != null) addLibraryMapsToList(productMapList, this.getProductMap(noteData.getProduct()),"send_id");
                if (companyMapList != null) addLibraryMapsToList(companyMapList,this.getRelativeLibraryMapList(noteData,NoteData.TYPE_COMPANY),"send_id");
                if (contactMapList != null) addLibraryMapsToList(contactMapList,this.getRelativeLibraryMapList(noteData,NoteData.TYPE_CONTACT),"send_id");
            }else if (noteData.getType() == NoteData.TYPE_COMPANY){
                if (companyMapList != null) addLibraryMapsToList(companyMapList,this.getCompanyMap(noteData.getCompany()),"send_id");
                if (productMapList != null) addLibraryMapsToList(productMapList,this.getRelativeLibraryMapList(noteData,NoteData.TYPE_PRODUCT),"send_id");
                if (contactMapList != null) addLibraryMapsToList(contactMapList,this.getRelativeLibraryMapList(noteData,NoteData.TYPE_CONTACT),"send_id");
            }else if (noteData.getType() == NoteData.TYPE_CONTACT){
                if (contactMapList != null) addLibraryMapsToList(contactMapList,this.getContactMap(noteData.getContact()),"send_id");
                if (productMapList != null) addLibraryMapsToList(productMapList,this.getRelativeLibraryMapList(noteData,NoteData.TYPE_PRODUCT),"send_id");
                if (companyMapList != null) addLibraryMapsToList(companyMapList,this.getRelativeLibraryMapList(noteData,NoteData.TYPE_COMPANY),"send_id");
            }
        }
    }

    /**
     * Post-increment: with sendBaseId 5 this returns 5 and leaves 6, so ids within one operation
     * never repeat.
     */
    private Integer generateNewSendId(){
        Integer oldSendId = sendBaseId;
        sendBaseId++;
        return oldSendId;
    }

    // Send ids start at the current time in seconds
    private void initSendId(){
        // For example, 5,250 ms becomes 5.25 seconds, and intValue truncates that to 5.
        long nowMillis = System.currentTimeMillis();
        double nowSeconds = Long.valueOf(nowMillis).doubleValue() / 1000.0;
        sendBaseId = Double.valueOf(nowSeconds).intValue();
    }

    /**
     * Items already in the map are skipped, so an item shared by several notes keeps the send id
     * it got first.
     */
    private void generateLibrarySendId(List<LibraryItemInterface> libraryItemList, Map<Integer,Integer> libraryDataSendIdMap){
        for (LibraryItemInterface libraryItemInterface : libraryItemList){
            Integer coreId = libraryItemInterface.getId();
            if (libraryDataSendIdMap.containsKey(coreId)) continue;
            libraryDataSendIdMap.put(coreId,this.generateNewSendId());
        }
    }

    /**
     * Resources failing resourceExist are skipped and so have no send id; the lookups in
     * getResourceSendIdList then drop them.
     */
    private void generateResourceSendId(List<ResourceData> resourceList,Map<Integer,Integer> resourceSendIdMap){
        for (ResourceData resourceData : resourceList){
            if (!resourceData.resourceExist()) continue;
            Integer coreId = resourceData.getId();
            if (resourceSendIdMap.containsKey(coreId)) continue;
            resourceSendIdMap.put(coreId,this.generateNewSendId());
        }
    }

    /**
     * coo_id is the send id of the note's own product, company or contact. For any other type,
     * note_type stays "none" and coo_id is left out. The relations entry holds send-id lists for
     * the note's database relations and its resources.
     */
    private Map<String,Object> getNoteMap(NoteData noteData){
        Map<String,Object> noteMap = new HashMap<>();
        String type = "none";
        if (noteData.getType() == NoteData.TYPE_PRODUCT){
            type = "product";
            noteMap.put("coo_id",this.getSendId(noteData.getProduct()));
        }else if (noteData.getType() == NoteData.TYPE_COMPANY){
            type = "company";
            noteMap.put("coo_id",this.getSendId(noteData.getCompany()));
        }else if (noteData.getType() == NoteData.TYPE_CONTACT){
            type = "contact";
            noteMap.put("coo_id",this.getSendId(noteData.getContact()));
        }
        noteMap.put("note_type",type);
        noteMap.put("note_name",noteData.getTitle());
        noteMap.put("note_remark",noteData.getMemo());
        noteMap.put("note_created",this.convertFromTime(noteData.getCreateTime()));
        // note_modified is filled from getCreateTime, the same value as note_created.
        noteMap.put("note_modified",this.convertFromTime(noteData.getCreateTime()));
        noteMap.put("sync_version",0);
        noteMap.put("note_id",TRANSFER_NOTE_FAKE_ID);
        noteMap.put("note_label",noteTag);
        noteMap.put("note_from",this.getSendUserName());
        noteMap.put("note_to",noteData.getTo());
        noteMap.put("note_send_count",0);
        noteMap.put("note_structured",noteData.getStructuredMessage());

        List<Integer> relativeProducts = this.getRelativeLibraryItemSendIdList(noteData,NoteData.TYPE_PRODUCT);
        List<Integer> relativeCompanys = this.getRelativeLibraryItemSendIdList(noteData,NoteData.TYPE_COMPANY);
        List<Integer> relativeContacts = this.getRelativeLibraryItemSendIdList(noteData,NoteData.TYPE_CONTACT);
        Map<String,List<Integer>> relations = new HashMap<>();
        relations.put("product", relativeProducts);
        relations.put("company", relativeCompanys);
        relations.put("contact", relativeContacts);
        relations.put("resource", this.getResourceSendIdList(noteData));
        noteMap.put("relations",relations);
        return noteMap;
    }

    /**
     * resource_mime is set only for the audio, image and video types; any other type leaves the
     * key out. resource_url comes from the first upload stage's map and is null if that map has no
     * entry for this id.
     */
    Map<String,Object> getResourceMap(ResourceData resourceData){
        Map<String,Object> resourceMap = new HashMap<>();
        Integer resourceId = resourceData.getId();

        if (resourceData.getType() == ResourceData.TYPE_AUDIO){
            resourceMap.put("resource_mime","audio/mp4");
        }else if (resourceData.getType() == ResourceData.TYPE_IMAGE){
            resourceMap.put("resource_mime","image/jpeg");
        }else if (resourceData.getType() == ResourceData.TYPE_VIDEO){
            resourceMap.put("resource_mime","video/quicktime");
        }

        resourceMap.put("resource_id",TRANSFER_NOTE_FAKE_ID);
        resourceMap.put("resource_created",this.convertFromTime(resourceData.getCreateTime()));
        resourceMap.put("resource_name",resourceData.getLocalFileName());
        resourceMap.put("send_id",resourceDataSendIdMap.get(resourceId));
        resourceMap.put("resource_extra",resourceData.getExtra());
        resourceMap.put("resource_url",resourceUrlMap.get(resourceId));
        return resourceMap;
    }

    /**
     * The image URL prefers a non-empty remote URL on the image. Otherwise it takes the URL
     * uploaded in this operation for the image id. It stays an empty string if neither exists or
     * there is no image.
     */
    private Map<String,Object> getProductMap(ProductData productData){
        Map<String,Object> productMap = new HashMap<>();
        productMap.put("product_name",productData.getName());
        productMap.put("product_item_num",productData.getItemNumber());
        productMap.put("product_desc",productData.getDescription());
        productMap.put("product_id",TRANSFER_NOTE_FAKE_ID);
        String imageUrl = "";
        if (productData.getImage() != null){
            if (productData.getImage().getRemoteURL() != null && productData.getImage().getRemoteURL().length() > 0){
                imageUrl = productData.getImage().getRemoteURL();
            }else{
                Integer imageId = productData.getImage().getId();
                if (uploadImageUrlMap.containsKey(imageId)) imageUrl = uploadImageUrlMap.get(imageId);
            }
        }
        productMap.put("product_imgs",imageUrl);
        productMap.put("product_created",this.convertFromTime(productData.getCreateTime()));
        productMap.put("send_id",this.getSendId(productData));
        return productMap;
    }

    /**
     * Same image-URL precedence as getProductMap, written to company_imgs.
     */
    private Map<String,Object> getCompanyMap(CompanyData companyData){
        Map<String,Object> companyMap = new HashMap<>();
        companyMap.put("company_name",companyData.getName());
        companyMap.put("company_business_scope",companyData.getBusinessScope());
        companyMap.put("company_id",TRANSFER_NOTE_FAKE_ID);
        String imageUrl = "";
        if (companyData.getImage() != null){
            if (companyData.getImage().getRemoteURL() != null && companyData.getImage().getRemoteURL().length() > 0){
                imageUrl = companyData.getImage().getRemoteURL();
            }else{
                Integer imageId = companyData.getImage().getId();
                if (uploadImageUrlMap.containsKey(imageId)) imageUrl = uploadImageUrlMap.get(imageId);
            }
        }
        companyMap.put("company_imgs",imageUrl);
        companyMap.put("company_created",this.convertFromTime(companyData.getCreateTime()));
        companyMap.put("send_id",this.getSendId(companyData));
        return companyMap;
    }

    /**
     * Same image-URL precedence as getProductMap, written to contact_icon.
     */
    private Map<String,Object> getContactMap(ContactData contactData){
        Map<String,Object> contactMap = new HashMap<>();
        contactMap.put("contact_name",contactData.getName());
        contactMap.put("contact_email",contactData.getEmail());
        contactMap.put("contact_phone",contactData.getTelephone());
        contactMap.put("contact_company",contactData.getCompanyName());
        contactMap.put("contact_position",contactData.getPosition());
        contactMap.put("contact_id",TRANSFER_NOTE_FAKE_ID);
        String imageUrl = "";
        if (contactData.getImage() != null){
            if (contactData.getImage().getRemoteURL() != null && contactData.getImage().getRemoteURL().length() > 0){
                imageUrl = contactData.getImage().getRemoteURL();
            }else{
                Integer imageId = contactData.getImage().getId();
                if (uploadImageUrlMap.containsKey(imageId)) imageUrl = uploadImageUrlMap.get(imageId);
            }
        }
        contactMap.put("contact_icon",imageUrl);
        contactMap.put("contact_created",this.convertFromTime(contactData.getCreateTime()));
        contactMap.put("send_id",this.getSendId(contactData));
        return contactMap;
    }

    /**
     * Reads the note's database relations of one type and casts each to the matching data class
     * before building its map. A type other than the three library types yields an empty list.
     */
    private List<Map<String,Object>> getRelativeLibraryMapList(NoteData noteData,int libraryType){
        List<Map<String,Object>> relativeLibraryMapList = new ArrayList<>();
        List<LibraryItemInterface> libraryItemList = Database.getInstance().getRelationObjectList(noteData,libraryType);
        for (LibraryItemInterface libraryItemInterface : libraryItemList){
            if (libraryType == NoteData.TYPE_PRODUCT){
                relativeLibraryMapList.add(this.getProductMap((ProductData)libraryItemInterface));
            }else if (libraryType == NoteData.TYPE_COMPANY){
                relativeLibraryMapList.add(this.getCompanyMap((CompanyData)libraryItemInterface));
            }else if (libraryType == NoteData.TYPE_CONTACT){
                relativeLibraryMapList.add(this.getContactMap((ContactData)libraryItemInterface));
            }
        }
        return relativeLibraryMapList;
    }

    /**
     * The map is chosen by the item's own library type, and the result is -1 when the type is none
     * of the three or the item has no entry in that map.
     */
    private Integer getSendId(LibraryItemInterface libraryItemInterface){
        Integer sendId = null;
        if (libraryItemInterface.getLibraryType() == NoteData.TYPE_PRODUCT){
            sendId = productDataSendIdMap.get(libraryItemInterface.getId());
        }else if (libraryItemInterface.getLibraryType() == NoteData.TYPE_COMPANY){
            sendId = companyDataSendIdMap.get(libraryItemInterface.getId());
        }else if (libraryItemInterface.getLibraryType() == NoteData.TYPE_CONTACT){
            sendId = contactDataSendIdMap.get(libraryItemInterface.getId());
        }
        return sendId == null ? -1 : sendId;
    }

    /**
     * Relation send ids are looked up in database relation order; an item without a send id
     * contributes -1.
     */
    private List<Integer> getRelativeLibraryItemSendIdList(NoteData noteData,int libraryType){
        List<LibraryItemInterface> libraryItemList = Database.getInstance().getRelationObjectList(noteData,libraryType);
        List<Integer> sendIdList = new ArrayList<>();
        for (LibraryItemInterface libraryItemInterface : libraryItemList){
            sendIdList.add(this.getSendId(libraryItemInterface));
        }
        return sendIdList;
    }

    /**
     * Only resources that have a send id are listed, matching the resources that getLibraryList
     * puts in the payload.
     */
    private List<Integer> getResourceSendIdList(NoteData noteData){
        List<Integer> resourceSendIdList = new ArrayList<>();
        List<ResourceData> resourceDataList = noteData.getValidResourceList();
        for (ResourceData resourceData : resourceDataList){
            Integer sendId = resourceDataSendIdMap.get(resourceData.getId());
            if (sendId != null) resourceSendIdList.add(sendId);
        }
        return resourceSendIdList;
    }

    public PendingUploadNoteInfoData getUploadNoteInfo() {
        return uploadNoteInfo;
    }

    public UploadNoteOperationEventListener getUploadNoteEventListener() {
        return uploadNoteEventListener;
    }

    /**
     * Read when each callback fires, so it can be set any time before then. The no-network path of
     * begin, though, fires synchronously.
     */
    public void setUploadNoteEventListener(UploadNoteOperationEventListener uploadNoteEventListener) {
        this.uploadNoteEventListener = uploadNoteEventListener;
    }
}
