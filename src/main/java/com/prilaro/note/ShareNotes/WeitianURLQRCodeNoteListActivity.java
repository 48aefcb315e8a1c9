/*
 * Shows the notes that a scanned URL QR code points to and lets the user save the ones they pick.
 * onCreate builds the bars, then reads the scan URL from the intent extras.
 * downloadNotesFromQRCode gathers the app version, user name, language and a location, and
 * scanWeitianUrl sends them through WeitianClient. The JSON reply is parsed into a
 * WeitianURLQRCodeResult and stored in the scanResult field, and ShowNoteListRunnable turns it
 * into showNoteList and a list adapter on the UI thread. The confirm button maps the adapter's
 * selected rows back to indices in scanResult and saves each relation, so scanResult must be set
 * before confirming can work.
 */
package com.prilaro.note.ShareNotes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListAdapter;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListCell;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.Utilities.AppSettings;
import com.prilaro.note.Utilities.CXLocation;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.controls.WNActionBottomBar;
import com.prilaro.note.controls.WNListViewActivity;
import com.prilaro.note.controls.WNTextTitleTopBar;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.LoginUserData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.SupportedLanguage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Relies on the inherited setTopBar, setBottomBar, setTopBarVisible, setBottomBarVisible and
 * setListViewAdapter to fill the screen that initUI and ShowNoteListRunnable build.
 */
public class WeitianURLQRCodeNoteListActivity extends WNListViewActivity{

    /**
     * Loading dialog for the download phase. showLoadingDialog replaces it and hideLoadingDialog
     * dismisses it, but the field keeps its reference afterwards.
     */
    private ProgressDialog loadingDialog;

    /**
     * Intent extra key for the scanned URL string. If it is absent, downloadNoteListWithBundle
     * starts no request and the list stays empty.
     */
    public static final String BUNDLE_KEY_SCAN_URL = "com.prilaro.note.WeitianURLQRCodeNoteListActivity.BUNDLE_KEY_SCAN_URL";

