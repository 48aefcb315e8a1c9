package com.prilaro.note.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.views.TopBar.CommonTopBar;

/**
 * Top bar of the browser and the about screen: a back button on the left, a centred title and no
 * right button.
 */
public class BrowserTopBar extends CommonTopBar {

	private Bitmap normalBackButtonBitmap;
	private Bitmap pressedBackButtonBitmap;

	private TextView titleTextView;

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	public BrowserTopBar(Context context) {
		super(context);
		initialization();
	}

	public BrowserTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}

	public BrowserTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}

	private void initialization() {
		normalBackButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_icon_back_normal);
		pressedBackButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_icon_back_pressed);
		// The base constructor applied the images while these bitmaps were still null.
		this.setEditMode(Mode.NORMAL);

		RelativeLayout titleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.library_item_detail_title_view, null);
		titleTextView = (TextView) titleView.findViewById(R.id.library_item_detail_title_textview);
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.getBarView().addView(titleView, titleViewParams);
	}

	@Override
	protected Bitmap getLeftButtonBitmap(Mode editMode) {
		return normalBackButtonBitmap;
	}

	@Override
	protected Bitmap getLeftButtonHighlightedBitmap(Mode editMode) {
		return pressedBackButtonBitmap;
	}

	@Override
	protected Bitmap getRightButtonBitmap(Mode editMode) {
		return null;
	}

	@Override
	protected Bitmap getRightButtonHighlightedBitmap(Mode editMode) {
		return null;
	}

	@Override
	protected int leftButtonVisibility(Mode editMode) {
		return View.VISIBLE;
	}

	@Override
	protected int rightButtonVisibility(Mode editMode) {
		return View.GONE;
	}
}
