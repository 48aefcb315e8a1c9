package com.prilaro.note.browser;

import android.content.Context;
import android.util.AttributeSet;

import com.prilaro.note.views.TopBar.LibraryItemDetailTopbar;

/**
 * Top bar of the browser and the about screen: the detail screens' bar, a back button on the left,
 * a centred title set with setTitle and no right button.
 */
public class BrowserTopBar extends LibraryItemDetailTopbar {

	public BrowserTopBar(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this constructor, and the browser screen finds its bar in the layout
	 * by id.
	 */
	public BrowserTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BrowserTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
