/*
 * Shows one web page inside the app, taken from the "url" intent extra, in a full-screen WebView
 * with its own title bar and back button. onCreate reads the URL before initialize() wires the
 * views, configures the WebView and loads the page. The on-screen back button and the hardware
 * back key both step back through the WebView's history first. They leave the page only when no
 * history is left: the button by finishing the activity, the key by falling through to the default
 * handling.
 */
package com.prilaro.note.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.prilaro.note.R;

public class WebViewActivity extends Activity {
    private TextView tv_title;
    private Button btn_back;
    private String URL;
    private String title;
    private WebView wv_browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        // initialize() loads URL, so it has to be read first
        URL = getIntent().getStringExtra("url");
        initialize();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 初始化
     */
    private void initialize() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (wv_browser.canGoBack()) {
                    wv_browser.goBack();
                } else {
                    finish();
                }
            }
        });

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);

        wv_browser = (WebView) findViewById(R.id.wv_web);
        WebSettings set = wv_browser.getSettings();
        set.setSupportZoom(true);// 允许缩放
        set.setJavaScriptEnabled(true);
        set.setCacheMode(WebSettings.LOAD_DEFAULT);

        wv_browser.getSettings().setBuiltInZoomControls(true);
        wv_browser.getSettings().setSupportZoom(true);
        wv_browser.getSettings().setJavaScriptEnabled(true);

        wv_browser.setDrawingCacheEnabled(false);
        // Wider screens start more zoomed in. A 720 px wide display gives 0.5, so setInitialScale
        // gets 50 percent; a 480 px display gives 0.3, or 30 percent.
        float scale = (float) (getResources().getDisplayMetrics().widthPixels > 480 ? 0.5 : 0.3);
        wv_browser.setInitialScale((int) (scale * 100));
        wv_browser.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false means the listener does not consume the touch, so the WebView
                // still scrolls, zooms and follows clicks as usual after taking focus.
                wv_browser.requestFocus();
                return false;
            }
        });
        wv_browser.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

        });

        wv_browser.loadUrl(URL);
    }

    /**
     * 监听返回键，使WebView返回上一个界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only while history remains; otherwise the default handling closes
        // the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_browser.canGoBack()) {
            wv_browser.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
