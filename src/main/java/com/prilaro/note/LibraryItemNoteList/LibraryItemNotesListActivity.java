/*
 * Shows a filterable list of notes, with a slide-out side panel for account, sync and navigation,
 * and a top and bottom bar for creating and sending notes. onCreate reads a NoteListType and an
 * optional label tag from the intent, turns them into a data source via
 * getNoteListDataSourceWithBundle and hands it to LibraryItemNoteListAdapter; updateList rebuilds
 * that source whenever the type changes. Sending runs: select rows in SEND_MODE, then the send
 * button builds a SendNotesAction, then transferReady opens showSendMenu, which uploads and then
 * opens the email, SMS or QR page. Views built in onCreate (containerView, topBar, bottomBar,
 * bottomView, listAdapter) must exist before any helper or lifecycle callback that touches them.
 * When a tag is present the instance acts as a child list: it shows a back button, and its left
 * button unregisters the receiver and finishes.
 */
package com.prilaro.note.LibraryItemNoteList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prilaro.note.EditNote.NoteEditorActivity;
import com.prilaro.note.HTTP.Weitian.SyncData;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.LibraryItemList.LibraryItemListActivity;
import com.prilaro.note.OnNoteChangeReceiver;
import com.prilaro.note.R;
import com.prilaro.note.ShareNotes.DownloadNoteQueue;
import com.prilaro.note.ShareNotes.ReceiveNotesAction;
import com.prilaro.note.ShareNotes.SendNoteInputEmailActivity;
import com.prilaro.note.ShareNotes.SendNoteQRActivity;
import com.prilaro.note.ShareNotes.SendNotesAction;
import com.prilaro.note.ShareNotes.ShakeActivity;
import com.prilaro.note.ShareNotes.UploadNoteOperation;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.StateButton.StateButton;
import com.prilaro.note.StateButton.StateImageView;
import com.prilaro.note.StateButton.StateTextView;
import com.prilaro.note.Utilities.ResourceDownloadHelper;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.Utilities.SimpleDialogManager;
import com.prilaro.note.Utilities.SwipeViewContainer;
import com.prilaro.note.Utilities.ViewUtils;
import com.prilaro.note.Utilities.WeitianConstants;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.activities.LocationActivity;
import com.prilaro.note.activities.MyInfoActivity;
import com.prilaro.note.activities.NormalVoiceRecordActivity;
import com.prilaro.note.activities.NoticeActivity;
import com.prilaro.note.activities.PreCreateNoteCameraActivity;
import com.prilaro.note.activities.SettingActivity;
import com.prilaro.note.activities.UserLoginActivity;
import com.prilaro.note.adapters.NotebookListAdapter;
import com.prilaro.note.browser.BrowserActivity;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LoginUserData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ReceivedShareUrlData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.enums.NoteListType;
import com.prilaro.note.enums.SendNoteState;
import com.prilaro.note.interfaces.OnNoteChangeListener;
import com.prilaro.note.views.LibraryListContainerView;
import com.prilaro.note.views.SendNoteBottomBar;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.prilaro.note.views.TopBar.NoteListTopBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Owns every view, popup, dialog and receiver it creates. The side panel (bottomView) sits under
 * the note list inside a SwipeViewContainer, and the top and bottom bars are placed inside
 * containerView.
 */
public class LibraryItemNotesListActivity extends Activity {


    /**
     * Extra key under which a NoteListType is passed to this activity; it is also written into the
     * bundle that builds the data source.
     */
    public static final String NOTE_LIST_TYPE_BUNDLE_KEY = "com.infothinker.Weitian.bundle.LibraryItemNotesListActivity.NOTE_LIST_TYPE";
    /**
     * Extra key for the label tag; when present, the list is filtered to notes carrying that label
     * and the activity runs in tag mode.
     */
    public static final String NOTE_TAG_BUNDLE_KEY = "com.infothinker.Weitian.bundle.LibraryItemNotesListActivity.NOTE_TAG";
    /**
     * Extra key holding a JSON array of share links, which onCreate stores as received share URLs.
     */
    public static final String BUNDLE_KEY_LOGIN_SHARE_LINKS_JSON_ARRAY_STRING = "com.prilaro.MainActivity.BUNDLE_KEY_LOGIN_SHARE_LINKS_JSON_ARRAY_STRING";
    /**
     * Broadcast action registered in onCreate; receiving it clears the selection, reloads the list
     * and recounts the notes shown in the top bar.
     */
    public static final String NOTE_LIST_CHANGE_ACTION = "note_list_change_action";

    /**
     * Only ordinal() is passed to startActivityForResult and compared in onActivityResult, so QR
     * is 0, Shake 1, Email 2 and UserInfo 3; reordering the constants changes those codes.
     */
    private enum RequestCode {
        QR,
        Shake,
        Email,
        UserInfo,
        Setting
    }

    /**
     * Stays All when the intent carries no type; updateList and the shouldShow methods replace it
     * at run time.
     */
    private NoteListType noteListType = NoteListType.All;
    /**
     * A non-null value switches the top bar to a back button, hides the search bar and makes the
     * title tap do nothing.
     */
    private String noteTag = null;    // if this activity open by tag, this value is tag name


    private LayoutInflater inflater;

    private LibraryListContainerView containerView;
    private SendNoteBottomBar bottomBar;
    /**
     * Replaced with a fresh instance on each send click; the send menu and the Email result branch
     * both upload through whichever instance was created last.
     */
    private SendNotesAction transferNoteAction;

    private NoteListTopBar topBar;
    private LibraryItemNoteListAdapter listAdapter;
    private OnNoteChangeReceiver onNoteChangeReceiver;

    /**
     * A single shared progress dialog; showLoadingDialog dismisses the previous one before
     * replacing the reference.
     */
    private ProgressDialog loadingDialog;
    private SwipeViewContainer swipeViewContainer;
    private ImageView avatarImageView;
    private StateTextView accountNameTextView;
    private View alphaView;
    private View bottomView;
    private View contentView;
    private View mainView;
    /**
     * Notebook popup built lazily by showPopup around mainView and reused afterwards.
     */
    private PopupWindow popWindow;
    /**
     * Popup of create actions, built lazily by showPopupAdd and reused afterwards.
     */
    private PopupWindow popWindowAdd;
    private ListView notebookListView;
    /**
     * Created in setupBottomViewButtonActions with mainHandler; its isSyncing flag decides whether
     * a sync tap starts a sync or offers to stop one.
     */
    private SyncData syncData;

