/*
 * An Application singleton that wires up shared services at process start and holds state used
 * across screens. onCreate sets up push messaging, directories, the database and helper
 * singletons, publishes the instance, loads AppState from the "application_appstate" preferences,
 * then starts the image loader, the upload queue, location lookups and a location client. Login
 * information comes from two preference files: the AppState file holds the current user and token,
 * and a separate last-login file holds the last email and the one-time guide flags. Image
 * downloads are de-duplicated through an in-memory list keyed by local file name. Other code
 * reaches all of this through getInstance(), which is null until onCreate sets it.
 */
package com.prilaro.note;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prilaro.note.HTTP.Weitian.SyncData;
import com.prilaro.note.HTTP.Weitian.WeitianClient;
import com.prilaro.note.HTTP.base.HttpAsyncDownloadFileOperation;
import com.prilaro.note.ImageProcess.DefaultImages;
import com.prilaro.note.ImageProcess.ResourceUtils;
import com.prilaro.note.ShareNotes.DownloadNoteQueue;
import com.prilaro.note.ShareNotes.UploadNoteQueue;
import com.prilaro.note.Utilities.AppSettings;
import com.prilaro.note.Utilities.CXLocation;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.ImageData;
import com.prilaro.note.db.LoginUserData;
import com.prilaro.note.db.ReceivedShareUrlData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeitianApp extends Application {
    //持有自身实例
    private static WeitianApp instance;
    /**
     * Key in the last-login preferences file. That file is separate from AppState's file, so
     * clearing AppState's login keys leaves the last email in place.
     */
    private static final String LAST_LOGIN_USER_EMAIL_KEY = "LAST_LOGIN_USER_EMAIL";

    public String resourcePath;//附件资源路径
    public String thumbnailPath;
    public String logPath;// 日志文件路径
    public String cachePath;
    public Drawable backgroundImage;
    public String sdcardPath;// sdcard卡路径
    public String tempDirectory;
    public AppState appState;
    /**
     * Set and read only through setSyncData and getSyncData; it is null until a caller sets it.
     */
    private SyncData syncData = null;

    private String currentDirectory;
    public boolean isLocation = false;
    private String internalStoragePath;

    /**
     * Throttle state read by showToast. Because the time starts at 0, the first toast always
     * passes the time test.
     */
    private long lastShowToastTime;
    private String lastShowToastText = "";

    private UploadNoteQueue noteUploadQueue;
    private CXLocation cxLocation;
    /**
     * Latest network-type fix stored by the location listener; it stays null until one arrives.
     */
    public BDLocation bDLocation = null;
    public LocationClient mLocationClient = null;
    /**
     * Created when the field initialises and registered with the location client in onCreate.
     */
    public MyLocationListenner myListener = new MyLocationListenner();


    /**
     * Builds a fresh queue from every received share URL stored in the database and starts it. The
     * listener is attached before begin() so it is in place when the queue starts reporting.
     */
    public void downloadNotReceivedNotes(Activity activity, DownloadNoteQueue.DownloadNoteEventListener downloadEventListener) {

        List<ReceivedShareUrlData> shareUrlList = Database.getInstance().getAllReceiveShareUrl();

        DownloadNoteQueue downloadNoteQueue = new DownloadNoteQueue(this, activity, shareUrlList);

        downloadNoteQueue.setDownloadEventListener(downloadEventListener);

        downloadNoteQueue.begin();

    }

    /**
     * Callbacks for downloadImageData; both are delivered on the main thread.
     */
    public interface GlobalImageDownloadFinishListener {
        void imageDownloadFinish(ImageData imageData);

        void imageDownloadFail();
    }

    /**
     * Images with a download started, matched by local file name rather than by object. An entry
     * stays until removeImageFromDownloadList is called for it, because the download callbacks
     * here do not remove it; until then, downloadImageData skips any request for that file.
     */
    private List<ImageData> imageDataDownloadList = new ArrayList<ImageData>();

    /**
     * Linear scan that compares local file names. Two ImageData objects with the same local file
     * name count as one download even when their URLs differ.
     */
    public boolean checkImageIsDownloading(ImageData imageToDownload) {

        boolean isDownloading = false;

        for (ImageData image : imageDataDownloadList) {
            if (image.getLocalFileName().equals(imageToDownload.getLocalFileName())) {
                isDownloading = true;
                break;
            }
        }

        return isDownloading;
    }

    /**
     * Finds the stored entry by local file name and removes that exact object, since the argument
     * may be a different instance with the same name. Does nothing when no entry matches.
     */
    public void removeImageFromDownloadList(ImageData imageToRemove) {
        ImageData imageInDownloadList = null;

        for (ImageData image : imageDataDownloadList) {
            if (image.getLocalFileName().equals(imageToRemove.getLocalFileName())) {
                imageInDownloadList = image;
                break;
            }
        }

        if (imageInDownloadList != null) {
            imageDataDownloadList.remove(imageInDownloadList);
        }
    }

    /**
     * 全局的图片下载都用这个方法
     */
    public void downloadImageData(final ImageData image, final GlobalImageDownloadFinishListener imageDownloadEventListener) {

        // A null image, a null URL or an empty URL returns silently without calling the listener.
        if (image == null
                || image.getRemoteURL() == null
                || image.getRemoteURL().length() <= 0) {
            return;
        }

        // A second request for a file already in the list is dropped and its listener is never
        // called; only the first caller hears the result.
        if (checkImageIsDownloading(image)) {
            return;
        }

        // The image is marked before the request starts, so a repeat call made while the download
        // runs sees it.
        imageDataDownloadList.add(image);

        Log.i("jie", "download image begin : " + image.getRemoteURL());

        // Saves to image.getLocalPath(). Each result is posted to the main looper, so listeners
        // run on the UI thread whichever thread reports the result.
        WeitianClient.getInstance().downloadFile(image.getRemoteURL(), image.getLocalPath(), new HttpAsyncDownloadFileOperation.DownloadEventListener() {
            @Override
            public void downloadFinish() {
                Log.i("jie", "download image finish : " + image.getRemoteURL());

                if (imageDownloadEventListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageDownloadEventListener.imageDownloadFinish(image);
                        }
                    });
                }
            }

            @Override
            public void downloadFail() {
                Log.i("jie", "download image fail : " + image.getRemoteURL());
                if (imageDownloadEventListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageDownloadEventListener.imageDownloadFail();
                        }
                    });

                }
            }
        });
    }

    /**
     * 查看是否是最后登陆用户
     */
    public boolean isLastLoginUserEmail(String email) {

        // A missing key reads as an empty string, and String.equals returns false for a null
        // argument.
        SharedPreferences lastLoginUserPrefs = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        String lastLoginUserEmail = lastLoginUserPrefs.getString(LAST_LOGIN_USER_EMAIL_KEY, "");

        return lastLoginUserEmail.equals(email);
    }

    /**
     * 获取最后登陆用户
     */
    public String getLastLoginUserEmail() {
        SharedPreferences lastLoginUserPrefs = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        String lastLoginUserEmail = lastLoginUserPrefs.getString(LAST_LOGIN_USER_EMAIL_KEY, "");

        // An empty stored value is turned into null, so callers test for absence with a null
        // check.
        if (lastLoginUserEmail.length() == 0) {
            lastLoginUserEmail = null;
        }

        return lastLoginUserEmail;
    }

    public boolean hasLastLoginUser() {
        SharedPreferences lastLoginUserPrefs = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        String lastLoginUserEmail = lastLoginUserPrefs.getString(LAST_LOGIN_USER_EMAIL_KEY, "");

        return (lastLoginUserEmail.length() != 0);
    }

    /**
     * 保存最后登录用户
     */
    public void saveLoginUserEmail(String email) {
        // commit() blocks until the new email is written.
        SharedPreferences lastLoginUserSharedPreferences = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);

        SharedPreferences.Editor lastLoginUserSharedPreferencesEditor = lastLoginUserSharedPreferences.edit();

        lastLoginUserSharedPreferencesEditor.putString(LAST_LOGIN_USER_EMAIL_KEY, email);

        lastLoginUserSharedPreferencesEditor.commit();
    }

    /**
     * Copies the current user's email from the AppState file into the last-login file only when no
     * last-login email exists and a current one does; an existing last-login email is never
     * overwritten here. It reads the key name through getInstance().appState, so it must run after
     * initialize(), as onCreate does.
     */
    public void initLastLoginUserEmail() {

        SharedPreferences currentLoginUserSharedPreferences = getSharedPreferences("application_appstate", Context.MODE_APPEND);

        String currentLoginUserEmail = currentLoginUserSharedPreferences.getString(getInstance().appState.CURRENT_USER_EMAIL, "");

        SharedPreferences lastLoginUserSharedPreferences = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_APPEND);

        String lastLoginUserEmail = lastLoginUserSharedPreferences.getString(LAST_LOGIN_USER_EMAIL_KEY, "");

        if (lastLoginUserEmail.length() == 0 && currentLoginUserEmail.length() > 0) {

            SharedPreferences.Editor lastLoginUserSharedPreferencesEditor = lastLoginUserSharedPreferences.edit();

            lastLoginUserSharedPreferencesEditor.putString(LAST_LOGIN_USER_EMAIL_KEY, currentLoginUserEmail);

            lastLoginUserSharedPreferencesEditor.commit();
        }
    }

    //判断是否显示首页引导
    public boolean isFirstNoteList() {
        // The guide flags share the last-login file and default to true until the matching setter
        // stores false.
        SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFirstNoteList", true);
    }

    public void setFirstNoteList(boolean firstNoteList) {
        SharedPreferences lastLoginUserSharedPreferences = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor lastLoginUserSharedPreferencesEditor = lastLoginUserSharedPreferences.edit();
        lastLoginUserSharedPreferencesEditor.putBoolean("isFirstNoteList", firstNoteList);
        lastLoginUserSharedPreferencesEditor.commit();
    }

    //判断是否显示带笔记引导
    public boolean isFirstNoteDetail() {
        SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFirstNoteDetail", true);
    }

    public void setFirstNoteDetail(boolean firstNoteDetail) {
        SharedPreferences lastLoginUserSharedPreferences = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor lastLoginUserSharedPreferencesEditor = lastLoginUserSharedPreferences.edit();
        lastLoginUserSharedPreferencesEditor.putBoolean("isFirstNoteDetail", firstNoteDetail);
        lastLoginUserSharedPreferencesEditor.commit();
    }

    //判断是否显示侧滑引导
    public boolean isFirstSlideMenu() {
        SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFirstSlideMenu", true);
    }

    public void setFirstSlideMenu(boolean firstSlideMenu) {
        SharedPreferences lastLoginUserSharedPreferences = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor lastLoginUserSharedPreferencesEditor = lastLoginUserSharedPreferences.edit();
        lastLoginUserSharedPreferencesEditor.putBoolean("isFirstSlideMenu", firstSlideMenu);
        lastLoginUserSharedPreferencesEditor.commit();
    }

    //判断是否显示语音录入引导
    public boolean isFirstVoice() {
        SharedPreferences prefs = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        return prefs.getBoolean("isFirstVoice", true);
    }

    public void setFirstVoice(boolean firstVoice) {
        SharedPreferences lastLoginUserSharedPreferences = getSharedPreferences("SHARED_PREFERENCES_NAME_LAST_LOGIN_USER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor lastLoginUserSharedPreferencesEditor = lastLoginUserSharedPreferences.edit();
        lastLoginUserSharedPreferencesEditor.putBoolean("isFirstVoice", firstVoice);
        lastLoginUserSharedPreferencesEditor.commit();
    }

    //返回实例
    public static WeitianApp getInstance() {
        // Null until onCreate assigns it. That assignment happens after the database, resource,
        // image and client singletons have been handed this instance.
        return instance;
    }

    /**
     * Returns the first row of the database's login user list, but only when the AppState file
     * holds a non-zero user id. An id of 0 (the default when missing) or an empty list yields
     * null, and the stored id is not compared with the row.
     */
    public LoginUserData getCurrentLoginUser() {

        SharedPreferences currentLoginUserSharedPreferences = getSharedPreferences("application_appstate", Context.MODE_APPEND);

        int user_id = currentLoginUserSharedPreferences.getInt(getInstance().appState.CURRENT_USER_ID, 0);

        if (user_id != 0) {

            List<LoginUserData> loginUserList = Database.getInstance().getLoginUserList();

            if (loginUserList.size() > 0) {
                return loginUserList.get(0);
            }
        }

        return null;
    }

    //获取当前登录用户的令牌
    public String getAuthToken() {
        // Reads the token from the preferences file rather than from appState's field, so a value
        // saved after startup is seen. Returns an empty string when the key is absent.
        SharedPreferences currentLoginUserSharedPreferences = getSharedPreferences("application_appstate", Context.MODE_APPEND);

        String authToken = currentLoginUserSharedPreferences.getString(WeitianApp.getInstance().appState.CURRENT_USER_AUTH_TOKEN, "");
        return authToken;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //jpush debug
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        //创建文件夹
        AppSettings.getInstance().prepareDirs();
        // The database and the helper singletons receive this Application directly, before
        // instance is published.
        Database db = Database.getInstance();
        db.setApplication(this);
        ResourceUtils.getInstance().setApplication(this);
        DefaultImages.getInstance().initialize(this);
        WeitianClient.getInstance().setContext(this);
        //应用实例
        instance = this;
        // Must come after instance is set and before initLastLoginUserEmail, getCurrentLoginUser
        // and getAuthToken, which read key names through getInstance().appState.
        initialize();


        Log.i("jie", "WeitianApp onCreate");

        initImageLoader(getApplicationContext());

        // The single upload queue, created here and shared through getNoteUploadQueue.
        noteUploadQueue = new UploadNoteQueue(this);
        noteUploadQueue.loadSendFailToQueue();

        cxLocation = new CXLocation(this);
        cxLocation.updateLocation(null);

        initLastLoginUserEmail();

        // The push alias is set only when a login user exists and the stored token is non-empty;
        // the token itself is used as the alias.
        LoginUserData loginUser = getCurrentLoginUser();
        if (loginUser != null) {
            String alias = getAuthToken();
            if (alias != null && !alias.equals("")) {
                JPushInterface.setAliasAndTags(this, alias, null);
            }
        }

        mLocationClient = new LocationClient(this);     //声明LocationClient类
        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        // Options are applied before start() so the client runs with them from its first request.
        setLocationOption();
        mLocationClient.start();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Stops location updates, then terminate() saves AppState to preferences.
        mLocationClient.stop();
        terminate();
    }

    /**
     * Creates appState once under the AppState class lock, then reloads it from preferences on
     * every call, so a later call overwrites any unsaved field changes with the stored values.
     */
    private void initialize() {
        //加载持久化数据
        if (appState == null) {
            synchronized (AppState.class) {
                if (appState == null) {
                    appState = new AppState();
                }
            }
        }
        persistLoad();
    }

    /**
     * Returns the value loaded at startup (true when nothing was stored), unless code has since
     * changed appState.firstRun.
     */
    public boolean IsFirstRun() {
        return appState.firstRun;
    }

    /**
     * Copies an asset to toFileName in 1 KB chunks, deleting any existing file first, and returns
     * the target path. If opening the asset throws, file is still null and the result is an empty
     * string; a failure after the File is created still returns its path.
     */
    public String getFileFromAssetsFile(String fileName, String toFileName) {
        File file = null;
        AssetManager am = WeitianApp.getInstance().getResources().getAssets();
        try {
            InputStream in = am.open(fileName);
            byte[] buffer = new byte[1024];
            int count = -1;

            file = new File(toFileName);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);

            while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, count);
            }

            in.close();
            out.close();
        } catch (IOException e) {
        }
        return file == null ? "" : file.getPath();
    }

    //持久化加载
    public void persistLoad() {
        // All AppState loading, saving and clearing goes through this one file name;
        // getCurrentLoginUser, getAuthToken and initLastLoginUserEmail read the same file by name.
        SharedPreferences prefer = getSharedPreferences("application_appstate", Context.MODE_PRIVATE);
        appState.persistLoad(prefer);
    }

    //持久化保存
    public void persistSave() {
        SharedPreferences prefer = getSharedPreferences("application_appstate", Context.MODE_PRIVATE);
        appState.persistSave(prefer);
    }

    public void persistClear() {
        SharedPreferences prefer = getSharedPreferences("application_appstate", Context.MODE_PRIVATE);
        // Only the stored keys are removed; appState's fields keep their values until persistLoad
        // runs.
        appState.clear(prefer);
    }

    /**
     * 终止应用,做一些持久化
     */
    private void terminate() {
        persistSave();
        super.onTerminate();
    }

    /**
     * Static, so it can be called before the application instance exists.
     */
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean checkNetState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the result is null, which is treated as disconnected; a network
        // that is still connecting counts as connected.
        boolean isConnected = netInfo != null && netInfo.isConnectedOrConnecting();
        return isConnected;
    }

    public boolean checkWifiState() {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo gives null when the device has no Wi-Fi type, which is treated as not on
        // Wi-Fi.
        boolean isWifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        return isWifi;
    }

    public void showToast(String text) {

        // A toast shows only when more than 2000 ms have passed since the last shown toast and the
        // text differs from lastShowToastText. Example: after a toast at time T, a call at T+1500
        // is dropped and a call at T+2500 shows; a call at exactly T+2000 is also dropped.
        if ((System.currentTimeMillis() - lastShowToastTime) > 2 * 1000 && !lastShowToastText.equals(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            lastShowToastTime = System.currentTimeMillis();
        }
    }

    public UploadNoteQueue getNoteUploadQueue() {
        return noteUploadQueue;
    }

    public CXLocation getCxLocation() {
        return cxLocation;
    }

    /**
     * For each share key that the database lists as not yet received, asks the server whether it
     * was received. Keys are skipped when no token is stored, and a failed request is only logged,
     * so the key stays pending for the next call.
     */
    public void updateNoteSentState() {
        List<String> notReceiveNoteShareKeyList = Database.getInstance().getNotReceiveShareKeyList();

        Log.i("jie", "not receive key size : " + notReceiveNoteShareKeyList.size());

        for (final String shareKey : notReceiveNoteShareKeyList) {

            Log.i("jie", "not receive share key : " + shareKey);

            String authToken = WeitianApp.getInstance().getAuthToken();
            if (authToken.length() > 0) {

                WeitianClient.getInstance().checkNoteReceived(authToken, shareKey, new WeitianClient.ResultHandler() {
                    @Override
                    public void requestFinish(JSONObject json) {

                        // A missing field reads as -1, so only an explicit 1 marks the note. The
                        // receiver name falls back to a fixed label when the reply has no name.
                        int isReceived = json.optInt("is_received", -1);

                        String receiverName = json.optString("name", "未命名联系人");

                        if(isReceived == 1) {
                            Database.getInstance().markNoteIsReceiveWithShareKeyAndName(shareKey, receiverName);
                        }
                    }

                    @Override
                    public void requestFail(String errMsg) {
                        Log.i("jie", "check note receive fail");
                    }
                });
            }
        }
    }

    public SyncData getSyncData() {
        return syncData;
    }

    public void setSyncData(SyncData syncData) {
        this.syncData = syncData;
    }

    /**
     * Must run before any ImageLoader display call; onCreate calls it once at startup. The
     * last-in, first-out order loads the newest requests first, with 5 worker threads and a 10 *
     * 1024 * 1024 = 10485760 byte memory cache.
     */
    public static void initImageLoader(Context context) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showStubImage(R.drawable.ic_loading)
                .build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .threadPoolSize(5)
                .memoryCacheSize(10 * 1024 * 1024);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
        Log.i("initImageLoader", "初始化uil");
    }

    public boolean isLocaleCN() {
        // Reads the current resource configuration each time, so it follows a locale change made
        // while the app runs.
        return "zh".equals(getResources().getConfiguration().locale.getLanguage());
    }

    public void setBDLocation(BDLocation location) {
        this.bDLocation = location;
    }

    public BDLocation getBDLocation() {
        return bDLocation;
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // With GPS off, fixes come from the network, which matches the listener storing only
        // network-type results.
        option.setOpenGps(false); //不使用GPS
        option.setCoorType("bd09");
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setAddrType("all");
        option.setScanSpan(300);

        option.setPriority(2);//网络定位优先
        option.disableCache(true);//设置不使用缓存
        mLocationClient.setLocOption(option);
    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null) {
                int errCode = location.getLocType();
                // Only results of network-location type are stored; any other type leaves
                // bDLocation as it was.
                if(errCode != BDLocation.TypeGpsLocation) {
                    if (errCode == BDLocation.TypeNetWorkLocation) {
                        setBDLocation(location);
                    }
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            //Receive Async PoI
        }
    }
}
