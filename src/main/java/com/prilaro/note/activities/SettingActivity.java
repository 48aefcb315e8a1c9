/*
 * Builds a settings screen whose rows each lead to another screen, a web page, an email composer
 * or the app store, with a login check before the actions that need a user. onCreate hides the
 * title bar, inflates the layout and calls initForm, which looks up every view. Ten rows go
 * through the shared onClick switch, while the back button, log-feedback button, logout, rating,
 * feedback and help rows get their own anonymous listeners. Login state comes from the
 * "application_appstate" preferences, where a current_user_id of 0 means nobody is logged in.
 * onResume and onPause pair the analytics session calls.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilaro.note.HTTP.Weitian.SyncData;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.prilaro.note.R;
import com.prilaro.note.Utilities.DiskLogger;
import com.prilaro.note.Utilities.SendEmailCommand;
import com.prilaro.note.Utilities.ShowToast;
import com.prilaro.note.WeitianApp;
import com.prilaro.note.browser.BrowserActivity;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LoginUserData;
import com.prilaro.note.guide.GuideActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends Activity implements View.OnClickListener {
    private Button btn_feedback;
    private ImageButton backBtn;
    /**
     * Reused by several handlers to build their navigation; it is overwritten on each click, so it
     * carries nothing from one click to the next.
     */
    private Intent intent;
    /**
     * Like intent, rebuilt by each handler that passes extras to the browser screen; only the most
     * recent bundle is kept.
     */
    private Bundle bundle;
    private TextView verson_name;
    private TableRow logout;
    private TableRow invitation_friend;
    private TableRow evaluate;
    private TableRow feedback;
    private TableRow help;
    private TableRow edit_user_info;
    private TableRow instruction;
    private TableRow intro;
    private TableRow documentation;
    private TableRow usage;
    private TableRow about;
    private TableRow experience;
    private TableRow other_use_app;
    private TableRow login;

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen as active to the analytics agent; the matching onPause call closes
        // the session, so the two must stay paired.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws
        // AndroidRuntimeException once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        // initForm must come after setContentView, since findViewById returns null until the
        // layout is inflated.
        initForm();
    }

    /**
     * Looks up every view from the inflated layout and wires each clickable one to either the
     * shared switch or its own listener.
     */
    protected void initForm() {

        backBtn = (ImageButton) findViewById(R.id.back);
        btn_feedback = (Button) findViewById(R.id.btn_feedback);
        logout = (TableRow) findViewById(R.id.logout);
        evaluate = (TableRow) findViewById(R.id.evaluate);
        feedback = (TableRow) findViewById(R.id.feedback);
        verson_name = (TextView) findViewById(R.id.verson_name);
        help = (TableRow) findViewById(R.id.help);
        edit_user_info = (TableRow) findViewById(R.id.edit_user_info);
        invitation_friend = (TableRow) findViewById(R.id.invitation_friend);
        instruction = (TableRow) findViewById(R.id.instruction);
        intro = (TableRow) findViewById(R.id.intro);
        documentation = (TableRow) findViewById(R.id.documentation);
        usage = (TableRow) findViewById(R.id.usage);
        about = (TableRow) findViewById(R.id.about);
        experience = (TableRow) findViewById(R.id.experience);
        other_use_app = (TableRow) findViewById(R.id.other_use_app);
        login = (TableRow) findViewById(R.id.login);

        // These ten rows share the activity's own onClick, which tells them apart by view id.
        edit_user_info.setOnClickListener(this);
        invitation_friend.setOnClickListener(this);
        instruction.setOnClickListener(this);
        intro.setOnClickListener(this);
        documentation.setOnClickListener(this);
        usage.setOnClickListener(this);
        about.setOnClickListener(this);
        experience.setOnClickListener(this);
        other_use_app.setOnClickListener(this);
        login.setOnClickListener(this);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
                // Called right after finish so that closing this screen uses the slide-right
                // animation instead of the default one.
                SettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            }
        });

        btn_feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Attaches the current disk log file, as an attachment path, to an email addressed
                // to the feedback inbox.
                String path = DiskLogger.getInstance().getLogFilePath();
                SendEmailCommand sendEmailCommand = new SendEmailCommand(SettingActivity.this, "shake log from Android", "shake log from Android", new String[] { "feedback@appvendor.example" }, new String[] { path });
                sendEmailCommand.execute();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncData syncData = WeitianApp.getInstance().getSyncData();
                // Logout is refused while a sync is running; a null SyncData is treated the same
                // as not syncing.
                if (syncData != null && syncData.isSyncing()) {
                    ShowToast.show(SettingActivity.this, getString(R.string.syncing_please_wait));
                    return;
                }

                final SharedPreferences sharedPreferences = SettingActivity.this.getSharedPreferences("application_appstate", Context.MODE_APPEND);
                // 0 is the default returned when no user id is stored, so it stands for "not
                // logged in" throughout this class.
                int user_id = sharedPreferences.getInt("current_user_id", 0);
                if(user_id == 0) {
                    ShowToast.show(SettingActivity.this, getResources().getString(R.string.please_log_in));
                    return;
                } else {
                    // confirm before logging out
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SettingActivity.this);
                    dialog.setTitle(R.string.logout).setMessage(R.string.logout).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The dialog is dismissed before the activity starts navigating away
                            // from this screen.
                            dialogInterface.dismiss();                            
                            
                            // Clears the login data through the same preferences object that was
                            // read above.
                            WeitianApp.getInstance().appState.clearLoginData(sharedPreferences);
                            intent = new Intent(SettingActivity.this, LibraryItemNotesListActivity.class);
                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing list activity in the task
                            // is brought forward and every activity above it, this one included,
                            // is removed.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            // finish also closes this screen when the list activity was not
                            // already in the task.
                            finish();
                        }
                    }).create().show();
                }
            }
        });

        evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.prilaro.note");
                // ACTION_VIEW with the store URI lets the system choose the app that opens the
                // listing.
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The log text is read here and placed in the message body.
                String logContent = DiskLogger.getInstance().getLogContent();
                File log_file = new File(DiskLogger.getInstance().getLogFilePath());
                    String myToEmailAddress = Uri.encode("feedback@appvendor.example");
                    String myEmailSubject = Uri.encode("shake log from Android");
                    // Each mailto part is passed through Uri.encode so that spaces, '&' or '?'
                    // inside the log cannot break the query string.
                    String myEmailBody = Uri.encode(logContent);
                    // ACTION_SENDTO with a mailto URI narrows the handlers to email apps.
                    Intent send = new Intent(Intent.ACTION_SENDTO);
                    String uriText = "mailto:" + myToEmailAddress + "?subject=" + myEmailSubject + "&body=" + myEmailBody;
                    Uri uri = Uri.parse(uriText);
                    send.setData(uri);
                    // createChooser asks the user which mail app to use each time.
                    startActivity(Intent.createChooser(send, "Send mail..."));
            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the guide screen from settings.
                intent = new Intent(SettingActivity.this, GuideActivity.class);
                SettingActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each case starts one destination; cases that start a new screen end with the slide-left
        // animation.
        switch (v.getId()) {
        // 编辑个人资料
        case R.id.edit_user_info:
            SharedPreferences sharedPreferences = SettingActivity.this.getSharedPreferences("application_appstate", Context.MODE_APPEND);
            // A uid of 0 sends the user to log in first; any other value opens the profile editor.
            int uid = sharedPreferences.getInt("current_user_id", 0);
            if (uid == 0) {
                doLoginAction();
            } else {
                Intent intent = new Intent(this, MyInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            break;
        // 邀请朋友
        case R.id.invitation_friend:
            // The empty recipient array leaves the To field blank, so the user picks whom to
            // invite.
            String[] reciver = {};
            String mybody = getResources().getString(R.string.invitation_content);
            SendEmailCommand sendEmailCommand = new SendEmailCommand(this, getResources().getString(R.string.invitation_title), mybody, reciver);
            sendEmailCommand.execute();
            break;
        // 使用说明
        case R.id.instruction:
            intent = new Intent(this, BrowserActivity.class);
            bundle = new Bundle();
            // The page address is passed under the key BrowserActivity.BUNDLE_KEY_URL.
            bundle.putString(BrowserActivity.BUNDLE_KEY_URL, "http://m.help.appvendor.example/help/how-to-use.html");
            bundle.putBoolean("hideTopBarTitle", false);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        // 看笔记功能介绍
        case R.id.intro:
            // Sets the four first-run flags on the application singleton back to true, then closes
            // settings and returns to the previous screen.
            WeitianApp.getInstance().setFirstNoteDetail(true);
            WeitianApp.getInstance().setFirstNoteList(true);
            WeitianApp.getInstance().setFirstSlideMenu(true);
            WeitianApp.getInstance().setFirstVoice(true);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        // 用户手册
        case R.id.documentation:
            intent = new Intent(this, BrowserActivity.class);
            bundle = new Bundle();
            // The lan query value comes from getLanguageCode; for example, a zh-CN device yields
            // lan=1.
            bundle.putString(BrowserActivity.BUNDLE_KEY_URL, String.format("http://m.help.appvendor.example/?lan=%s", getLanguageCode()));
            bundle.putBoolean("hideTopBar", false);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        // 使用条款
        case R.id.usage:
            intent = new Intent(this, BrowserActivity.class);
            bundle = new Bundle();
            // Loads the terms page bundled in the app's assets instead of from the network.
            bundle.putString(BrowserActivity.BUNDLE_KEY_URL, "file:///android_asset/tiaokuan.htm");
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        // 关于
        case R.id.about:
            intent = new Intent(this, AboutWeiTianNoteAcitvity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.experience:
            // getCurrentLoginUser returns null when no user id is stored or when the login table
            // is empty, and either case leads to the login screen.
            LoginUserData user = getCurrentLoginUser();
            if (user == null) {
                doLoginAction();
            } else {
                SharedPreferences preferences = getSharedPreferences("application_appstate", Context.MODE_APPEND);
                // The auth token defaults to an empty string; it is placed in the query together
                // with the language code.
                String auth_token = preferences.getString("current_user_auth_token", "");
                intent = new Intent(this, BrowserActivity.class);
                bundle = new Bundle();
                bundle.putString(BrowserActivity.BUNDLE_KEY_URL, String.format("https://m.help.appvendor.example/case/good-deal.html?token=%s&lan=%s", auth_token, getLanguageCode()));
                bundle.putBoolean("hideTopBar", false);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            break;
        // 得体使用案例
        case R.id.other_use_app:
            intent = new Intent(this, BrowserActivity.class);
            bundle = new Bundle();
            bundle.putString(BrowserActivity.BUNDLE_KEY_URL, "http://m.help.appvendor.example/case/how-to-use.html");
            bundle.putBoolean("hideTopBarTitle", false);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        // 企业帐号登录
        case R.id.login:
            intent = new Intent(this, BrowserActivity.class);
            bundle = new Bundle();
            bundle.putString(BrowserActivity.BUNDLE_KEY_URL, "http://c2.appvendor.example/index.php/wap_manage/company/login");
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;

        }
    }

    /**
     * Maps the device locale to a numeric string. For example, language "zh" with country "TW"
     * forms "zh-TW" and gives "2", and "fr" gives "5". A zh locale with any other country, such as
     * zh-HK, keeps the default "3".
     */
    protected static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();

        String lan = "3";
        if (language.equals("zh")) {
            // Only Chinese needs the country, because zh-CN and zh-TW map to different codes.
            String lan_code = String.format("%s-%s", language, Locale.getDefault().getCountry());
            if (lan_code.equals("zh-CN")) {
                lan = "1";
            } else if (lan_code.equals("zh-TW")) {
                lan = "2";
            }
        } else if (language.equals("ja")) {
            lan = "4";
        } else if (language.equals("ja")) {
            lan = "4";
        } else if (language.equals("fr")) {
            lan = "5";
        }
        return lan;
    }

    /**
     * Returns the first entry of the database's login user list, but only when a nonzero
     * current_user_id is stored; otherwise it returns null.
     */
    private LoginUserData getCurrentLoginUser() {
        LoginUserData user = null;
        SharedPreferences sharedPreferences = SettingActivity.this.getSharedPreferences("application_appstate", Context.MODE_APPEND);
        int user_id = sharedPreferences.getInt("current_user_id", 0);
        if (user_id != 0) {
            List<LoginUserData> loginUsers = Database.getInstance().getLoginUserList();
            // Guards get(0) so that an empty list yields null instead of an
            // IndexOutOfBoundsException.
            if (loginUsers.size() > 0) {
                user = loginUsers.get(0);
            }
        }
        return user;
    }

    /**
     * Opens the login screen without finishing settings, so going back from login returns here.
     */
    private void doLoginAction() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
