/*
 * Main screen of the notes app. It places the notebook page over a sliding side panel that holds
 * account details and navigation buttons, and it sends each button to another activity or to a
 * sync request. The side panel reads its login and last-sync details from the
 * "application_appstate" shared preferences and from the database's login-user list. Sync, the
 * background note downloads and the QR or shake results all end by calling back into this
 * activity, which then redraws the notebook list and, after a sync, the account panel. On creation
 * it also stores any share links passed in its extras and starts background resource downloads.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prilaro.note.EditNote.NoteEditorActivity;
import com.prilaro.note.HTTP.Weitian.SyncData;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.LibraryItemList.LibraryItemListActivity;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.ShareNotes.DownloadNoteQueue;
import com.prilaro.note.StateButton.StateButton;
import com.prilaro.note.StateButton.StateTextView;
import com.prilaro.note.Utilities.ResourceDownloadHelper;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.Utilities.SwipeViewContainer;
import com.prilaro.note.Utilities.ViewUtils;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LoginUserData;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ReceivedShareUrlData;
import com.prilaro.note.enums.NoteListType;
import com.prilaro.note.views.SendNoteBottomBar;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Every view field is assigned in onCreate. The setup methods and updateAccountInfoView look up
 * children of bottomView, so they only work after bottomView has been inflated.
 */
public class MainActivity extends Activity {

    /**
     * Assigned only when the sync button is pressed and a user is logged in. Each press replaces
     * both fields with a fresh manager lookup and a new notification.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Shared between the sync click handler and getCurrentLoginUser, and both reassign it each
     * time. updateAccountInfoView uses its own local variable instead.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Read from preferences just before each sync request. When the keys are absent the defaults
     * "" and 0 are sent as they are.
     */
    private String auth_token;
    private int sync_version;
    /**
     * Replaced with a new instance on every successful sync response and also handed to the
     * application singleton, so the singleton always holds the latest one.
     */
    private SyncData syncData;

    /**
     * The ordinals (QR = 0, Shake = 1) serve as request codes when the scanner and shake screens
     * are launched, and onActivityResult matches on them again. Reordering the constants changes
     * which branch a returning result takes.
     */
    private enum RequestCode {
        QR,
        Shake
    }

