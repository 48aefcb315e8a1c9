/*
 * Shows the companies of an exhibition the user signed in to and turns the ones the user selects
 * into company notes. onCreate builds the top bar and list container, then reads the parcelled
 * CompanyModule list from the intent and converts it to CompanyData. It gives each company with a
 * 640*286 image URL a new ImageData, and downloads those images through an
 * ImageDataListDownloadQueue. Pressing Done maps the adapter's selected row indexes back to
 * CompanyData, saves a note per company through Database and opens the notes list.
 */
package com.prilaro.note.Signin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.ShareNotes.ImageDataListDownloadQueue;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.module.CompanyModule;
import com.prilaro.note.views.LibraryListContainerView;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SigninCompanyListActivity extends Activity {

    /**
     * Created in showCompanyList once the download queue reports back; the Done handler reads it
     * and treats null as not ready.
     */
    private SigninCompanyListAdapter companyListAdapter;
    /**
     * Holds the top bar and the list view; its adapter is set later by showCompanyList.
     */
    private LibraryListContainerView containerView;

    /**
     * Key under which SigninHandler.showCompanyList stores the ArrayList of CompanyModule
     * parcelables that downloadCompanyImages reads.
     */
    public static final String COMPANY_LIST_BUNDLE_KEY = "com.infothinker.SigninCompanyListActivity.COMPANY_LIST_BUNDLE_KEY";
    /**
     * Key under which SigninHandler stores the ExhibitionData parcelable next to the company list.
     */
    public static final String EXHIBITION_BUNDLE_KEY = "com.infothinker.SigninCompanyListActivity.EXHIBITION_BUNDLE_KEY";

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the onPause call below, so the MobclickAgent analytics calls bracket each
        // visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //region LifeCycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signin_company_list);

        initUI();
        // Nothing is shown until the image download queue finishes or fails, because the list
        // adapter is created only then.
        downloadCompanyImages();
    }

    /**
     * Builds one CompanyData per module in the same order, so adapter positions match the order of
     * the parcelled list. Only the 640*286 URL is used; when it is null or empty the company gets
     * no image and is later left out of the download list.
     */
    private List<CompanyData> createCompanyDataList(List<CompanyModule> companyModuleList) {
        List<CompanyData> companyDataList = new ArrayList<>();
        for (CompanyModule companyModule : companyModuleList) {
            CompanyData company = new CompanyData();
            company.setName(companyModule.getCompany_name());
            company.setBusinessScope(companyModule.getCompany_business_scope());

            String companyImageUrl = companyModule.getCompany_image_url_640_286();
            if(companyImageUrl != null && companyImageUrl.length() > 0) {
                ImageData companyImage = new ImageData();
                // The local filename is generated before the download, so the image already has a
                // local path when the queue fetches it.
                companyImage.generateLocalFilename();
                companyImage.setRemoteURL(companyImageUrl);
                company.setImage(companyImage);
            }

            companyDataList.add(company);
        }
        return companyDataList;
    }

    /**
     * Adds the same ImageData objects that the companies hold, so whatever the queue sets on them
     * is visible through the companies later given to the adapter. Companies without an image are
     * skipped; an empty result is still handed to the queue.
     */
    private List<ImageData> getDownloadImageDataList(List<CompanyData> companyDataList) {
        List<ImageData> imageDataList = new ArrayList<>();
        for (CompanyData company : companyDataList) {
            ImageData image = company.getImage();
            if(image != null) {
                imageDataList.add(image);
            }
        }
        return imageDataList;
    }
    //endregion

    //region UI Methods
    private void initUI() {
        SigninCompanyListTopBar topBar = new SigninCompanyListTopBar(this);
        topBar.setRightButtonListener(new DoneButtonClickEvent());

        containerView = new LibraryListContainerView(this);
        containerView.setTopBar(topBar);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(containerView, containerParams);
        containerView.setBackgroundColor(Color.argb(1, 242, 242, 242));
        containerView.setListViewTopMargin(-10);
        containerView.setListViewBottomMargin(-10);

    }

    /**
     * Called from the download queue's listener, which may not run on the main thread, so creating
     * and setting the adapter is posted to the UI thread.
     */
    private void showCompanyList(final List<CompanyData> companyDataList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                companyListAdapter = new SigninCompanyListAdapter(SigninCompanyListActivity.this, companyDataList);
                containerView.setAdapter(companyListAdapter);
            }
        });
    }
    //endregion

    //region Action Methods
    private void downloadCompanyImages() {
        Bundle args = getIntent().getExtras();
        // With no extras nothing is downloaded and no adapter is ever set, so the list stays empty
        // and Done does nothing.
        if (args != null) {
            ArrayList<CompanyModule> companyModuleArrayList = args.getParcelableArrayList(COMPANY_LIST_BUNDLE_KEY);
            // Both lists are final because the anonymous listener below captures companyDataList;
            // that same list instance becomes the adapter's data.
            final List<CompanyData> companyDataList = createCompanyDataList(companyModuleArrayList);
            final List<ImageData> downloadImageDataList = getDownloadImageDataList(companyDataList);

            ImageDataListDownloadQueue downloadQueue = new ImageDataListDownloadQueue(downloadImageDataList);
            downloadQueue.setDownloadEventListener(new ImageDataListDownloadQueue.DownloadNoteImageEventListener() {
                @Override
                public void downloadQueueFinish() {
                    Log.i("noteDev", "download finish");
                    // If the download fails, the list is still shown, with whatever images arrived.
                    showCompanyList(companyDataList);
                }

                @Override
                public void downloadQueueFail() {
                    Log.i("noteDev", "download fail");
                    showCompanyList(companyDataList);
                }
            });
            Log.i("noteDev", "begin download images");
            downloadQueue.beginDownload();
        }
    }

    /**
     * For each selected company, a similar stored company found by Database is used in its place,
     * and the company is skipped when that stored one already has notes, so repeated sign-ins
     * don't add duplicate notes. Example: three companies selected, one matching a stored company
     * that has two notes, gives two new notes. After the loop the notes list is opened even when
     * nothing was selected.
     */
    private void saveCompanies(List<CompanyData> selectedCompanyDatalist) {
        for (CompanyData company : selectedCompanyDatalist) {
            CompanyData noteRelatedCompany = company;
            CompanyData similarCompany = Database.getInstance().findSimilarCompany(company);
            if(similarCompany != null) {
                noteRelatedCompany = similarCompany;
                List<NoteData> companyNoteList = Database.getInstance().getNotesWithLibraryItem(similarCompany);
                if(companyNoteList.size() > 0) {
                    continue;
                }
            }

            NoteData note = new NoteData();
            note.setTitle(noteRelatedCompany.getName());
            note.setType(NoteData.TYPE_COMPANY);
            note.setState(NoteData.STATE_ADD);
            // A random UUID gives each note a unique label.
            String noteTag = UUID.randomUUID().toString();
            note.setLabel(noteTag);
            note.setFrom("");
            note.setTo("");
            note.setMemo("");
            note.setTransferType(NoteData.TranferType.Normal);

            // The structured message is a JSON object with empty Price and MOQ fields, such as
            // {"Price":"","MOQ":""}; key order follows HashMap iteration.
            HashMap<String,String> map = new HashMap<>();
            map.put("Price", "");
            map.put("MOQ", "");
            String noteStructuredMessage = new Gson().toJson(map);
            note.setStructuredMessage(noteStructuredMessage);

            // Reference comparison: state 1 is set only on a newly built company, never on a
            // stored one found as similar.
            if(noteRelatedCompany == company) {
                noteRelatedCompany.setState(1);
            }

            Database.getInstance().addLibraryItemNote(
                    note,
                    noteRelatedCompany,
                    NoteData.TYPE_COMPANY,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>());
        }

        Intent intent = new Intent(SigninCompanyListActivity.this, LibraryItemNotesListActivity.class);
        // If a notes list activity is already in the task, CLEAR_TOP finishes the activities above
        // it, this picker included, instead of stacking a new screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
    //endregion

    //region Inner Classes
    private class DoneButtonClickEvent implements CommonTopBar.ButtonClickListener {

        @Override
        public void buttonClick() {
            // If the Done button is pressed before the downloads finish, companyListAdapter is
            // still null and the press is ignored.
            if (companyListAdapter == null) {
                return;
            }
            // Selected indexes come from a HashMap key set, so they are in no fixed order; the
            // size check below drops any index past the end of the list.
            List<Integer> selectedRowIndexList = companyListAdapter.getSelectedRowIndexList();
            final List<CompanyData> companyDataList = companyListAdapter.getCompanyDataList();

            List<CompanyData> selectedCompanyDataList = new ArrayList<>();
            for (Integer index : selectedRowIndexList) {
                int position = index;
                if(position < companyDataList.size()) {
                    selectedCompanyDataList.add(companyDataList.get(position));
                }
            }

            saveCompanies(selectedCompanyDataList);
        }
    }
    //endregion
}
