package com.prilaro.note.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.prilaro.note.R;
import com.prilaro.note.views.TopBar.CommonTopBar;

/**
 * In-app browser: shows the page given by BUNDLE_KEY_URL (a web address or a file:///android_asset
 * page) under a top bar whose back button walks the page history before closing the screen.
 * The booleans "hideTopBar" and "hideTopBarTitle" hide the bar or only its title.
 */
public class BrowserActivity extends Activity {

	public static final String BUNDLE_KEY_URL = "com.prilaro.note.BrowserActivity.BUNDLE_KEY_URL";

	private BrowserTopBar topBar;
	private WebView webView;
	private ProgressBar loadingView;
	private boolean hideTopBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; requesting a window feature after content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_browser);

		String url = getIntent().getStringExtra(BUNDLE_KEY_URL);
		boolean hideTopBar = getIntent().getBooleanExtra("hideTopBar", false);
		hideTopBarTitle = getIntent().getBooleanExtra("hideTopBarTitle", false);

		topBar = (BrowserTopBar) this.findViewById(R.id.browser_topbar);
		// Alpha FF makes this colour opaque black.
		topBar.setNoteColor(0xFF000000);
		// The title stays empty until the page reports its own title.
		topBar.setTitle("");
		topBar.setVisibility(hideTopBar ? View.GONE : View.VISIBLE);
		topBar.setLeftButtonListener(new CommonTopBar.ButtonClickListener() {

			@Override
			public void buttonClick() {
				goBack();
			}
		});

		loadingView = (ProgressBar) this.findViewById(R.id.pr_loading);

		webView = (WebView) this.findViewById(R.id.browser_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in this WebView, so they join the history the back button walks.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingView.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// With hideTopBarTitle set, the bar keeps the empty title from onCreate.
				if (!hideTopBarTitle) {
					topBar.setTitle(title);
				}
			}
		});

		// Without a URL the page stays blank, and back closes at once because there is no history.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Goes back one page, or closes the browser on the first page.
	 */
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			// This must follow finish so that it replaces the closing animation.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back walks the same history as the bar button. Returning true stops the system
		// from also closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