    /**
     * Passed to each SyncData. Any message it receives, whatever its what or payload, refreshes
     * the account panel and the notebook list. The no-argument Handler constructor binds it to the
     * looper of the thread that constructs the activity.
     */
    Handler mainHandler = new Handler() {
        /*
        update the user info like last synced time
         */
        public void handleMessage(Message msg) {
            // This call runs directly on the handler's thread. The list redraw goes through
            // runOnUiThread, which runs at once when that thread is already the UI thread.
            updateAccountInfoView();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (notebookListView != null) {
                        notebookListView.invalidateViews();
                    }
                }
            });
        }
    };

    private LayoutInflater inflater;

    /**
     * Holds the notebook page as its top view, bottomView as the panel beneath and alphaView as a
     * dimming layer. Its Opened/Closed state drives the back key, the menu key and the sidebar
     * button.
     */
    private SwipeViewContainer swipeViewContainer;
    private ListView notebookListView;

    private SendNoteBottomBar bottomBar;

    /**
     * Inflated panel that contains every account, sync, library and settings control looked up
     * below.
     */
    private View bottomView;
    private View alphaView;

    /**
     * Packs libraryType under a fixed bundle key for LibraryItemListActivity to read. For example,
     * the product button passes NoteData.TYPE_PRODUCT under that key.
     */
    private void showLibraryList(int libraryType) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.infothinker.LibraryList.LIBRARY_TYPE_BUNDLE_KEY",
                libraryType);
        Intent intent = new Intent(MainActivity.this,
                LibraryItemListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Wires every button in the side panel. It must run after bottomView is inflated, otherwise
     * the findViewById calls fail on a null view.
     */
    private void setupBottomViewButtonActions() {
        StateButton allNoteButton = (StateButton) bottomView
                .findViewById(R.id.main_page_bottom_view_all_notes_button_background);
        allNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the back logic. When the panel is open this closes it, and when it is
                // closed the default back behaviour leaves the activity.
                onBackPressed();
            }
        });
        StateButton bottomProductButton = (StateButton) bottomView
                .findViewById(R.id.main_page_bottom_view_product_button);
        bottomProductButton.setClickable(true);
        bottomProductButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("mira", "click product button");
                showLibraryList(NoteData.TYPE_PRODUCT);
            }
        });
        StateButton bottomContactButton = (StateButton) bottomView
                .findViewById(R.id.main_page_bottom_view_contact_button);
        bottomContactButton.setClickable(true);
        bottomContactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("mira", "click contact button");
                showLibraryList(NoteData.TYPE_CONTACT);
            }
        });
        StateButton bottomCompanyButton = (StateButton) bottomView
                .findViewById(R.id.main_page_bottom_view_company_button);
        bottomCompanyButton.setClickable(true);
        bottomCompanyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("mira", "click company button");
                showLibraryList(NoteData.TYPE_COMPANY);
            }
        });
        StateButton bottomSignInButton = (StateButton) bottomView
                .findViewById(R.id.main_page_bottom_view_signin_button);
        bottomSignInButton.setClickable(true);
        bottomSignInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("mira", "click signin button");
                showLibraryList(NoteData.TYPE_SIGNIN);
            }
        });
        StateButton syncButton = (StateButton) bottomView
                .findViewById(R.id.main_page_bottom_view_sync_button);
        syncButton.setClickable(true);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears only when both checks report no connection. Either one being
                // true lets the sync go ahead.
                if (!WeitianApp.getInstance().checkNetState() && !WeitianApp.getInstance().checkWifiState()) {
                    ShowToast.show(MainActivity.this, "no network connection");
                } else {
                    LoginUserData loginUserData = getCurrentLoginUser();
                    // Without a stored login user no request is sent. The user gets a prompt and
                    // is sent to the login screen instead.
                    if (loginUserData == null) {
                        ShowToast.show(MainActivity.this, R.string.please_log_in);
                        doLoginAction();
                    } else {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // A starting-sync notification is built on each press. Its content intent
                        // wraps an empty Intent, and FLAG_AUTO_CANCEL below makes a tap dismiss
                        // it.
                        Notification.Builder builder = new Notification.Builder(MainActivity.this).setSmallIcon(R.drawable.icon)
                                .setTicker(MainActivity.this.getResources().getString(R.string.starting_sync)).setWhen(System.currentTimeMillis());
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                MainActivity.this, 0, new Intent(), 0);
                        notification = builder.setContentTitle(MainActivity.this.getResources().getString(R.string.app_name))
                                .setContentText(MainActivity.this.getResources().getString(R.string.starting_sync)).setContentIntent(pendingIntent).build();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        // Any sync result notification is cleared before the starting-sync notice
                        // is posted under the syncing id.
                        notificationManager.cancel(SyncData.NOTIFICATION_SUCCESS_OR_FAILURE);
                        notificationManager.notify(SyncData.NOTIFICATION_SYNCING, notification);
                        sharedPreferences = getSharedPreferences("application_appstate", MODE_APPEND);
                        auth_token = sharedPreferences.getString("current_user_auth_token", "");
                        sync_version = sharedPreferences.getInt("sync_version", 0);
                        // On success a new SyncData is created around mainHandler, registered with
                        // the application and fed the server result. On failure only the error
                        // text is shown as a toast.
                        WeitianClient.getInstance().sync(auth_token, sync_version, new WeitianClient.ResultHandler() {
                            @Override
                            public void requestFinish(JSONObject result) {
                                syncData = new SyncData(MainActivity.this, mainHandler);
                                WeitianApp.getInstance().setSyncData(syncData);
                                syncData.updateClient(result);
                            }

                            @Override
                            public void requestFail(String error) {
                                ShowToast.show(MainActivity.this, error);
                            }
                        });
                    }
                }
            }
        });
        StateButton accountButton = (StateButton) bottomView
                .findViewById(R.id.main_page_bottom_view_account_info);
        accountButton.setClickable(true);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to the login screen. Logged-in users open MyInfoActivity
                // with the same slide-in animation that doLoginAction uses.
                LoginUserData loginUserData = getCurrentLoginUser();
                if (loginUserData == null) {
                    doLoginAction();
                } else {
                    Intent intent = new Intent(MainActivity.this, MyInfoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        StateButton settingButton = (StateButton) bottomView.findViewById(R.id.main_page_bottom_view_setting_button);
        // No setClickable call is needed here, because View.setOnClickListener already makes the
        // view clickable.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Both buttons require a non-empty auth token, which is taken from the application singleton
     * rather than from the shared preferences used by the sync button. If the layout has no bottom
     * bar, nothing is wired.
     */
    private void setupSendNoteBottomBarActions() {
        if (bottomBar != null) {
            bottomBar.setQrCodeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String authToken = WeitianApp.getInstance().getAuthToken();
                    if (authToken != null && authToken.length() > 0) {
                        // Passing the QR ordinal (0) makes the scanner's result land in the QR
                        // branch of onActivityResult.
                        bottomBar.showQRCodeScannerWithRequestCode(MainActivity.this, RequestCode.QR.ordinal());
                    } else {
                        ShowToast.show(MainActivity.this, getResources().getString(R.string.please_log_in));
                    }
                }
            });
            bottomBar.setShakeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String authToken = WeitianApp.getInstance().getAuthToken();
                    if (authToken != null && authToken.length() > 0) {
                        // Passing the Shake ordinal (1) routes the returned share key to the shake
                        // branch of onActivityResult.
                        bottomBar.showShakeActivityWithRequestCode(MainActivity.this, RequestCode.Shake.ordinal());
                    } else {
                        ShowToast.show(MainActivity.this, getResources().getString(R.string.please_log_in));
                    }
                }
            });
        }
    }

    private void doLoginAction() {
        Intent intent = new Intent(MainActivity.this, UserLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Returns the first row of the database login-user list only when preferences hold a non-zero
     * current_user_id. The stored id is not compared with that row. It returns null when the id is
     * 0 or the list is empty.
     */
    private LoginUserData getCurrentLoginUser() {
        LoginUserData loginUserData = null;
        sharedPreferences = getSharedPreferences("application_appstate", MODE_APPEND);
        int user_id = sharedPreferences.getInt("current_user_id", 0);
        if (user_id != 0) {
            List<LoginUserData> loginUserDataList = Database.getInstance().getLoginUserList();
            if (loginUserDataList.size() > 0) {
                loginUserData = loginUserDataList.get(0);
            }
        }
        return loginUserData;
    }

    /**
     * Rebuilds the panel's account block from preferences and the database. It uses a local
     * preferences object, so the field is left untouched.
     */
    private void updateAccountInfoView() {
        SharedPreferences sharedPreferences = getSharedPreferences("application_appstate", Activity.MODE_APPEND);
        int user_id = sharedPreferences.getInt("current_user_id", 0);
        int sync_version = sharedPreferences.getInt("sync_version", 0);
        int sync_result = sharedPreferences.getInt("sync_result", 0);
        long sync_time = sharedPreferences.getLong("sync_time", 0);
        List<LoginUserData> loginUserDataList = Database.getInstance().getLoginUserList();
        StateTextView accountNameTextView = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_account_info_name);
        StateTextView accountTelephoneTextView = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_account_last_time);
        StateTextView notLogin = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_not_login);
        StateTextView sync_title = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_account_sync_title);
        StateTextView sync_time_txt = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_account_sync_time);
        StateTextView start_sync_title = (StateTextView) bottomView.findViewById(R.id.main_page_bottom_view_not_sync_title);
        ImageView imageView = (ImageView) bottomView.findViewById(R.id.main_page_bottom_view_account_info_avatar);
        String accountName = "";
        String telephone = "";
        // Logged-out state, chosen when either the user list is empty or no user id is stored. It
        // hides the name and phone, shows the not-logged-in label and the start-sync title, and
        // resets the avatar.
        if (loginUserDataList.size() == 0 || user_id == 0) {
            accountNameTextView.setVisibility(View.INVISIBLE);
            accountTelephoneTextView.setVisibility(View.INVISIBLE);
            notLogin.setVisibility(View.VISIBLE);
            sync_time_txt.setVisibility(View.INVISIBLE);
            sync_title.setVisibility(View.INVISIBLE);
            start_sync_title.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(DefaultImages.getInstance()
                    .getDefaultContactImage());
        } else {
            LoginUserData loginUserData = loginUserDataList.get(0);
            ContactData contactData = loginUserData.getContact();
            // When the contact is null the avatar is not set here and keeps whatever it showed
            // before. A thumbnail is used only when the image has a non-empty local file name.
            if (contactData != null) {
                ImageData contactImage = contactData.getImage();
                if (contactImage != null
                        && contactImage.getLocalFileName() != null
                        && contactImage.getLocalFileName().length() > 0) {
                    imageView.setImageBitmap(contactImage.getThumbnail());
                } else {
                    imageView.setImageBitmap(DefaultImages.getInstance()
                            .getDefaultContactImage());
                }
            }

            // Name fallback: with no contact the stored login email is shown and the phone is left
            // blank. With a contact whose name is exactly "" its email is shown instead. A null
            // name is kept, because "".equals(null) is false.
            if (contactData == null) {
                accountName = sharedPreferences.getString("current_user_email", "");
                telephone = "";
            } else {
                accountName = contactData.getName();
                if ("".equals(accountName)) {
                    accountName = contactData.getEmail();
                }
                telephone = contactData.getTelephone();
            }
            accountNameTextView.setVisibility(View.VISIBLE);
            accountTelephoneTextView.setVisibility(View.VISIBLE);
            notLogin.setVisibility(View.INVISIBLE);
            accountNameTextView.setText(accountName);
            accountTelephoneTextView.setText(telephone);
            // A stored sync_version of 0 is treated as never synced, so the start-sync prompt is
            // shown. Otherwise the stored millisecond time is formatted in the device's default
            // time zone with the fixed pattern.
            if (sync_version == 0) {
                sync_time_txt.setVisibility(View.INVISIBLE);
                sync_title.setVisibility(View.INVISIBLE);
                start_sync_title.setVisibility(View.VISIBLE);
            } else {
                sync_time_txt.setVisibility(View.VISIBLE);
                sync_title.setVisibility(View.VISIBLE);
                start_sync_title.setVisibility(View.INVISIBLE);
                Date date_time = new Date(sync_time);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sync_time_txt.setText(dateFormat.format(date_time));
                sync_title.setText(R.string.last_synced_at);
            }
        }
    }

    /**
     * The first back press closes an open panel. Only when the panel is already closed does back
     * reach the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (swipeViewContainer.getSlideViewState() == SwipeViewContainer.SlideViewState.Opened) {
            swipeViewContainer
                    .setSlideViewState(SwipeViewContainer.SlideViewState.Closed);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The menu key opens the panel when it is closed and is reported as handled even when the
     * panel was already open. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                if (swipeViewContainer.getSlideViewState() == SwipeViewContainer.SlideViewState.Closed) {
                    swipeViewContainer
                            .setSlideViewState(SwipeViewContainer.SlideViewState.Opened);
                }
                handled = true;
                break;
            }
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * The order of steps matters: the swipe container is added over the layout at full size, then
     * the top, bottom and alpha views are set, then the buttons are wired. Only after that are the
     * account panel filled, the background downloads started, the incoming share links stored and
     * the pending notes requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        inflater = LayoutInflater.from(this);
        swipeViewContainer = new SwipeViewContainer(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addContentView(swipeViewContainer, layoutParams);
        View mainPageContentView = inflater.inflate(R.layout.notebook_main_page, null);
        StateButton mainPageSidebarButton = (StateButton)mainPageContentView.findViewById(R.id.main_page_sidebar_button);
        mainPageSidebarButton.setClickable(true);
        mainPageSidebarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swipeViewContainer.getSlideViewState() == SwipeViewContainer.SlideViewState.Closed) {
                    swipeViewContainer.setSlideViewState(SwipeViewContainer.SlideViewState.Opened);
                }
            }
        });
        swipeViewContainer.setTopView(mainPageContentView);
        // The top view stays 30 dp in from the edge, converted to pixels for this screen's
        // density.
        swipeViewContainer.setTopViewOffset((int) ViewUtils.convertDpToPixel(30, this));
        notebookListView = (ListView) mainPageContentView
                .findViewById(R.id.notebook_listview);
        notebookListView.setClickable(true);
        notebookListView.setOnItemClickListener(null);
        notebookListView.setAdapter(null);
        bottomBar = (SendNoteBottomBar) mainPageContentView
                .findViewById(R.id.main_page_bottom_bar);
        bottomView = inflater.inflate(R.layout.main_page_bottom_view, null);
        swipeViewContainer.setBottomView(bottomView);
        alphaView = new View(this);
        alphaView.setLayoutParams(layoutParams);
        alphaView.setBackgroundColor(getResources().getColor(R.color.black));
        swipeViewContainer.setAlphaView(alphaView);
        setupBottomViewButtonActions();
        setupSendNoteBottomBarActions();
        updateAccountInfoView();
        // start background download resources
        ResourceDownloadHelper.getInstance().downloadNotFinishLibraryImage();
        ResourceDownloadHelper.getInstance().downloadNotFinishResource();

        Bundle bundle = this.getIntent().getExtras();

        // Present only when the activity was started with extras, for example by a login screen
        // that passes share links under the key defined below.
        if (bundle != null) {
            String json_share_links = bundle.getString(
                    BUNDLE_KEY_LOGIN_SHARE_LINKS_JSON_ARRAY_STRING);
            if (json_share_links != null) {
                // The whole JSON array is parsed before the loop runs. A malformed string
                // therefore throws before any link is stored, the stack trace is printed and
                // onCreate carries on.
                try {
                    List<String> links = new Gson().fromJson(json_share_links,
                            List.class);
                    for (String link : links) {
                        // Each link is saved as a received share URL that will ask a yes/no
                        // question.
                        ReceivedShareUrlData data = new ReceivedShareUrlData(
                                link, ReceivedShareUrlData.PromptType.YES_NO_PROMPT);
                        Database.getInstance().addReceiveShareUrl(data);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        // Both callbacks post the redraw through runOnUiThread. The list is redrawn after each
        // finished note and once more when the whole queue is done.
        WeitianApp.getInstance().downloadNotReceivedNotes(this, new DownloadNoteQueue.DownloadNoteEventListener() {
            @Override
            public void finishWithShareUrlData(ReceivedShareUrlData shareUrlData) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notebookListView != null) {
                            notebookListView.invalidateViews();
                        }
                    }
                });
            }

            @Override
            public void allFinish() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notebookListView != null) {
                            notebookListView.invalidateViews();
                        }
                    }
                });
            }
        });
    }

    /**
     * Extras key that callers use to pass a JSON array string of share links into onCreate.
     */
    public static final String BUNDLE_KEY_LOGIN_SHARE_LINKS_JSON_ARRAY_STRING = "com.prilaro.MainActivity.BUNDLE_KEY_LOGIN_SHARE_LINKS_JSON_ARRAY_STRING";

    /**
     * The analytics agent's onPause is paired with its onResume call below.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs on every return to this screen, for example after the editor closes. It redraws the
     * list and asks the application to recheck which notes are still unsent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (notebookListView != null) {
            notebookListView.invalidateViews();
        }
        //goes here to check unsent notes
        WeitianApp.getInstance().updateNoteSentState();
    }

    /**
     * Product notes start at the camera screen with a skip button and this class named as the
     * origin. Sign-in notes open LocationActivity without the bundle, so the type is not passed.
     * All other types open the editor with the type in the bundle.
     */
    public void shouldCreateNoteWithNoteType(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.prilaro.note.IntentExtra.EditNoteType", type);
        if (type == NoteData.TYPE_PRODUCT) {
            Intent intent = new Intent(MainActivity.this,
                    PreCreateNoteCameraActivity.class);
            bundle.putBoolean(
                    "com.prilaro.note.IntentExtra.ShowSkipButton",
                    true);
            bundle.putSerializable("com.prilaro.note.IntentExtra.FromActivityClassName",
                    MainActivity.this.getClass());
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (type == NoteData.TYPE_SIGNIN) {
            Intent intent = new Intent(MainActivity.this, LocationActivity.class);
            startActivity(intent);
            Log.i("oskar", "show signin activity");
        } else {
            Intent intent = new Intent(MainActivity.this,
                    NoteEditorActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens the editor with TYPE_NONE, the type used for a note with no library item.
     */
    public void shouldCreateStandaloneNote() {
        final Bundle bundle = new Bundle();
        bundle.putInt("com.prilaro.note.IntentExtra.EditNoteType",
                NoteData.TYPE_NONE);
        Intent intent = new Intent(MainActivity.this,
                NoteEditorActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Maps a note type to a list filter for LibraryItemNotesListActivity, with TYPE_SIGNIN mapping
     * to Exhibition. Any other type starts nothing.
     */
    public void shouldShowNoteListWithNoteType(int type) {
        if (type == NoteData.TYPE_PRODUCT) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(
                    "com.infothinker.Weitian.bundle.LibraryItemNotesListActivity.NOTE_LIST_TYPE",
                    NoteListType.Product);
            Intent intent = new Intent(MainActivity.this,
                    LibraryItemNotesListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (type == NoteData.TYPE_COMPANY) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(
                    "com.infothinker.Weitian.bundle.LibraryItemNotesListActivity.NOTE_LIST_TYPE",
                    NoteListType.Company);
            Intent intent = new Intent(MainActivity.this,
                    LibraryItemNotesListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (type == NoteData.TYPE_CONTACT) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(
                    "com.infothinker.Weitian.bundle.LibraryItemNotesListActivity.NOTE_LIST_TYPE",
                    NoteListType.Contact);
            Intent intent = new Intent(MainActivity.this,
                    LibraryItemNotesListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (type == NoteData.TYPE_SIGNIN) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(
                    "com.infothinker.Weitian.bundle.LibraryItemNotesListActivity.NOTE_LIST_TYPE",
                    NoteListType.Exhibition);
            Intent intent = new Intent(MainActivity.this,
                    LibraryItemNotesListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens the same list activity filtered to received notes.
     */
    public void shouldShowReceiveNoteList() {
        Log.i("mira", "about to show received note");
        Bundle bundle = new Bundle();
        bundle.putSerializable(
                "com.infothinker.Weitian.bundle.LibraryItemNotesListActivity.NOTE_LIST_TYPE",
                NoteListType.Received);
        Intent intent = new Intent(MainActivity.this,
                LibraryItemNotesListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the list activity filtered to sent notes.
     */
    public void shouldShowSentNoteList() {
        Log.i("mira", "about to show sent note");
        Bundle bundle = new Bundle();
        bundle.putSerializable(
                "com.infothinker.Weitian.bundle.LibraryItemNotesListActivity.NOTE_LIST_TYPE",
                NoteListType.Sent);
        Intent intent = new Intent(MainActivity.this,
                LibraryItemNotesListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the list activity with no type filter, using NoteListType.All.
     */
    public void shouldShowAllNoteList() {
        Log.i("mira", "about to show all note");
        Bundle bundle = new Bundle();
        bundle.putSerializable(
                "com.infothinker.Weitian.bundle.LibraryItemNotesListActivity.NOTE_LIST_TYPE",
                NoteListType.All);
        Intent intent = new Intent(MainActivity.this,
                LibraryItemNotesListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A new listener is built on each call. When the bottom bar finishes handling a QR code, the
     * listener redraws the list on the UI thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SendNoteBottomBar.QRCodeHanlderEventListener qrCodeHandlerListener = new SendNoteBottomBar.QRCodeHanlderEventListener() {
            @Override
            public void handlerFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (notebookListView != null) {
                            notebookListView.invalidateViews();
                        }
                    }
                });
            }
        };

        // Only RESULT_OK results with one of the two request ordinals are handled. In both
        // branches the returned Intent and its extras are read without a null check.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.QR.ordinal()) {
            Bundle bundle = data.getExtras();
            // The scanner returns its decoded text under the "result" key, and the bottom bar
            // handles it as a QR code.
            String qrCodeResult = bundle.getString("result");
            bottomBar.handlerQRCodeResult(this, qrCodeResult, qrCodeHandlerListener);
        } else if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.Shake.ordinal()) {
            Bundle bundle = data.getExtras();
            String shareKey = bundle.getString("com.infothinker.ShakeActivity.RESULT_RECEIVE_SHARE_KEY_BUNDLE_KEY");
            Log.i("mira", "main activity get share key : " + shareKey);
            // A missing share key, even with RESULT_OK, opens nothing.
            if (shareKey != null) {
                bottomBar.showNoteReceiveActivityWithShareKey(this, shareKey);
            }
        }
    }
}