    /**
     * Stays null until ShowNoteListRunnable runs, which is why the confirm listener checks it
     * before reading the selection.
     */
    private LibraryItemNoteListAdapter listAdapter;
    private List<NoteData> hiddenNoteList;
    /**
     * Rows on screen, in adapter order. For a company result with a default company note, row 0 is
     * that company note, which moves every product row down by one.
     */
    private List<NoteData> showNoteList;
    /**
     * Last parsed server reply. requestFinish writes it before posting the UI callback, and the
     * confirm button reads it to save the selected relations.
     */
    private WeitianURLQRCodeResult scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bars are created here first, so that the download callbacks can later show or hide
        // the bottom bar and attach the adapter.
        initUI();
        downloadNoteListWithBundle(getIntent().getExtras());
    }

    /**
     * Dismisses any dialog still showing before it creates a new one, so an earlier dialog is not
     * left on screen. The user cannot cancel the new dialog.
     */
    private void showLoadingDialog(String dialogMessage){
        hideLoadingDialog();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(dialogMessage);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideLoadingDialog(){
        // Does nothing when no dialog was ever created or the current one is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a new list of the same size and order in which each company or contact is swapped for
     * the similar record Database finds locally. When no similar record exists the scanned item is
     * kept, and items of other types pass through unchanged.
     */
    private ArrayList<LibraryItemInterface> replaceLibraryItemListWithLocalData(ArrayList<LibraryItemInterface> libraryList){
        ArrayList<LibraryItemInterface> newLibraryList = new ArrayList<>();
        for(LibraryItemInterface library : libraryList){

            LibraryItemInterface libraryToAdd = library;

            // The type code decides the cast, so a company-typed item is assumed to be a
            // CompanyData instance.
            if (library.getLibraryType() == NoteData.TYPE_COMPANY){
                CompanyData originalCompany = (CompanyData)library;
                CompanyData similarCompany = Database.getInstance().findSimilarCompany(originalCompany);
                if (similarCompany != null){
                    libraryToAdd = similarCompany;
                }
            }else if (library.getLibraryType() == NoteData.TYPE_CONTACT){
                ContactData originalContact = (ContactData)library;
                ContactData similarContact = Database.getInstance().findSimilarContact(originalContact);
                if (similarContact != null){
                    libraryToAdd = similarContact;
                }
            }

            newLibraryList.add(libraryToAdd);
        }

        return  newLibraryList;
    }

    /**
     * Returns the scanned notes minus any note whose company or contact matches a local record
     * that already has notes. Survivors are re-pointed at the local record. For example, if a
     * scanned company matches a local company with two notes, that scanned note is dropped. If it
     * matches a local company with none, the note keeps its place but now refers to the local
     * company.
     */
    private List<NoteData> replaceSimilarLibraryWithLocalData(List<NoteData> noteList){
        List<NoteData> newNoteList = new ArrayList<>();
        for(NoteData note : noteList){

            if (note.getType() == NoteData.TYPE_COMPANY) {
                CompanyData originalCompany = note.getCompany();
                CompanyData similarCompany = Database.getInstance().findSimilarCompany(originalCompany);
                if (similarCompany != null) {

                    // The note is skipped only when the similar local item already has at least
                    // one note; the size check treats an empty list as no existing notes.
                    List<NoteData> existNoteList = Database.getInstance().getNotesWithLibraryItem(similarCompany);
                    if (existNoteList.size() > 0) {
                        continue;
                    }

                    note.setCompany(similarCompany);
                }
            }else if (note.getType() == NoteData.TYPE_CONTACT){
                ContactData originalContact = note.getContact();
                ContactData similarContact = Database.getInstance().findSimilarContact(originalContact);
                if (similarContact != null) {

                    List<NoteData> existNoteList = Database.getInstance().getNotesWithLibraryItem(similarContact);
                    if (existNoteList.size() > 0){
                        continue;
                    }

                    note.setContact(similarContact);
                }
            }

            newNoteList.add(note);
        }

        return newNoteList;
    }

    /**
     * Appends to selectedNoteList, in place, every shown company note whose company name matches
     * no selected company note. For example, if shown holds A and B and selected holds A, then B
     * is appended.
     */
    private void addUnselectedCompany(List<NoteData> selectedNoteList, List<NoteData> showNoteList){
        List<NoteData> showCompanyNoteList = new ArrayList<>();
        for(NoteData note : showNoteList){
            if (note.getType() == NoteData.TYPE_COMPANY){
                showCompanyNoteList.add(note);
            }
        }

        List<NoteData> selectedCompanyNoteList = new ArrayList<>();
        for(NoteData note : selectedNoteList){
            if (note.getType() == NoteData.TYPE_COMPANY){
                selectedCompanyNoteList.add(note);
            }
        }

        for(NoteData showCompanyNote : showCompanyNoteList){
            boolean showCompanySelected = false;
            for(NoteData selectedCompanyNote : selectedCompanyNoteList){

                String selectedCompanyName = selectedCompanyNote.getCompany().getName();
                String showCompanyName = showCompanyNote.getCompany().getName();

                // Companies are matched by exact, case-sensitive name equality, not by identity.
                if (selectedCompanyName.equals(showCompanyName)){
                    showCompanySelected = true;
                    break;
                }

            }

            if (showCompanySelected == false){
                selectedNoteList.add(showCompanyNote);
            }

        }
    }

    /**
     * Links the saved notes to each other across the three library types. Each note gets the items
     * of the other two types, and an empty list for its own type.
     */
    private void addRelationWithNotes(List<NoteData> saveNoteList){

        // The notes are refreshed before they are split by type, so the lists built below come
        // from the refreshed notes.
        Database.getInstance().refreshNoteList(saveNoteList);

        List<NoteData> productNoteList = getProductNoteList(saveNoteList);
        List<NoteData> companyNoteList = getCompanyNoteList(saveNoteList);
        List<NoteData> contactNoteList = getContactNoteList(saveNoteList);

        ArrayList<LibraryItemInterface> emptyRelativeLibraryList = new ArrayList<>();

        ArrayList<LibraryItemInterface> productList = productListWithProductNotes(productNoteList);
        // The company and contact lists are swapped for local records before linking, so relations
        // point at rows that already exist in the local database where a similar one is found.
        // Products are linked as scanned.
        ArrayList<LibraryItemInterface> companyList = replaceLibraryItemListWithLocalData(companyListWithCompanyNotes(companyNoteList));
        ArrayList<LibraryItemInterface> contactList = replaceLibraryItemListWithLocalData(contactListWithContactNotes(contactNoteList));

        for (NoteData productNote : productNoteList){

            ArrayList<ResourceData> resourceDataList = new ArrayList<ResourceData>();
            resourceDataList.addAll(productNote.getValidResourceList());

            Database.getInstance().updateLibraryItemNote(
                    productNote,
                    productNote.getProduct(),
                    resourceDataList,
                    emptyRelativeLibraryList,
                    companyList,
                    contactList
            );

        }

        // Company notes get products and contacts but no other companies.
        for (NoteData companyNote : companyNoteList){

            ArrayList<ResourceData> resourceDataList = new ArrayList<ResourceData>();
            resourceDataList.addAll(companyNote.getValidResourceList());

            Database.getInstance().updateLibraryItemNote(
                    companyNote,
                    companyNote.getCompany(),
                    resourceDataList,
                    productList,
                    emptyRelativeLibraryList,
                    contactList
            );

        }

        // Contact notes get products and companies but no other contacts.
        for (NoteData contactNote : contactNoteList){

            ArrayList<ResourceData> resourceDataList = new ArrayList<ResourceData>();
            resourceDataList.addAll(contactNote.getValidResourceList());

            Database.getInstance().updateLibraryItemNote(
                    contactNote,
                    contactNote.getContact(),
                    resourceDataList,
                    productList,
                    companyList,
                    emptyRelativeLibraryList
            );

        }

    }

    /**
     * Notes with a mismatched type or a null product are skipped, so the result can be shorter
     * than the input. The company and contact builders below follow the same rule.
     */
    private ArrayList<LibraryItemInterface> productListWithProductNotes(List<NoteData> productNoteList){
        ArrayList<LibraryItemInterface> productList = new ArrayList<LibraryItemInterface>();

        for(NoteData note : productNoteList){
            if (note.getType() == NoteData.TYPE_PRODUCT && note.getProduct() != null){
                productList.add(note.getProduct());
            }
        }

        return productList;
    }

    private ArrayList<LibraryItemInterface> companyListWithCompanyNotes(List<NoteData> companyNoteList){
        ArrayList<LibraryItemInterface> companyList = new ArrayList<>();

        for(NoteData note : companyNoteList){
            if (note.getType() == NoteData.TYPE_COMPANY && note.getCompany() != null){
                companyList.add(note.getCompany());
            }
        }

        return companyList;
    }

    private ArrayList<LibraryItemInterface> contactListWithContactNotes(List<NoteData> contactNoteList){
        ArrayList<LibraryItemInterface> contactList = new ArrayList<>();

        for(NoteData note : contactNoteList){
            if (note.getType() == NoteData.TYPE_CONTACT && note.getContact() != null){
                contactList.add(note.getContact());
            }
        }

        return contactList;
    }

    /**
     * Starts a download for the image of each note's company, contact or product. A null callback
     * is passed, so nothing here waits for or reacts to completion.
     */
    private void downloadImageWithNoteList(List<NoteData> noteList){
        for(NoteData note : noteList){
            if (note.getType() == NoteData.TYPE_COMPANY){

                CompanyData company = note.getCompany();
                if (company != null && company.getImage() != null){
                    WeitianApp.getInstance().downloadImageData(company.getImage(), null);
                }

            }else if (note.getType() == NoteData.TYPE_CONTACT){

                ContactData contact = note.getContact();
                if (contact != null && contact.getImage() != null){
                    WeitianApp.getInstance().downloadImageData(contact.getImage(), null);
                }

            }else if (note.getType() == NoteData.TYPE_PRODUCT){

                ProductData product = note.getProduct();
                if (product != null && product.getImage() != null){
                    WeitianApp.getInstance().downloadImageData(product.getImage(), null);
                }

            }
        }
    }

    /**
     * The clear button clears the adapter's selection. The confirm button saves the selected rows
     * and returns to the notes list. The bottom bar starts hidden until something is selected.
     */
    private void initUI(){
        WNTextTitleTopBar topBar = new WNTextTitleTopBar(this);
        setTopBar(topBar);
        topBar.setTitleText(getResources().getString(R.string.product_note));

        WNActionBottomBar bottomBar = new WNActionBottomBar(this);
        setBottomBar(bottomBar);
        bottomBar.setClearButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listAdapter.clearSelection();
            }
        });

        bottomBar.setConfirmButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without an adapter no list has been shown, so there is nothing to save.
                if (listAdapter != null) {

                    // A separate local dialog, so the field managed by hideLoadingDialog is not
                    // affected. It is shown and dismissed within this click handler.
                    final ProgressDialog loadingDialog = new ProgressDialog(WeitianURLQRCodeNoteListActivity.this);
                    loadingDialog.setMessage("");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();

                    List<Integer> selectedNoteIndexList = listAdapter.getSelectedIndexList();
                    for (int index : selectedNoteIndexList) {
                        if (scanResult.getJsonType() == WeitianURLQRCodeJSONParser.WeitianJsonType.COMPANY && scanResult.getDefauleCompanyNote() != null){
                            // Row 0 holds the company note itself; product rows start at 1
                            if (index != 0){
                                // With a company note at row 0, row 3 on screen maps to product
                                // relation index 2, while row 0 itself is never saved as a
                                // relation.
                                int relationIndex = index - 1;
                                scanResult.saveProductRelationToDBAtIndex(relationIndex);
                            }
                        }else{
                            // For all other results the rows line up with scanResult's indices one
                            // to one.
                            scanResult.saveProductRelationToDBAtIndex(index);
                        }
                    }

                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }

                    Intent intent = new Intent(WeitianURLQRCodeNoteListActivity.this, LibraryItemNotesListActivity.class);
                    // CLEAR_TOP finishes the activities above an existing
                    // LibraryItemNotesListActivity in the task, this one included, instead of
                    // stacking a new copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                }

            }
        });

        setTopBarVisible(View.VISIBLE);
        // Hidden until listSelectionDidChanged reports at least one selected note.
        setBottomBarVisible(View.GONE);
    }

    /**
     * With no extras or no URL key, the method returns without showing a dialog or making a
     * request.
     */
    private void downloadNoteListWithBundle(Bundle args){
        if (args != null && args.containsKey(BUNDLE_KEY_SCAN_URL)){
            showLoadingDialog("");

            String scanUrl = args.getString(BUNDLE_KEY_SCAN_URL);

            downloadNotesFromQRCode(scanUrl, new DownloadWeitianURLNoteEventListener() {
                @Override
                public void downloadFinish(WeitianURLQRCodeResult scanResult) {
                    showNoteList(scanResult);
                }

                @Override
                public void downloadFail() {
                    // Dismissal is posted to the main looper, so the dialog is touched on the UI
                    // thread whichever thread reports the failure.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                        }
                    });
                }
            });

        }
    }

    /**
     * Collects the images in note order and skips notes whose item or image is null, so the list
     * can be shorter than noteList.
     */
    private List<ImageData> imageListFromNoteList(List<NoteData> noteList){
        List<ImageData> imageList = new ArrayList<>();
        for (NoteData note : noteList){

            if (note.getType() == NoteData.TYPE_PRODUCT){
                if (note.getProduct() != null && note.getProduct().getImage() != null){
                    imageList.add(note.getProduct().getImage());
                }
            }else if (note.getType() == NoteData.TYPE_COMPANY){
                if (note.getCompany() != null && note.getCompany().getImage() != null){
                    imageList.add(note.getCompany().getImage());
                }
            }else if (note.getType() == NoteData.TYPE_CONTACT){
                if (note.getContact() != null && note.getContact().getImage() != null){
                    imageList.add(note.getContact().getImage());
                }
            }
        }

        return imageList;
    }

    private void showNoteList(WeitianURLQRCodeResult scanResult){
        // When this runs on the UI thread, runOnUiThread below runs its runnable at once, while
        // this posted hide runs later. The list is therefore built before the loading dialog
        // disappears.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
            }
        });

        runOnUiThread(new ShowNoteListRunnable(scanResult));
    }

    /**
     * Keeps only product-typed notes, in input order. The company and contact filters below work
     * the same way for their types.
     */
    private ArrayList<NoteData> getProductNoteList(List<NoteData> allNoteList){
        ArrayList<NoteData> productNoteList = new ArrayList<>();
        for(NoteData note : allNoteList){
            if (note.getType() == NoteData.TYPE_PRODUCT){
                productNoteList.add(note);
            }
        }

        return productNoteList;
    }

    private ArrayList<NoteData> getCompanyNoteList(List<NoteData> allNoteList){
        ArrayList<NoteData> companyNoteList = new ArrayList<>();
        for(NoteData note : allNoteList){
            if (note.getType() == NoteData.TYPE_COMPANY){
                companyNoteList.add(note);
            }
        }

        return companyNoteList;
    }

    private ArrayList<NoteData> getContactNoteList(List<NoteData> allNoteList){
        ArrayList<NoteData> contactNoteList = new ArrayList<>();
        for(NoteData note : allNoteList){
            if (note.getType() == NoteData.TYPE_CONTACT){
                contactNoteList.add(note);
            }
        }

        return contactNoteList;
    }

    /**
     * Keeps every note whose type is not product, including types other than company and contact.
     */
    private List<NoteData> getNonproductNoteList(List<NoteData> allNoteList){
        List<NoteData> otherNoteList = new ArrayList<>();
        for (NoteData note : allNoteList){
            if (note.getType() != NoteData.TYPE_PRODUCT){
                otherNoteList.add(note);
            }
        }

        return otherNoteList;
    }

    /**
     * Keeps every note that is neither company nor product, such as contact notes.
     */
    private List<NoteData> getNoncompanyAndNonproductNoteList(List<NoteData> allNoteList){
        List<NoteData> otherNoteList = new ArrayList<>();
        for (NoteData note : allNoteList){
            if (note.getType() != NoteData.TYPE_COMPANY && note.getType() != NoteData.TYPE_PRODUCT){
                otherNoteList.add(note);
            }
        }

        return otherNoteList;
    }

    /**
     * Maps the app's language setting to the short code sent with the scan request. For example,
     * Korean gives "ko". Any language without a branch ends up as "en" through the empty-string
     * check.
     */
    public String requestLanguageCode(){
        SupportedLanguage currentLanguage = AppSettings.getInstance().getSystemLanguage();

        String langCode = "";

        if (currentLanguage == SupportedLanguage.Chinese) {
            langCode = "cn";
        } else if (currentLanguage == SupportedLanguage.English) {
            langCode = "en";
        }else if (currentLanguage == SupportedLanguage.Korean) {
            langCode = "ko";
        }else if (currentLanguage == SupportedLanguage.French) {
            langCode = "fr";
        }else if (currentLanguage == SupportedLanguage.Spanish) {
            langCode = "es";
        }else if (currentLanguage == SupportedLanguage.Arabic) {
            langCode = "ar";
        }

        if (langCode.equals("")){
            langCode = "en";
        }

        return langCode;
    }

    /**
     * The request is sent only after a location callback fires. Both the success and the failure
     * callback continue to scanWeitianUrl, so one request goes out per location result.
     */
    public void downloadNotesFromQRCode(final String scanUrl, final DownloadWeitianURLNoteEventListener downloadEventListener){
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = null;
            info = manager.getPackageInfo(
                    getPackageName(), 0);

            final String fromUsername = getFromUsername();

            // Release "9", for example, gives "Android9", with no separator.
            final String osVersion = "Android" + Build.VERSION.RELEASE;
            final String clientVersion = info.versionName;
            final String languageCode = requestLanguageCode();
            WeitianApp.getInstance().getCxLocation().updateLocation(new CXLocation.LocationUpdateListener() {
                @Override
                public void locationDidUpdate(Location location) {
                    scanWeitianUrl(osVersion, clientVersion, location, fromUsername, scanUrl, languageCode, downloadEventListener);
                }

                @Override
                public void locationUpdateFail() {
                    // When no location can be obtained, the request is still sent, with longitude
                    // and latitude set to 0.
                    Location fallbackLocation = new Location(LocationManager.GPS_PROVIDER);
                    fallbackLocation.setLongitude(0);
                    fallbackLocation.setLatitude(0);

                    scanWeitianUrl(osVersion, clientVersion, fallbackLocation, fromUsername, scanUrl, languageCode, downloadEventListener);
                }
            });

        } catch (final PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be looked up, the error is only logged, no location
            // request starts and neither listener method is called.
            e.printStackTrace();
            Log.i("qrscanerr", "downloadNotesFromQRCode (NameNotFoundException) : " + e.getMessage());
        }
    }

    /**
     * Uses the logged-in user's contact name when both the contact and the name are present.
     * Otherwise it returns a fixed placeholder address.
     */
    private String getFromUsername(){
        LoginUserData loginUserData = WeitianApp.getInstance().getCurrentLoginUser();

        if (loginUserData != null && loginUserData.getContact() != null){

            if (loginUserData != null && loginUserData.getContact().getName() != null){
                return loginUserData.getContact().getName();
            }else{
                return "user@gmail.com";
            }

        }else{
            return "user@gmail.com";
        }
    }

    /**
     * Sends the device, user, location, URL and language values to WeitianClient. On success it
     * parses the JSON, stores the result in the field and hands it to the listener on the UI
     * thread. On failure it logs the response and notifies the listener.
     */
    private void scanWeitianUrl(String osVersion, final String clientVersion, final Location location, final String fromUser, String scanUrl, String languageCode, final DownloadWeitianURLNoteEventListener downloadEventListener){
        WeitianClient.getInstance().downloadNoteFromQrCode(
                fromUser,
                osVersion,
                location.getLongitude(),
                location.getLatitude(),
                clientVersion, scanUrl,
                languageCode,
                new WeitianClient.ResultHandler() {

                @Override
                public void requestFinish(JSONObject jsonObject) {
                    // The reply is converted back to text because WeitianURLQRCodeJSONParser takes
                    // a string rather than the JSONObject.
                    String jsonString = jsonObject.toString();
                    final WeitianURLQRCodeResult scanResult = WeitianURLQRCodeJSONParser.parseWeitianUrlJSON(jsonString);

                    // The field is set before the UI callback is posted, so the confirm button
                    // sees the same result the list was built from.
                    WeitianURLQRCodeNoteListActivity.this.scanResult = scanResult;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadEventListener.downloadFinish(scanResult);
                        }
                    });
                }

                @Override
                public void requestFail(String response) {
                    Log.i("qrscan", "weitian url save note request fail : " + response);
                    // Unlike the success path, failure checks the listener for null and calls it
                    // directly; downloadFail itself moves its work to the main looper.
                    if (downloadEventListener != null){
                        downloadEventListener.downloadFail();
                    }
                }

            }
        );
    }

    /**
     * Callback pair for downloadNotesFromQRCode. downloadFinish receives the parsed result, and
     * downloadFail carries no details.
     */
    private interface DownloadWeitianURLNoteEventListener{
        void downloadFinish(WeitianURLQRCodeResult scanResult);
        void downloadFail();
    }

    /**
     * Builds showNoteList and the adapter from a parsed result on the UI thread. It keeps its own
     * copy of the result, which shadows the activity's scanResult field.
     */
    private class ShowNoteListRunnable implements Runnable {
        private WeitianURLQRCodeResult scanResult;

        public ShowNoteListRunnable(WeitianURLQRCodeResult scanResult) {
            this.scanResult = scanResult;
        }

        @Override
        public void run() {

            // Single products and product lists both display the product notes.
            if (scanResult.getJsonType() == WeitianURLQRCodeJSONParser.WeitianJsonType.PRODUCT || scanResult.getJsonType() == WeitianURLQRCodeJSONParser.WeitianJsonType.PRODUCT_LIST) {
                showNoteList = scanResult.getProductNoteList();
            }else if (scanResult.getJsonType() == WeitianURLQRCodeJSONParser.WeitianJsonType.COMPANY) {
                showNoteList = scanResult.getProductNoteList();

                if (scanResult.getDefauleCompanyNote() != null) {
                    // Inserting the default company note at index 0 creates the one-row offset
                    // that the confirm button undoes when it saves relations.
                    showNoteList.add(0, scanResult.getDefauleCompanyNote());
                }
            } else if (scanResult.getJsonType() == WeitianURLQRCodeJSONParser.WeitianJsonType.CONTACT) {
                showNoteList = scanResult.getContactNoteList();
            }

            // An empty list sends the user back and shows a toast chosen by result type. PRODUCT
            // and COMPANY get their own messages, while PRODUCT_LIST, CONTACT and any other type
            // get the generic one.
            if (showNoteList.size() == 0) {
                WeitianURLQRCodeNoteListActivity.this.onBackPressed();
                if (scanResult.getJsonType() == WeitianURLQRCodeJSONParser.WeitianJsonType.PRODUCT) {
                    ShowToast.show(WeitianURLQRCodeNoteListActivity.this, R.string.qr_code_scan_no_product_result);
                } else if (scanResult.getJsonType() == WeitianURLQRCodeJSONParser.WeitianJsonType.COMPANY) {
                    ShowToast.show(WeitianURLQRCodeNoteListActivity.this, R.string.qr_code_scan_no_company_result);
                } else {
                    ShowToast.show(WeitianURLQRCodeNoteListActivity.this, R.string.qr_code_scan_no_result);
                }
            }

            // A fresh adapter is built on each run and assigned to the field, so the confirm
            // button reads the selection of the list now on screen.
            listAdapter = new LibraryItemNoteListAdapter(WeitianURLQRCodeNoteListActivity.this);
            QRCodeNoteListDataSource dataSource = new QRCodeNoteListDataSource(showNoteList);
            // Only right-swipe is enabled on the rows.
            dataSource.setSlideLeftEnable(false);
            dataSource.setSlideRightEnable(true);

            listAdapter.setDataSource(dataSource);
            listAdapter.reloadData();
            setListViewAdapter(listAdapter);

            listAdapter.setListModeListener(new LibraryItemNoteListAdapter.LibraryItemNoteListEventListener() {
                @Override
                public void openNoteList(List<NoteData> noteList) {

                }

                @Override
                public void openNoteEditor(int noteId, int noteType) {

                }

                // Of the listener methods, only this one has a body here. It ties bottom-bar
                // visibility to whether at least one note is selected.
                @Override
                public void listSelectionDidChanged(LibraryItemNoteListAdapter listAdapter) {
                    if (listAdapter.getSelectedNoteCount() > 0) {
                        setBottomBarVisible(View.VISIBLE);
                    } else {
                        setBottomBarVisible(View.GONE);
                    }
                }

                @Override
                public void listModeDidChanged(LibraryItemNoteListAdapter listAdapter) {

                }

                @Override
                public void listDeleteRow(LibraryItemNoteListCell cell, List<NoteData> noteGroup, int rowPosition) {

                }

            });
        }
    }
}
