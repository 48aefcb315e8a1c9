/*
 * Shows a splash image chosen by the device language, then after one second opens the note list
 * activity and finishes itself, so the splash is not left on the back stack. Analytics sessions
 * are reported in onResume and onPause. shouldShowGuide is a separate check-once flag backed by
 * its own preferences file.
 */
package com.prilaro.note;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;

import com.prilaro.note.LibraryItemNoteList.LibraryItemNotesListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

/**
 * 启动闪屏页
 */
public class SplashScreenActivity extends InstrumentedActivity{

    private ImageView imageView;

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

    //负责启动主 Activity
    private void loadMainActivity() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent openIntent = new Intent(SplashScreenActivity.this, LibraryItemNotesListActivity.class);
                SplashScreenActivity.this.startActivity(openIntent);
                // Fades the note list in while the splash holds, replacing the default transition;
                // this call takes effect when made right after startActivity.
                SplashScreenActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
                SplashScreenActivity.this.finish();
            }
        });
    }

    /**
     * Returns true only on the first call ever for this install. It stores the marker key at that
     * point, so later calls find it and return false.
     */
    public boolean shouldShowGuide() {
        SharedPreferences settings = getSharedPreferences("GuideVersionPrefsFile", 0);
        if (!settings.contains("GUIDE_VERSION_1")) {

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("GUIDE_VERSION_1", "");
            editor.commit();

            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash_screen);

        imageView = (ImageView) findViewById(R.id.imageview);

        // Any Chinese locale (language code zh, whatever the region) gets the Chinese image; every
        // other language gets the English one.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            imageView.setImageResource(R.drawable.splash_screen_cn);
        } else {
            imageView.setImageResource(R.drawable.splash_screen_en);
        }

        // The Handler is created in onCreate on the main thread, so loadMainActivity runs there
        // after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    public void run() {
                         loadMainActivity();
                    }
                },
                1000);
    }
}
