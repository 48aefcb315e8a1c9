/*
 * Receives shared notes from a share URL, or from a share key turned into a URL, passed in the
 * launching intent, then downloads, stores and lists them. onCreate builds a list screen with an
 * empty adapter and, after a 500 ms delay, shows a loading dialog and starts a ReceiveNotesAction.
 * Its callbacks move to the UI thread. On success the notes and their related products, companies,
 * contacts and relations are saved to Database and the list is rebuilt from the received notes. On
 * failure the screen shows a toast or records the URL, then leaves. The back key is disabled, so
 * the top bar's right button is the user's way out.
 */
package com.prilaro.note.ShareNotes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListAdapter;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ReceivedShareUrlData;
import com.prilaro.note.db.RelationData;
import com.prilaro.note.views.LibraryListContainerView;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReceiveNoteQRActivity extends Activity {
    /**
     * Extras read in onCreate: a URL is used as given, a key only when no URL is present, and the
     * flag decides where a failed receive goes.
     */
    public static final String SHARE_URL_BUNDLE_KEY = "com.prilaro.note.receivenote.SHARE_URL_BUNDLE_KEY";
    public static final String SHARE_KEY_BUNDLE_KEY = "com.prilaro.note.receivenote.SHARE_KEY_BUNDLE_KEY";
    public static final String SHARE_FLAG_BUNDLE_KEY = "com.prilaro.note.receivenote.SHARE_FLAG_BUNDLE_KEY";

    private ReceivedNoteTopBar topBar;
    private LibraryListContainerView containerView;
    private ProgressDialog loadingDialog;
    /**
     * Kept as a field because the failure callback reads the flag long after onCreate has
     * returned.
     */
    private Bundle args;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Because onBackPressed is overridden to do nothing, this listener calls the superclass
     * version directly to close the screen, then sends the list-change broadcast 100 ms later.
     */
    private class RightClickListener implements CommonTopBar.ButtonClickListener {
        @Override
        public void buttonClick() {
            // 延迟100ms后发送笔记列表变化广播
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("note_list_change_action");
                    ReceiveNoteQRActivity.this.sendBroadcast(intent);
                }
            }, 100);
            ReceiveNoteQRActivity.super.onBackPressed();
        }
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
        // Returns without calling super, so the hardware back key has no effect; exits go through
        // super.onBackPressed in the listener and the failure path.
        return;
    }

    /**
     * Runs after setContentView, since addContentView layers the container over the inflated
     * layout. The empty data source gives the list an adapter before any notes have downloaded.
     */
    private void initUI() {
        // 顶部bar
        topBar = new ReceivedNoteTopBar(this);
        topBar.setRightButtonListener(new RightClickListener());


        containerView = new LibraryListContainerView(this);
        containerView.hideMengbanNoteList();
        containerView.setAutoHideBarsEnabled(false);
        containerView.setTopBar(topBar);

        RelativeLayout.LayoutParams containerViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.addContentView(containerView, containerViewParams);
        // Alpha 1 out of 255 makes this grey almost fully transparent.
        containerView.setBackgroundColor(Color.argb(1, 242, 242, 242));
        containerView.setListViewTopMargin(-10);
        containerView.setListViewBottomMargin(-10);

        LibraryItemNoteListAdapter adapter = new LibraryItemNoteListAdapter(this);
        CommonNoteListDataSource dataSource = new CommonNoteListDataSource(new ArrayList<NoteData>());
        adapter.setDataSource(dataSource);
        adapter.reloadData();

        containerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_receive_note_qr);
        initUI();

        // getExtras returns null when the intent carries no extras, which leads to the error toast
        // below.
        args = getIntent().getExtras();
        if (args != null) {
            String shareUrl = args.getString(SHARE_URL_BUNDLE_KEY);
            // A URL takes precedence. For example, with only a key present the URL comes from
            // SendNotesAction and the download proceeds as usual.
            if(shareUrl == null) {
                String shareKey = args.getString(SHARE_KEY_BUNDLE_KEY);
                if(shareKey != null) {
                    shareUrl = SendNotesAction.generateShakeShareUrlWithShareKey(shareKey);
                }
            }
            if (shareUrl != null) {
                final String shareUrlFinal = shareUrl;
                Handler handler = new Handler();
                // The Handler is created on the main thread here, so the delayed runnable shows
                // the dialog and starts the download on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog("");
                        beginDownloadNotes(shareUrlFinal);
                    }
                }, 500);
            } else {
                ShowToast.show(this, "QR code intent bundle parameter is null");
            }
        } else {
            ShowToast.show(this, "QR code intent bundle is null");
        }
    }

    /**
     * Reached only through runOnUiThread from receiveNotesFinish. The notes are saved before the
     * dialog closes, and a new adapter built on the received list replaces the empty one from
     * initUI.
     */
    private void saveAndShowNoteList(List<NoteData> noteList, List<ProductData> productList,
                                     List<CompanyData> companyList, List<ContactData> contactList, List<RelationData> relationList) {
        Log.i("NoteReceiver", "receive notes finish");

        Database.getInstance().saveReceiveNoteList(noteList, productList, companyList, contactList, relationList);
        hideLoadingDialog();

        Database.getInstance().refreshNoteList(noteList);
        LibraryItemNoteListAdapter adapter = new LibraryItemNoteListAdapter(this);
        CommonNoteListDataSource dataSource = new CommonNoteListDataSource(noteList);
        adapter.setDataSource(dataSource);
        adapter.reloadData();

        containerView.setAdapter(adapter);
    }

    /**
     * 开始下载分享的笔记数据
     */
    private void beginDownloadNotes(final String shareUrl) {
        // The action's callbacks give no thread guarantee, so each listener method posts its work
        // with runOnUiThread before touching the dialog, views or navigation.
        ReceiveNotesAction action = new ReceiveNotesAction(this);
        action.setShareUrl(shareUrl);
        action.setReceiveEventListener(new ReceiveNotesAction.ReceiveNoteEventListener() {
            @Override
            public void receiveNotesFinish(final List<NoteData> noteList, final List<ProductData> productList,
                                           final List<CompanyData> companyList, final List<ContactData> contactList, final List<RelationData> relationList) {
                ReceiveNoteQRActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveAndShowNoteList(noteList, productList, companyList, contactList, relationList);
                    }
                });
            }

            @Override
            public void receiveNotesFail(final ReceiveNotesAction.ReceiveNoteFailReason failReason) {
                Log.i("NoteReceiver", "receive notes fail : " + failReason);
                ReceiveNoteQRActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 如果失败原因是笔记已重复，需要显示提示
                        if(failReason == ReceiveNotesAction.ReceiveNoteFailReason.NotesAlreadyReceived) {
                            ShowToast.show(ReceiveNoteQRActivity.this, R.string.receive_duplicate_notes_message);
                        } else {
                            // 其他失败情况，把shareUrl加入到接收过的列表
                            ReceivedShareUrlData urlData = new ReceivedShareUrlData(shareUrl, ReceivedShareUrlData.PromptType.NO_PROMPT);
                            Database.getInstance().addReceiveShareUrl(urlData);
                        }
                        // The dialog is hidden on every failure path before the screen navigates
                        // away.
                        hideLoadingDialog();

                        // With the flag set, the screen opens LibraryItemNotesListActivity and
                        // finishes. Otherwise it leaves through the superclass back handling,
                        // since the overridden onBackPressed does nothing.
                        if(args != null && args.getBoolean(SHARE_FLAG_BUNDLE_KEY, false)) {
                            Intent intent = new Intent(ReceiveNoteQRActivity.this, LibraryItemNotesListActivity.class);

                            startActivity(intent);
                            ReceiveNoteQRActivity.this.finish();
                        } else {
                            ReceiveNoteQRActivity.super.onBackPressed();
                        }
                    }
                });

            }
        });
        action.begin();
    }

    private void showLoadingDialog(String message) {
        // Any earlier dialog is dismissed before the field is replaced, so an old one is not left
        // on screen. Making it non-cancelable stops the user from dismissing it mid-download.
        hideLoadingDialog();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        // The null check covers calls made before any dialog exists. The reference stays set after
        // dismiss, so isShowing prevents dismissing twice.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