    /**
     * Starts another instance of this activity with the current type plus the given tag, so the
     * new instance enters tag mode. Nothing starts if noteListType is null.
     */
    private void showNoteListWithTag(String tag) {
        //create and start activity
        Bundle bundle = new Bundle();
        if (noteListType != null) {
            bundle.putSerializable(NOTE_LIST_TYPE_BUNDLE_KEY, noteListType);
            bundle.putString(NOTE_TAG_BUNDLE_KEY, tag);

            Intent intent = new Intent(this, LibraryItemNotesListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Returns null when the bundle has no type. Otherwise a non-null tag selects
     * TaggedNoteListDataSource and a missing tag selects LibraryNoteListDataSource. The local
     * noteListType hides the field, so only the bundle decides.
     */
    private LibraryItemNoteListAdapter.NoteListDataSource getNoteListDataSourceWithBundle(Bundle bundle) {
        //get note list type
        NoteListType noteListType = (NoteListType) bundle.getSerializable(NOTE_LIST_TYPE_BUNDLE_KEY);

        //setup data source
        LibraryItemNoteListAdapter.NoteListDataSource source = null;

        if (noteListType != null) {
            String tag = bundle.getString(NOTE_TAG_BUNDLE_KEY);
            if (tag != null) {
                source = new TaggedNoteListDataSource(noteListType, tag);
            } else {
                source = new LibraryNoteListDataSource(noteListType);
            }
        }
        return source;
    }

    /**
     * Maps each type to its constant colour. Exhibition uses the sign-in colour, and null or any
     * other value falls back to the All colour.
     */
    private int getNoteColorWithNoteListType(NoteListType noteListType) {
        return noteListType == NoteListType.All ? WeitianConstants.NOTE_COLOR_ALL :
                (noteListType == NoteListType.Received ? WeitianConstants.NOTE_COLOR_RECEIVED :
                        (noteListType == NoteListType.Sent ? WeitianConstants.NOTE_COLOR_SENT :
                                (noteListType == NoteListType.Product ? WeitianConstants.NOTE_COLOR_PRODUCT :
                                        (noteListType == NoteListType.Company ? WeitianConstants.NOTE_COLOR_COMPANY :
                                                (noteListType == NoteListType.Contact ? WeitianConstants.NOTE_COLOR_CONTACT :
                                                        (noteListType == NoteListType.Exhibition ? WeitianConstants.NOTE_COLOR_SIGNIN :
                                                                WeitianConstants.NOTE_COLOR_ALL))))));
    }

    /**
     * Maps each type to its localized title string. A null or unlisted type yields an empty title
     * rather than an exception.
     */
    private String getTopBarTitleWithNoteListType(NoteListType noteListType) {
        return noteListType == NoteListType.All ? getResources().getString(R.string.all_notes) :
                (noteListType == NoteListType.Received ? getResources().getString(R.string.note_received) :
                        (noteListType == NoteListType.Sent ? getResources().getString(R.string.sent) :
                                (noteListType == NoteListType.Product ? getResources().getString(R.string.product_note) :
                                        (noteListType == NoteListType.Company ? getResources().getString(R.string.company_note) :
                                                (noteListType == NoteListType.Contact ? getResources().getString(R.string.note_for_contact) :
                                                        (noteListType == NoteListType.Exhibition ? getResources().getString(R.string.check_in_note) :
                                                                ""))))));
    }


    /**
     * Both buttons require a non-empty auth token; without one they only show a toast. The request
     * codes passed here route the scanner and shake results back to onActivityResult.
     */
    private void setupBottomBarAction(final SendNoteBottomBar bottomBar) {
        if (bottomBar != null) {
            bottomBar.setQrCodeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String auth_token = WeitianApp.getInstance().getAuthToken();
                    if (auth_token != null && auth_token.length() > 0) {
                        bottomBar.showQRCodeScannerWithRequestCode(LibraryItemNotesListActivity.this, RequestCode.QR.ordinal());
                    } else {
                        ShowToast.show(LibraryItemNotesListActivity.this, getResources().getString(R.string.please_log_in));
                    }
                }
            });

            bottomBar.setShakeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String auth_token = WeitianApp.getInstance().getAuthToken();
                    if (auth_token != null && auth_token.length() > 0) {
                        bottomBar.showShakeActivityWithRequestCode(LibraryItemNotesListActivity.this, RequestCode.Shake.ordinal());
                    } else {
                        ShowToast.show(LibraryItemNotesListActivity.this, getResources().getString(R.string.please_log_in));
                    }
                }
            });
        }
    }

    /**
     * Menu positions follow the order of the options list: 0 is email, 1 SMS, 2 QR code and 3
     * cancel. Cancel only hides the loading dialog. The email path does not upload here; upload
     * happens after an address has been entered and comes back through onActivityResult.
     */
    private void showSendMenu(final String shareUrl) {
        //send method option
        List<String> options = new ArrayList<String>();
        options.add(getResources().getString(R.string.email));
        options.add(getResources().getString(R.string.send_sms));
        options.add(getResources().getString(R.string.qr_code_sent));
        options.add(getResources().getString(R.string.cancel));

        SimpleDialogManager.showListDialog(LibraryItemNotesListActivity.this, "", options, new SimpleDialogManager.SimpleListDialogListener() {


            @Override
            public void dialogCancel() {
                // The loading dialog shown by the send button is still up while this menu is open,
                // so dismissing the menu must clear it.
                hideLoadingDialog();
            }

            @Override
            public void dialogButtonClickOnPosition(int rowPosition) {
                // Hidden first for every choice; the SMS and QR branches then show their own
                // dialog for the upload.
                hideLoadingDialog();
                if (rowPosition == 0) {
                    showEmailSendPage(shareUrl);
                } else if (rowPosition == 1) {
                    //show short message enter page
                    if (transferNoteAction != null) {
                        showLoadingDialog("");

                        // Without any network the SMS branch skips the upload and opens the QR
                        // page instead; with a connection the SMS composer opens only after
                        // uploadFinish.
                        if (WeitianApp.getInstance().checkNetState() || WeitianApp.getInstance().checkWifiState()) {
                            transferNoteAction.upload(new UploadNoteOperation.UploadNoteOperationEventListener() {
                                @Override
                                public void uploadFinish() {
                                    hideLoadingDialog();
                                    showTextMessageSendPage(shareUrl);
                                }

                                @Override
                                public void uploadFail() {
                                    hideLoadingDialog();
                                }
                            });
                        } else {
                            hideLoadingDialog();
                            showQRCode(shareUrl);
                        }
                    }
                } else if (rowPosition == 2) {
                    //get selected note data list
                    if (transferNoteAction != null) {
                        //do transfer
                        showLoadingDialog("");
                        // The QR page is shown only after a successful upload; on failure the
                        // dialog is cleared and nothing opens.
                        transferNoteAction.upload(new UploadNoteOperation.UploadNoteOperationEventListener() {
                            @Override
                            public void uploadFinish() {
                                hideLoadingDialog();
                                showQRCode(shareUrl);
                            }

                            @Override
                            public void uploadFail() {
                                hideLoadingDialog();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The share URL is the only payload; SendNoteQRActivity reads it under this key.
     */
    private void showQRCode(String shareUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("com.prilaro.note.sendnote.SHARE_URL_BUNDLE_KEY", shareUrl);

        Intent intent = new Intent(LibraryItemNotesListActivity.this, SendNoteQRActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opened for result with the Email code, so the entered address comes back to
     * onActivityResult, which then uploads and sends. Without a token it shows a toast and opens
     * nothing.
     */
    private void showEmailSendPage(String shareUrl) {
        String auth_token = WeitianApp.getInstance().getAuthToken();
        if (auth_token != null && auth_token.length() > 0) {
            Intent intent = new Intent(LibraryItemNotesListActivity.this, SendNoteInputEmailActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("com.prilaro.note.SendNoteInputEmailActivity.BUNDLE_KEY_SHARE_URL", shareUrl);
            intent.putExtras(bundle);
            startActivityForResult(intent, RequestCode.Email.ordinal());
        } else {
            ShowToast.show(LibraryItemNotesListActivity.this, getResources().getString(R.string.please_log_in));
        }
    }

    /**
     * An ACTION_VIEW intent on an "sms:" URI with an sms_body extra opens the system messaging app
     * with the share URL prefilled and no recipient set.
     */
    private void showTextMessageSendPage(String shareUrl) {
        Intent intentSMS = new Intent(Intent.ACTION_VIEW);
        intentSMS.setData(Uri.parse("sms:"));
        intentSMS.putExtra("sms_body", shareUrl);
        startActivity(intentSMS);
    }

    /**
     * Reduces the share URL to its share key with ReceiveNotesAction and opens ShakeActivity in
     * Send mode with that key.
     */
    private void showShakeSendPage(String shareUrl) {
        String shareKey = ReceiveNotesAction.getShareKey(shareUrl);

        Intent intent = new Intent(LibraryItemNotesListActivity.this, ShakeActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("com.infothinker.ShakeActivity.SHAKE_TYPE_BUNDLE_KEY", ShakeActivity.ShakeType.Send);
        bundle.putString("com.infothinker.ShakeActivity.SHARE_KEY_BUNDLE_KEY", shareKey);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Handles only RESULT_OK results and routes them by request-code ordinal; cancelled results
     * fall through all branches untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == RequestCode.QR.ordinal()) {
            Bundle bundle = data.getExtras();
            String qrCodeString = bundle.getString("result");

            // Uses a local non-cancelable dialog rather than the shared loadingDialog, so the QR
            // handler's lifetime is independent of the send flow's dialog.
            final ProgressDialog _loadingDialog = new ProgressDialog(this);
            _loadingDialog.setMessage("");
            _loadingDialog.setCancelable(false);
            _loadingDialog.show();

            bottomBar.handlerQRCodeResult(this, qrCodeString, new SendNoteBottomBar.QRCodeHanlderEventListener() {
                @Override
                public void handlerFinished() {
                    _loadingDialog.dismiss();
                }
            });
        } else if (resultCode == RESULT_OK && requestCode == RequestCode.Shake.ordinal()) {
            // A null key, meaning the shake found nothing, leaves the screen unchanged.
            String shareKey = data.getExtras().getString("com.infothinker.ShakeActivity.RESULT_RECEIVE_SHARE_KEY_BUNDLE_KEY");

            Log.i("alex", "note list activity get share key : " + shareKey);
            if (shareKey != null) {
                bottomBar.showNoteReceiveActivityWithShareKey(this, shareKey);
            }
        } else if (resultCode == RESULT_OK && requestCode == RequestCode.Email.ordinal()) {
            // Kept final so the upload callback can still read both the email address and the
            // share URL once the upload finishes.
            final Bundle args = data.getExtras();

            final String email = args.getString("com.prilaro.note.SendNoteInputEmailActivity.BUNDLE_KEY_EMAIL");

            showLoadingDialog("");
            if (transferNoteAction != null) {
                transferNoteAction.upload(new UploadNoteOperation.UploadNoteOperationEventListener() {
                    @Override
                    public void uploadFinish() {
                        // The token and share URL are read when the upload completes, not when the
                        // result arrives. The share URL comes from the email activity's result
                        // extras.
                        String auth_token = WeitianApp.getInstance().getAuthToken();
                        String shareUrl = args.getString("com.prilaro.note.SendNoteInputEmailActivity.RESULT_BUNDLE_KEY_SHARE_URL");
                        String shareKey = ReceiveNotesAction.getShareKey(shareUrl);

                        // The share URL is passed in two argument positions together with its key.
                        // Either outcome hides the loading dialog and shows a toast.
                        WeitianClient.getInstance().sendEmailNote(auth_token, email, shareUrl, shareUrl, shareKey, new WeitianClient.ResultHandler() {
                            @Override
                            public void requestFinish(JSONObject resultJson) {
                                Log.i("alex", "send email finish");
                                hideLoadingDialog();
                                ShowToast.show(LibraryItemNotesListActivity.this, R.string.send_email_ok);
                            }

                            @Override
                            public void requestFail(String reason) {
                                Log.i("alex", "send email fail");
                                hideLoadingDialog();
                                ShowToast.show(LibraryItemNotesListActivity.this, "send email fail");
                            }
                        });
                    }

                    @Override
                    public void uploadFail() {
                        hideLoadingDialog();
                    }
                });
            } else {
                // With no pending send action there is nothing to upload, so the dialog is hidden
                // at once.
                hideLoadingDialog();
            }
        } else if ((resultCode == RESULT_OK && requestCode == RequestCode.UserInfo.ordinal())) {
            // Refreshes avatar and name after MyInfoActivity returns. getCurrentLoginUser also
            // assigns the sharedPreferences field that the display-name line below reads.
            LoginUserData loginUser = getCurrentLoginUser();
            ContactData contact = loginUser.getContact();
            if (contact != null) {
                ImageData image = contact.getImage();
                if (image != null && image.getLocalFileName() != null && image.getLocalFileName().length() > 0) {
                    avatarImageView.setImageBitmap(image.getThumbnail());
                } else {
                    avatarImageView.setImageBitmap(DefaultImages.getInstance().getDefaultContactImage());
                }
            }
            // Name choice: with no contact the stored email is used; with a contact whose name is
            // "" the contact email is used; otherwise the contact name.
            String displayName = contact == null ? sharedPreferences.getString("current_user_email", "") : ("".equals(contact.getName()) ? contact.getEmail() : contact.getName());

            accountNameTextView.setText(displayName);
        }
    }

    /**
     * Re-evaluates both first-run overlays on every resume and asks the app to refresh the sent
     * state of notes, so the list reflects receipts made while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showMengbanSlidemenu();
        showMengbanNoteList();
        MobclickAgent.onResume(this);
        // checks whether the notes sent from here have been received
        WeitianApp.getInstance().updateNoteSentState();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Order matters: the swipe container must exist before the top view is set, containerView
     * before showMengbanNoteList, listAdapter before updateNoteCount, and bottomView before
     * setupBottomViewButtonActions and updateAccountInfoView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //remove the top title part
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.activity_library_item_notes_list, null);
        setContentView(contentView);

        RelativeLayout activityRootView = (RelativeLayout) findViewById(R.id.library_item_notes_list_root_view);
        activityRootView.setBackgroundColor(getResources().getColor(R.color.global_background_color));

        swipeViewContainer = new SwipeViewContainer(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added on top of the inflated layout at full size; the note list and side panel live
        // inside it rather than in the layout file.
        addContentView(swipeViewContainer, params);

        //setup data source info
        Bundle bundle = this.getIntent().getExtras();
        // The type from the extras is taken only when present; otherwise the default All is kept.
        if (bundle != null && bundle.getSerializable(NOTE_LIST_TYPE_BUNDLE_KEY) != null) {
            noteListType = (NoteListType) bundle.getSerializable(NOTE_LIST_TYPE_BUNDLE_KEY);
        }

        // Tested with getSerializable but read with getString; a String extra satisfies both
        // because Bundle stores it as an object.
        if (bundle != null && bundle.getSerializable(NOTE_TAG_BUNDLE_KEY) != null) {
            noteTag = bundle.getString(NOTE_TAG_BUNDLE_KEY);
        }

        //setup top bar
        topBar = new NoteListTopBar(this);
        topBar.setLeftButtonListener(new TopBarLeftButtonClick());
        topBar.setRightButtonListener(new TopBarRightButtonClick());
        topBar.setTitleListener(new TopBarTitleClick());
        topBar.setNoteColor(Color.BLACK);


        //setup bottom bar
        bottomBar = new SendNoteBottomBar(this);
        this.setupBottomBarAction(bottomBar);
        bottomBar.setMode(SendNoteBottomBar.Mode.NORMAL);
        // Needs a logged-in user and at least one selected note. It creates a new SendNotesAction
        // for the selection, and its listener opens the send menu on the UI thread once a share
        // URL is ready.
        bottomBar.setSendButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("alex", "click on send button");

                //check login
                LoginUserData loginUser = getCurrentLoginUser();
                if (loginUser == null) {
                    ShowToast.show(LibraryItemNotesListActivity.this, R.string.please_log_in);
                    doLoginAction();
                } else {
                    //get selected note data list
                    List<NoteData> noteGroup = listAdapter.getSelectedNoteList();
                    if (noteGroup != null && noteGroup.size() >= 1) {
                        //save note list
                        transferNoteAction = new SendNotesAction(LibraryItemNotesListActivity.this);
                        transferNoteAction.setNoteList(noteGroup);
                        transferNoteAction.setTransferEvent(new SendNotesAction.SendNoteEventListener() {
                            @Override
                            public void transferReady(final String shareUrl) {
                                // transferReady may be called off the main thread, so the menu is
                                // posted to the UI thread.
                                LibraryItemNotesListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSendMenu(shareUrl);
                                    }
                                });
                            }

                            @Override
                            public void transferFail(SendNotesAction.SendNoteFailReason reason) {
                                Log.i("alex", "transfer fail : " + reason);
                                // The toast shows the failure reason's ordinal, e.g. "Send note
                                // fail : 2" for the third constant.
                                ShowToast.show(LibraryItemNotesListActivity.this, String.format("Send note fail : %d", reason.ordinal()));

                                hideLoadingDialog();
                            }
                        });


                        // The dialog is shown at once, while prepare runs 1000 ms later through a
                        // Handler on the main looper; this click already runs on the UI thread, so
                        // runOnUiThread executes the post immediately.
                        showLoadingDialog("");
                        LibraryItemNotesListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        transferNoteAction.prepare();
                                    }
                                }, 1000);
                            }
                        });
                    } else {
                        //show hint
                        ShowToast.show(LibraryItemNotesListActivity.this, "no note choosed");
                    }
                }
            }
        });

        //setup container view
        containerView = new LibraryListContainerView(this);
        containerView.setTopBar(topBar);
        containerView.setBottomBar(bottomBar);
        // An alpha of 1 out of 255 makes this grey almost fully transparent.
        containerView.setBackgroundColor(Color.argb(1, 242, 242, 242));
        containerView.setListViewTopMargin(-2);
        containerView.setListViewBottomMargin(-10);
        // Tag mode gets a back icon, a fixed title and no search bar. The top-level list gets the
        // category icon, a dropdown arrow, a type-based title and the search bar.
        if (this.noteTag != null) {
            topBar.setButtonImages(BitmapFactory.decodeResource(getResources(), R.drawable.btn_icon_back_normal), BitmapFactory.decodeResource(getResources(), R.drawable.btn_icon_back_pressed));
            topBar.showArrowImgStatus(View.GONE);
            topBar.setTitle(getResources().getString(R.string.note_list));
            containerView.setSearchBarVisible(false);
        } else {
            topBar.setButtonImages(BitmapFactory.decodeResource(getResources(), R.drawable.fenlei), BitmapFactory.decodeResource(getResources(), R.drawable.fenlei));
            topBar.showArrowImgStatus(View.VISIBLE);
            topBar.setTitle(getTopBarTitleWithNoteListType(noteListType));
            containerView.setSearchBarVisible(true);
        }
        swipeViewContainer.setTopView(containerView);
        // 44 dp is converted with the screen density, e.g. 44 × 2.0 = 88 px on a density-2 screen.
        swipeViewContainer.setTopViewOffset((int) ViewUtils.convertDpToPixel(44.0f, this));


        showMengbanNoteList();

        //setup list
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable(NOTE_LIST_TYPE_BUNDLE_KEY, noteListType);
        LibraryItemNoteListAdapter.NoteListDataSource dataSource = getNoteListDataSourceWithBundle(bundle);
        listAdapter = new LibraryItemNoteListAdapter(this);
        listAdapter.setDataSource(dataSource);
        listAdapter.reloadData();
        updateNoteCount();

        swipeViewContainer.setTopView(containerView);
        swipeViewContainer.setTopViewOffset((int) ViewUtils.convertDpToPixel(44.0f, this));

        LayoutInflater bottomViewInflater = LayoutInflater.from(this);
        bottomView = bottomViewInflater.inflate(R.layout.main_page_bottom_view, null);

        noteLayout = (LinearLayout) bottomView.findViewById(R.id.all_notes_count);
        messagLayout = (LinearLayout) bottomView.findViewById(R.id.message_count);
        orderLayout = (LinearLayout) bottomView.findViewById(R.id.order_count);

        tv_all_coun = (TextView) bottomView.findViewById(R.id.tv_all_count);
        tv_message_count = (TextView) bottomView.findViewById(R.id.tv_message_count);
        tv_order_count = (TextView) bottomView.findViewById(R.id.tv_order_count);


        avatarImageView = (ImageView) bottomView.findViewById(R.id.main_page_bottom_view_account_info_avatar);
        accountNameTextView = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_account_info_name);

        mengbanSlidemenu = (FrameLayout) bottomView.findViewById(R.id.mengban);
        showMengbanSlidemenu();
        // Total of every note in the database, regardless of the current filter; the top bar's
        // count from updateNoteCount covers only the filtered list.
        tv_all_coun.setText(String.valueOf(Database.getInstance().getAllNoteCount()));
        swipeViewContainer.setBottomView(bottomView);

        // Full-size black view handed to the swipe container as its alpha layer.
        alphaView = new View(LibraryItemNotesListActivity.this);
        alphaView.setLayoutParams(params);
        alphaView.setBackgroundColor(getResources().getColor(R.color.black));
        swipeViewContainer.setAlphaView(alphaView);

        //uses sidebar
        LayoutInflater mainViewInflater = LayoutInflater.from(this);
        // Content of the notebook popup shown by showPopup; its sidebar button only dismisses that
        // popup.
        mainView = mainViewInflater.inflate(R.layout.notebook_main_page, null);
        StateButton sideMenuButton = (StateButton) mainView.findViewById(R.id.main_page_sidebar_button);
        sideMenuButton.setClickable(true);
        sideMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
            }
        });

        notebookListView = (ListView) mainView.findViewById(R.id.notebook_listview);
        notebookListView.setClickable(true);

        // One NotebookListAdapter serves as both the adapter and the item click listener.
        NotebookListAdapter notebookListAdapter = new NotebookListAdapter(this);
        notebookListView.setOnItemClickListener(notebookListAdapter);
        notebookListView.setAdapter(notebookListAdapter);
        // End sidebar


        if (listAdapter != null) {
            //setup listadapter
            containerView.setSlideSwitchCellClickListener(listAdapter);
            // Keeps the bars in step with the adapter: SEND_MODE puts the top bar into EDIT and
            // the bottom bar into SEND with the selected count, and NORMAL restores both.
            listAdapter.setListModeListener(new LibraryItemNoteListAdapter.LibraryItemNoteListEventListener() {
                @Override
                public void listModeDidChanged(LibraryItemNoteListAdapter listAdapter) {
                    containerView.hideSoftInput();
                    LibraryItemNoteListAdapter.ListMode mode = listAdapter.getListMode();
                    containerView.setListMode(mode);

                    if (mode == LibraryItemNoteListAdapter.ListMode.SEND_MODE) {
                        topBar.setEditMode(CommonTopBar.Mode.EDIT);
                        bottomBar.setMode(SendNoteBottomBar.Mode.SEND);
                        bottomBar.setSendNoteCount(listAdapter.getSelectedNoteCount());
                    } else if (mode == LibraryItemNoteListAdapter.ListMode.NORMAL) {
                        topBar.setEditMode(CommonTopBar.Mode.NORMAL);
                        bottomBar.setMode(SendNoteBottomBar.Mode.NORMAL);
                    }
                }

                @Override
                public void listSelectionDidChanged(LibraryItemNoteListAdapter listAdapter) {
                    containerView.hideSoftInput();
                    bottomBar.setSendNoteCount(listAdapter.getSelectedNoteCount());
                }

                @Override
                public void listDeleteRow(final LibraryItemNoteListCell cell, final List<NoteData> noteGroupToDelete, int rowPosition) {
                    containerView.hideSoftInput();
                    Log.i("alex", String.format("delete note : %d", rowPosition));

                    Resources res = getResources();
                    ArrayList<String> options = new ArrayList<String>();
                    options.add(res.getString(R.string.delete));
                    options.add(res.getString(R.string.cancel));

                    SimpleDialogManager.SimpleListDialogListener menuListener = new SimpleDialogManager.SimpleListDialogListener() {
                        @Override
                        public void dialogButtonClickOnPosition(int index) {
                            if (index == 0) {
                                //do delete
                                for (NoteData note : noteGroupToDelete) {
                                    Database.getInstance().deleteNote(note);
                                }

                                listAdapter.reloadData();
                                updateNoteCount();
                            } else if (index == 1) {
                                //reset switch
                                cell.setSwitchState(SlideSwitchCell.SwitchCellState.OFF);
                            }
                        }

                        @Override
                        public void dialogCancel() {
                            //reset switch
                            cell.setSwitchState(SlideSwitchCell.SwitchCellState.OFF);
                        }
                    };

                    SimpleDialogManager.showListDialog(LibraryItemNotesListActivity.this, "", options, menuListener);
                }

                @Override
                public void openNoteEditor(int noteId, int noteType) {
                    if (!NoteEditorActivity.canEditWithNoteId(noteId)) {
                        ShowToast.show(LibraryItemNotesListActivity.this, "笔记内容错误");

                    } else {
                        //open specific note editor
                        Bundle bundle = new Bundle();
                        bundle.putInt("com.prilaro.note.IntentExtra.EditNoteType", noteType);
                        bundle.putInt("com.prilaro.note.IntentExtra.EditNoteId", noteId);

                        Intent intent = new Intent(LibraryItemNotesListActivity.this, NoteEditorActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

                @Override
                public void openNoteList(List<NoteData> noteGroup) {
                    if (noteGroup.size() > 0) {
                        NoteData note = noteGroup.get(0);
                        if (note.getLabel() != null) {
                            showNoteListWithTag(note.getLabel());
                        }
                    }
                }
            });

            //init setup
            containerView.setAdapter(listAdapter);
        }

        setupBottomViewButtonActions();


        //update account info
        updateAccountInfoView();

        // Resumes library images and resources whose downloads had not finished.
        ResourceDownloadHelper.getInstance().downloadNotFinishLibraryImage();
        ResourceDownloadHelper.getInstance().downloadNotFinishResource();


        //share links handed over after a successful login
        if (bundle != null && bundle.getString(BUNDLE_KEY_LOGIN_SHARE_LINKS_JSON_ARRAY_STRING) != null) {
            String jsonString = bundle.getString(BUNDLE_KEY_LOGIN_SHARE_LINKS_JSON_ARRAY_STRING);
            List<String> links;
            try {
                links = new Gson().fromJson(jsonString, List.class);
                for (String link : links) {
                    Database.getInstance().addReceiveShareUrl(new ReceivedShareUrlData(link, ReceivedShareUrlData.PromptType.YES_NO_PROMPT));
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }


        //receive share note data from server
        WeitianApp.getInstance().downloadNotReceivedNotes(this, new DownloadNoteQueue.DownloadNoteEventListener() {
            @Override
            public void finishWithShareUrlData(ReceivedShareUrlData receivedShareUrlData) {
                LibraryItemNotesListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notebookListView != null) {
                            notebookListView.invalidateViews();
                            tv_all_coun.setText(String.valueOf(Database.getInstance().getAllNoteCount()));
                        }
                    }
                });
            }

            @Override
            public void allFinish() {
                LibraryItemNotesListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notebookListView != null) {
                            notebookListView.invalidateViews();
                            tv_all_coun.setText(String.valueOf(Database.getInstance().getAllNoteCount()));
                        }
                    }
                });
            }
        });


        //receive note change broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTE_LIST_CHANGE_ACTION);
        // The receiver lets other screens force a reload by broadcasting NOTE_LIST_CHANGE_ACTION.
        // The tag-mode left button unregisters it before finishing.
        onNoteChangeReceiver = new OnNoteChangeReceiver(new OnNoteChangeListener() {
            @Override
            public void onChange() {
                if (listAdapter != null) {
                    listAdapter.clearSelection();
                    listAdapter.reloadData();
                }

                if (containerView != null) {
                    containerView.invalidateListView();
                }

                updateNoteCount();
            }
        });
        this.registerReceiver(onNoteChangeReceiver, intentFilter);

        MobclickAgent.updateOnlineConfig(this);
        // Allows the update check on any network and clears any download listener before starting
        // it.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setOnDownloadListener(null);
        UmengUpdateAgent.update(this);

        Intent myIntent = getIntent();
        if (myIntent != null) {
            Bundle data = myIntent.getExtras();
            if (data != null) {
                // A "notice" extra opens NoticeActivity after 300 ms, giving this screen time to
                // finish starting first.
                if (data.containsKey("notice")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(LibraryItemNotesListActivity.this, NoticeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * The activity's intent is not replaced here, so getIntent still returns the original. A
     * "notice" extra opens NoticeActivity after 300 ms; any other intent refreshes the account
     * panel.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null && data.containsKey("notice")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(LibraryItemNotesListActivity.this, NoticeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, 300);
            } else {
                updateAccountInfoView();
            }
        }
    }

    /**
     * First-run guide overlay on the side panel: shown until tapped, and the tap clears the app's
     * first-time flag. Once the flag is off, the overlay stays hidden.
     */
    private void showMengbanSlidemenu() {
        if (WeitianApp.getInstance().isFirstSlideMenu()) {
            mengbanSlidemenu.setVisibility(View.VISIBLE);
            mengbanSlidemenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mengbanSlidemenu.setVisibility(View.GONE);
                    WeitianApp.getInstance().setFirstSlideMenu(false);
                }
            });
        } else {
            mengbanSlidemenu.setVisibility(View.GONE);
            WeitianApp.getInstance().setFirstSlideMenu(false);
        }
    }

    private void showMengbanNoteList() {
        containerView.showMengbanNoteList();
    }

    /**
     * Builds the popup once: full width, content height, focusable and outside-touchable with a
     * transparent background so taps outside dismiss it. Further calls only show it under the top
     * bar if it is hidden.
     */
    private void showPopup() {
        if (popWindow == null) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            topBar.measure(w, h);

            popWindow = new PopupWindow(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(true);
            popWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        if (!popWindow.isShowing()) {
            popWindow.showAsDropDown(topBar, 0, 0);
        }
    }

    /**
     * Public so other code can show the shared dialog. Any dialog already open is dismissed first,
     * so only one is ever referenced.
     */
    public void showLoadingDialog(String text) {
        hideLoadingDialog();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(text);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /*----update the Note count in TopBar-----*/
    private void updateNoteCount() {
        // Counts the current data source, so it needs listAdapter with a non-null source, which
        // onCreate and updateList both supply.
        int noteCount = listAdapter.getDataSource().getNoteCount();
        topBar.setNoteCount(noteCount);
    }

    /*---- define the class for onclick listener  of the custom topbar -----*/
    private class TopBarLeftButtonClick implements CommonTopBar.ButtonClickListener {
        @Override
        public void buttonClick() {
            Log.i("alex", "left button");

            containerView.hideSoftInput();
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (noteTag == null) {
                if (topBar.getEditMode() == CommonTopBar.Mode.NORMAL) {
                    if (swipeViewContainer.getSlideViewState() == SwipeViewContainer.SlideViewState.Closed) {
                        swipeViewContainer.setSlideViewState(SwipeViewContainer.SlideViewState.Opened);
                    }
                } else if (topBar.getEditMode() == CommonTopBar.Mode.EDIT) {
                    topBar.setEditMode(CommonTopBar.Mode.NORMAL);
                    bottomBar.setMode(SendNoteBottomBar.Mode.NORMAL);
                    containerView.setListMode(LibraryItemNoteListAdapter.ListMode.NORMAL);
                    listAdapter.clearSelection();
                }
            } else {
                //close activity
                LibraryItemNotesListActivity.this.unregisterReceiver(onNoteChangeReceiver);
                LibraryItemNotesListActivity.this.finish();
            }
        }
    }

    /**
     * Always opens the create popup, in both tag and top-level modes.
     */
    private class TopBarRightButtonClick implements CommonTopBar.ButtonClickListener {


        @Override
        public void buttonClick() {
            containerView.hideSoftInput();
            showPopupAdd();
        }
    }

    /**
     * Opens the notebook popup only in the top-level list; in tag mode the title ignores taps.
     */
    private class TopBarTitleClick implements CommonTopBar.ButtonClickListener {


        @Override
        public void buttonClick() {
            if (noteTag == null) {
                containerView.hideSoftInput();
                showPopup();
            }
        }
    }

    /**
     * Builds the create popup once and wires its buttons; each button dismisses the popup after
     * acting, and later calls only show it again.
     */
    private void showPopupAdd() {
        if (popWindowAdd == null) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            topBar.measure(w, h);
            View view = getLayoutInflater().inflate(R.layout.send_node, null);
            popWindowAdd = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindowAdd.setFocusable(true);
            popWindowAdd.setOutsideTouchable(true);
            popWindowAdd.setBackgroundDrawable(new ColorDrawable(0));
            StateButton newTextButton = (StateButton) view.findViewById(R.id.new_text_button);
            newTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank note is inserted into the database first, so the editor opens on an
                    // existing row id rather than creating one itself.
                    NoteData standaloneNote = new NoteData();
                    standaloneNote.setType(NoteData.TYPE_NONE);
                    standaloneNote.setStructuredMessage("");
                    standaloneNote.setTitle("");
                    standaloneNote.setRating(0);
                    // The label is a fresh random UUID, so no other note shares this note's label.
                    String uuid = UUID.randomUUID().toString();
                    standaloneNote.setLabel(uuid);
                    standaloneNote.setFrom("");
                    standaloneNote.setTo("");
                    standaloneNote.setMemo("");
                    standaloneNote.setState(NoteData.STATE_ADD);
                    standaloneNote.setSendState(SendNoteState.Normal);
                    standaloneNote.setShareKey("");
                    standaloneNote.setBiaoqian("none");
                    standaloneNote.setTransferType(NoteData.TranferType.Normal);


                    ArrayList<ResourceData> resourceList = new ArrayList<ResourceData>();
                    int note_id = Database.getInstance().addLibraryItemNote(standaloneNote, null, NoteData.TYPE_NONE, resourceList, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                    Bundle args = new Bundle();
                    args.putInt("com.prilaro.note.IntentExtra.EditNoteType", NoteData.TYPE_NONE);
                    args.putInt("com.prilaro.note.IntentExtra.EditNoteId", note_id);
                    Intent intent = new Intent(LibraryItemNotesListActivity.this, NoteEditorActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);

                    if (popWindowAdd != null && popWindowAdd.isShowing()) {
                        popWindowAdd.dismiss();
                    }
                }
            });
            StateButton newPhotoButton = (StateButton) view.findViewById(R.id.new_photo_button);
            newPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the camera pre-create step with the current type, a skip button and
                    // this class as the origin, then slides the transition left.
                    if (noteListType != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(LibraryItemNotesListActivity.NOTE_LIST_TYPE_BUNDLE_KEY, noteListType);

                        Intent intent = new Intent(LibraryItemNotesListActivity.this, PreCreateNoteCameraActivity.class);
                        bundle.putBoolean("com.prilaro.note.IntentExtra.ShowSkipButton", true);
                        bundle.putSerializable("com.prilaro.note.IntentExtra.FromActivityClassName", LibraryItemNotesListActivity.this.getClass());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        if (popWindowAdd != null && popWindowAdd.isShowing()) {
                            popWindowAdd.dismiss();
                        }
                    }
                }
            });
            StateButton newVideoButton = (StateButton) view.findViewById(R.id.new_video_button);
            newVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens NormalVoiceRecordActivity with from_class set to 0.
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_class", 0);

                    Intent intent = new Intent(LibraryItemNotesListActivity.this, NormalVoiceRecordActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    if (popWindowAdd != null && popWindowAdd.isShowing()) {
                        popWindowAdd.dismiss();
                    }
                }
            });
            StateButton orderButton = (StateButton) view.findViewById(R.id.order_button);
            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires login. The stored auth token, empty if absent, and the language
                    // code are formatted into the page address opened in BrowserActivity.
                    LoginUserData loginUser = getCurrentLoginUser();
                    if (loginUser == null) {
                        doLoginAction();
                    } else {
                        String auth_token = getSharedPreferences("application_appstate", Context.MODE_APPEND).getString("current_user_auth_token", "");

                        Intent intent = new Intent(LibraryItemNotesListActivity.this, BrowserActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString(BrowserActivity.BUNDLE_KEY_URL, String.format("https://s.notesapp.example/feeds/?token=%s&lan=%s", auth_token, getLanguageCode()));
                        bundle.putBoolean("hideTopBarTitle", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    if (popWindowAdd != null && popWindowAdd.isShowing()) {
                        popWindowAdd.dismiss();
                    }
                }
            });
            StateButton qrButton = (StateButton) view.findViewById(R.id.qrcode_button);
            qrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scan results come back through onActivityResult under the QR request code.
                    bottomBar.showQRCodeScannerWithRequestCode(LibraryItemNotesListActivity.this, RequestCode.QR.ordinal());
                    if (popWindowAdd != null && popWindowAdd.isShowing()) {
                        popWindowAdd.dismiss();
                    }
                }
            });
        }

        if (!popWindowAdd.isShowing()) {
            popWindowAdd.showAsDropDown(topBar, 0, 0);
        }
    }

    /**
     * Maps the default locale to a code: zh-CN gives 1, zh-TW gives 2, ja 4, fr 5, and anything
     * else gives 3, including other Chinese regions such as zh-HK.
     */
    private String getLanguageCode() {
        String lan = Locale.getDefault().getLanguage();
        String lan_code = "3";
        if (lan.equals("zh")) {
            String fullcode = String.format("%s-%s", lan, Locale.getDefault().getCountry());
            if (fullcode.equals("zh-CN")) {
                lan_code = "1";
            } else if (fullcode.equals("zh-TW")) {
                lan_code = "2";
            }
        } else if (lan.equals("ja")) {
            lan_code = "4";
        } else if (lan.equals("ja")) {
            lan_code = "4";
        } else if (lan.equals("fr")) {
            lan_code = "5";
        }
        return lan_code;
    }

    /**
     * Wires every control in the side panel. Buttons that need an account check
     * getCurrentLoginUser and send logged-out users to the login screen instead.
     */
    private void setupBottomViewButtonActions() {
        //catelog
        StateButton catelogButton = (StateButton) bottomView.findViewById(R.id.catelog_button);
        // Requires login and opens a page whose address carries the stored token and the language
        // code; it passes "hideTopBar" rather than "hideTopBarTitle".
        catelogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUserData loginUser = getCurrentLoginUser();
                if (loginUser == null) {
                    doLoginAction();
                } else {
                    String auth_token = getSharedPreferences("application_appstate", Context.MODE_APPEND).getString("current_user_auth_token", "");

                    Intent intent = new Intent(LibraryItemNotesListActivity.this, BrowserActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString(BrowserActivity.BUNDLE_KEY_URL, String.format("https://m.help.notesapp.example/case/good-deal.html?token=%s&lan=%s", auth_token, getLanguageCode()));
                    bundle.putBoolean("hideTopBar", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        //qr button
        StateButton qrButton = (StateButton) bottomView.findViewById(R.id.qrcode_button);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.showQRCodeScannerWithRequestCode(LibraryItemNotesListActivity.this, RequestCode.QR.ordinal());
            }
        });


        //new button
        StateButton newButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_new_button_background);
        // Same camera pre-create launch as the photo button in the create popup; nothing happens
        // if noteListType is null.
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteListType != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(LibraryItemNotesListActivity.NOTE_LIST_TYPE_BUNDLE_KEY, noteListType);

                    Intent intent = new Intent(LibraryItemNotesListActivity.this, PreCreateNoteCameraActivity.class);
                    bundle.putBoolean("com.prilaro.note.IntentExtra.ShowSkipButton", true);
                    bundle.putSerializable("com.prilaro.note.IntentExtra.FromActivityClassName", LibraryItemNotesListActivity.this.getClass());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        //info button
        StateButton infoButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_info_button_background);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LibraryItemNotesListActivity.this, BrowserActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString(BrowserActivity.BUNDLE_KEY_URL, String.format("http://fair.notesapp.example/?lan=%s", getLanguageCode()));
                bundle.putBoolean("hideTopBarTitle", false);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //zhanhui button
        StateButton signinButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_sign_in_button_background);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LibraryItemNotesListActivity.this, BrowserActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString(BrowserActivity.BUNDLE_KEY_URL, "http://exhibit.notesapp.example/article/zhanshangyudengji/c257.html");
                bundle.putBoolean("hideTopBarTitle", false);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //message button
        StateButton messageButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_message_button_background);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show message box
                Intent intent = new Intent(LibraryItemNotesListActivity.this, NoticeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //order button
        StateButton orderButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_order_button_background);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUserData loginUser = getCurrentLoginUser();
                if (loginUser == null) {
                    doLoginAction();
                } else {
                    String auth_token = getSharedPreferences("application_appstate", Context.MODE_APPEND).getString("current_user_auth_token", "");
                    Intent intent = new Intent(LibraryItemNotesListActivity.this, BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(BrowserActivity.BUNDLE_KEY_URL, String.format("https://s.notesapp.example/feeds/?token=%s&lan=%s", auth_token, getLanguageCode()));
                    bundle.putBoolean("hideTopBarTitle", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        //nav button
        StateButton navButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_nav_button_background);
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goto browser
                Intent intent = new Intent(LibraryItemNotesListActivity.this, BrowserActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString(BrowserActivity.BUNDLE_KEY_URL, "http://oms.notesapp.example/index.php/dms/pro_nav/nav_fall/12");
                bundle.putBoolean("hideTopBarTitle", false);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        //all note button
        StateButton allNoteButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_all_notes_button_background);
        allNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the back logic: with the side panel open this closes it, otherwise it
                // leaves the activity.
                onBackPressed();
            }
        });

        //product button
        StateButton bottomProductButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_product_button);
        bottomProductButton.setClickable(true);
        bottomProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("alex", "click product button");

                // Each category button opens LibraryItemListActivity for its note type.
                showLibraryList(NoteData.TYPE_PRODUCT);
            }
        });

        //contact button
        StateButton bottomContactButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_contact_button);
        bottomContactButton.setClickable(true);
        bottomContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("alex", "click contact button");

                showLibraryList(NoteData.TYPE_CONTACT);
            }
        });

        //company button
        StateButton bottomCompanyButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_company_button);
        bottomCompanyButton.setClickable(true);
        bottomCompanyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("alex", "click company button");

                showLibraryList(NoteData.TYPE_COMPANY);
            }
        });

        //sign in button
        StateButton bottomSignInButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_signin_button);
        bottomSignInButton.setClickable(true);
        bottomSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("alex", "click signin button");

                showLibraryList(NoteData.TYPE_SIGNIN);
            }
        });


        //sync button
        LinearLayout syncContainer = (LinearLayout) bottomView.findViewById(R.id.main_page_bottom_view_sync_container);
        // Needs a network connection and a login. A tap while syncing offers to stop; a tap
        // otherwise starts the icon spinning and requests a sync from the stored sync_version.
        syncContainer.setClickable(true);
        syncData = new SyncData(this, mainHandler);

        syncContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!WeitianApp.getInstance().checkNetState() && !WeitianApp.getInstance().checkWifiState()) {
                    ShowToast.show(LibraryItemNotesListActivity.this, "no network connection");
                } else {
                    LoginUserData loginUser = getCurrentLoginUser();
                    if (loginUser == null) {
                        ShowToast.show(LibraryItemNotesListActivity.this, R.string.please_log_in);
                        doLoginAction();
                    } else {
                        // Looked up on each tap; mainHandler clears its animation, so it must be
                        // assigned before a sync can post a message.
                        syncIconView = (StateImageView) bottomView.findViewById(R.id.main_page_bottom_view_sync);
                        if (syncData.isSyncing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LibraryItemNotesListActivity.this);
                            builder.setTitle(getResources().getString(R.string.app_name));
                            builder.setMessage(getResources().getString(R.string.stop_sync_tip));
                            builder.setNegativeButton(getResources().getString(R.string.cancel), null);

                            builder.setPositiveButton(getResources().getString(R.string.stop_sync), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stopping cancels the client's sync, stops the spin and
                                    // reports a cancelled sync through syncData.
                                    WeitianClient.getInstance().stopSync();
                                    syncIconView.clearAnimation();
                                    syncData.notify(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE, R.string.cancel_sync);
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            // Reads the sharedPreferences field that getCurrentLoginUser assigned
                            // just above; a missing sync_version starts from 0.
                            auth_token = sharedPreferences.getString("current_user_auth_token", "");
                            sync_version = sharedPreferences.getInt("sync_version", 0);

                            // Loaded once and given a linear interpolator so each rotation runs at
                            // constant speed.
                            if (syncRotateAnimation == null) {
                                syncRotateAnimation = AnimationUtils.loadAnimation(LibraryItemNotesListActivity.this,
                                        R.anim.sync_rotate);
                                LinearInterpolator linearInterpolator = new LinearInterpolator();
                                syncRotateAnimation.setInterpolator(linearInterpolator);
                            }
                            syncIconView.startAnimation(syncRotateAnimation);
                            syncData.notify(SyncData.NOTIFICATION_SYNCING, R.string.starting_sync);
                            WeitianClient.getInstance().sync(auth_token, sync_version,
                                    new WeitianClient.ResultHandler() {
                                        @Override
                                        public void requestFinish(JSONObject resultJson) {
                                            // Once the sync has been stopped, a late reply is
                                            // dropped so it cannot overwrite the cancelled state.
                                            if (!syncData.isSyncing()) return; // stopped before this reply came
                                            WeitianApp.getInstance().setSyncData(syncData);
                                            syncData.updateClient(resultJson);
                                        }

                                        @Override
                                        public void requestFail(String reason) {
                                            // Message 1 only stops the sync icon spin in
                                            // mainHandler; the reason text is shown as a toast.
                                            mainHandler.sendEmptyMessage(1);
                                            ShowToast.show(LibraryItemNotesListActivity.this, reason);
                                        }
                                    });
                        }
                    }
                }
            }
        });


        //account button
        LinearLayout accountContainer = (LinearLayout) bottomView.findViewById(R.id.main_page_bottom_view_account_info);
        // Opens MyInfoActivity for result, so returning refreshes the avatar and name through the
        // UserInfo branch.
        accountContainer.setClickable(true);
        accountContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUserData loginUser = getCurrentLoginUser();
                if (loginUser == null) {
                    doLoginAction();
                } else {
                    Intent intent = new Intent(LibraryItemNotesListActivity.this, MyInfoActivity.class);
                    startActivityForResult(intent, RequestCode.UserInfo.ordinal());
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        ImageView accountAvatar = (ImageView) bottomView.findViewById(R.id.main_page_bottom_view_account_info_avatar);
        accountAvatar.setClickable(true);
        // Also opens MyInfoActivity, but with plain startActivity, so no UserInfo result arrives
        // on return.
        accountAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUserData loginUser = getCurrentLoginUser();
                if (loginUser == null) {
                    doLoginAction();
                } else {
                    Intent intent = new Intent(LibraryItemNotesListActivity.this, MyInfoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        //setting button
        StateButton settingButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_setting_button_background);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LibraryItemNotesListActivity.this, SettingActivity.class);
                startActivity(intent);

                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });


        //statistics button
        StateButton statisticsButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_statistics_button_background);
        statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Back first closes an open side panel and leaves the activity only when it is already closed.
     */
    @Override
    public void onBackPressed() {
        if (swipeViewContainer.getSlideViewState() == SwipeViewContainer.SlideViewState.Opened) {
            swipeViewContainer.setSlideViewState(SwipeViewContainer.SlideViewState.Closed);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The menu key opens the side panel when closed and is reported as handled even if the panel
     * was already open.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (swipeViewContainer.getSlideViewState() == SwipeViewContainer.SlideViewState.Closed) {
                swipeViewContainer.setSlideViewState(SwipeViewContainer.SlideViewState.Opened);
            }

            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    /**
     * Starts LibraryItemListActivity with the library type as an int extra.
     */
    private void showLibraryList(int libraryType) {
        //create and start activity
        Bundle bundle = new Bundle();
        bundle.putInt("com.infothinker.LibraryList.LIBRARY_TYPE_BUNDLE_KEY", libraryType);

        Intent intent = new Intent(LibraryItemNotesListActivity.this, LibraryItemListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Assigned only in getCurrentLoginUser; other reads rely on that method having run first.
     */
    private SharedPreferences sharedPreferences;


    /**
     * Side panel count labels; tv_all_coun shows the database-wide note total.
     */
    private TextView tv_all_coun, tv_message_count, tv_order_count;

    /**
     * First-run guide overlay on the side panel, controlled by showMengbanSlidemenu.
     */
    private FrameLayout mengbanSlidemenu;

    private LinearLayout noteLayout;
    private LinearLayout messagLayout;
    private LinearLayout orderLayout;

    /**
     * A stored user id of 0 means logged out. With a non-zero id it returns the first stored login
     * user without matching ids, or null if the list is empty.
     */
    private LoginUserData getCurrentLoginUser() {
        sharedPreferences = getSharedPreferences("application_appstate", Context.MODE_APPEND);
        int user_id = sharedPreferences.getInt("current_user_id", 0);

        LoginUserData loginUser = null;
        if (user_id != 0) {
            List<LoginUserData> loginUserList = Database.getInstance().getLoginUserList();
            if (loginUserList.size() > 0) {
                loginUser = loginUserList.get(0);
            }
        }

        return loginUser;
    }

    private void doLoginAction() {
        //goto login activity
        Intent intent = new Intent(LibraryItemNotesListActivity.this, UserLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Token and sync version captured when a sync starts and passed to the client.
     */
    private String auth_token;
    private int sync_version;
    private StateImageView syncIconView;
    private Animation syncRotateAnimation;

    /**
     * Created with the activity on the main thread, so messages are handled on the UI thread.
     * Every message stops the sync spin; what 0 also refreshes the account panel, side list, total
     * count and note list, and what 1 does nothing more.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            syncIconView.clearAnimation();
            switch (msg.what) {
                case 0:
                    updateAccountInfoView();
                    LibraryItemNotesListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (notebookListView != null) {
                                notebookListView.invalidateViews();
                                tv_all_coun.setText(String.valueOf(Database.getInstance().getAllNoteCount()));
                                updateList();
                            }
                        }
                    });
                    break;
                case 1:
                    break;
            }
        }
    };

    /**
     * Logged out, meaning an empty login list or a user id of 0, shows the not-logged-in text, the
     * default avatar and the not-synced title. Logged in shows the contact name and avatar, plus
     * the last sync time unless sync_version is 0.
     */
    private void updateAccountInfoView() {
        SharedPreferences sharedPreferences = getSharedPreferences("application_appstate", Context.MODE_APPEND);

        int current_user_id = sharedPreferences.getInt("current_user_id", 0);
        int sync_version = sharedPreferences.getInt("sync_version", 0);
        int sync_result = sharedPreferences.getInt("sync_result", 0);
        long sync_time = sharedPreferences.getLong("sync_time", 0);
        List<LoginUserData> loginUserList = Database.getInstance().getLoginUserList();
        StateTextView accountLastTitle = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_account_last_time_title);
        StateTextView accountLast = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_account_last_time);
        StateTextView notInfoText = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_not_login);

        StateTextView accountTitle = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_account_sync_title);
        StateTextView accountTime = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_account_sync_time);
        StateTextView accountNotTitle = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_not_sync_title);



        if (loginUserList.size() == 0 || current_user_id == 0) {
            accountNameTextView.setVisibility(View.GONE);
            accountLastTitle.setVisibility(View.GONE);
            accountLast.setVisibility(View.GONE);
            notInfoText.setVisibility(View.VISIBLE);
            accountTime.setVisibility(View.INVISIBLE);
            accountTitle.setVisibility(View.INVISIBLE);
            accountNotTitle.setVisibility(View.VISIBLE);
            avatarImageView.setImageBitmap(DefaultImages.getInstance().getDefaultContactImage());
        } else {
            LoginUserData loginUser = loginUserList.get(0);
            ContactData contact = loginUser.getContact();

            if (contact != null) {
                ImageData image = contact.getImage();
                // The thumbnail is used only when the image has a non-empty local file name;
                // otherwise the default contact image is shown.
                if (image != null && image.getLocalFileName() != null && image.getLocalFileName().length() > 0) {
                    avatarImageView.setImageBitmap(image.getThumbnail());
                } else {
                    avatarImageView.setImageBitmap(DefaultImages.getInstance().getDefaultContactImage());
                }
            }
            String name = contact == null ? sharedPreferences.getString("current_user_email", "") : ("".equals(contact.getName()) ? contact.getEmail() : contact.getName());
            String phone = contact == null ? "" : contact.getTelephone();

            accountNameTextView.setVisibility(View.VISIBLE);
            notInfoText.setVisibility(View.GONE);

            accountNameTextView.setText(name);

            if (sync_version == 0) {
                accountTime.setVisibility(View.INVISIBLE);
                accountTitle.setVisibility(View.INVISIBLE);
                accountNotTitle.setVisibility(View.VISIBLE);

                accountLastTitle.setVisibility(View.GONE);
                accountLast.setVisibility(View.GONE
                );
            } else {
                accountTime.setVisibility(View.VISIBLE);
                accountTitle.setVisibility(View.VISIBLE);

                accountLastTitle.setVisibility(View.VISIBLE);
                accountLast.setVisibility(View.VISIBLE
                );

                accountNotTitle.setVisibility(View.INVISIBLE);

                // sync_time is epoch milliseconds, formatted as "yyyy-MM-dd HH:mm" in the default
                // time zone into both time labels.
                Date date = new Date(sync_time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                accountTime.setText(sdf.format(date));

                accountLast.setText(sdf.format(date

                ));
                accountTitle.setText(R.string.last_synced_at);
            }
        }
    }

    /**
     * Public hooks that switch the list type; each one rebuilds the list through updateList.
     */
    public void shouldShowAllNoteList() {
        Log.i("alex", "about to show all note");
        noteListType = NoteListType.All;
        updateList();
    }

    public void shouldShowReceiveNoteList() {
        Log.i("alex", "about to show received note");
        noteListType = NoteListType.Received;
        updateList();
    }

    public void shouldShowSentNoteList() {
        Log.i("alex", "about to show sent note");
        noteListType = NoteListType.Sent;
        updateList();
    }

    /**
     * Maps note-type ints to list types. An unknown int keeps the previous type but still reloads
     * the list.
     */
    public void shouldShowNoteListWithNoteType(int type) {
        if (type == NoteData.TYPE_PRODUCT) {
            noteListType = NoteListType.Product;
        } else if (type == NoteData.TYPE_COMPANY) {
            noteListType = NoteListType.Company;
        } else if (type == NoteData.TYPE_CONTACT) {
            noteListType = NoteListType.Contact;
        } else if (type == NoteData.TYPE_SIGNIN) {
            noteListType = NoteListType.Exhibition;
        }
        updateList();
    }

    /**
     * Opens the editor with type NONE and no note id, unlike the popup path, which inserts a row
     * first.
     */
    public void shouldCreateStandaloneNote() {
        Bundle args = new Bundle();
        args.putInt("com.prilaro.note.IntentExtra.EditNoteType", NoteData.TYPE_NONE);
        Intent intent = new Intent(this, NoteEditorActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Product notes start with the camera step, sign-in notes open LocationActivity without
     * extras, and every other type goes straight to the editor.
     */
    public void shouldCreateNoteWithNoteType(int noteType) {
        Bundle args = new Bundle();

        args.putInt("com.prilaro.note.IntentExtra.EditNoteType", noteType);

        if (noteType == NoteData.TYPE_PRODUCT) {
            Intent intent = new Intent(this, PreCreateNoteCameraActivity.class);

            args.putBoolean("com.prilaro.note.IntentExtra.ShowSkipButton", true);
            args.putSerializable("com.prilaro.note.IntentExtra.FromActivityClassName", this.getClass());
            intent.putExtras(args);
            startActivity(intent);
        } else if (noteType == NoteData.TYPE_SIGNIN) {
            Intent intent = new Intent(this, LocationActivity.class);
            startActivity(intent);
            Log.i("robin", "show signin activity");
        } else {
            Intent intent = new Intent(this, NoteEditorActivity.class);
            intent.putExtras(args);
            startActivity(intent);
        }
    }


    /**
     * Dismisses the notebook popup, then rebuilds the data source from the current type and tag.
     * It then reloads, clears the selection, leaves edit mode and resets the title and count; the
     * title comes from the type even in tag mode.
     */
    private void updateList() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable(NOTE_LIST_TYPE_BUNDLE_KEY, noteListType);

        if (noteTag != null) {
            // Stored as a Serializable; getNoteListDataSourceWithBundle reads it back with
            // getString, which works because the value is a String.
            bundle.putSerializable(NOTE_TAG_BUNDLE_KEY, noteTag);
        }


        LibraryItemNoteListAdapter.NoteListDataSource dataSource = getNoteListDataSourceWithBundle(bundle);
        listAdapter.setDataSource(dataSource);
        listAdapter.reloadData();

        // Clearing after reload drops any selection left over from the previous source before the
        // adapter redraws.
        listAdapter.clearSelection();
        listAdapter.notifyDataSetChanged();

        if (topBar.getEditMode() == CommonTopBar.Mode.EDIT) {
            topBar.setEditMode(CommonTopBar.Mode.NORMAL);
            bottomBar.setMode(SendNoteBottomBar.Mode.NORMAL);
            containerView.setListMode(LibraryItemNoteListAdapter.ListMode.NORMAL);
        }
        topBar.setNoteColor(Color.BLACK);
        topBar.setTitle(getTopBarTitleWithNoteListType(noteListType));
        updateNoteCount();
    }

}
