/*
 * Top bar with a cancel icon on the left, no right button and a centered title. It decodes the two
 * cancel bitmaps and then calls setEditMode again so the base class picks them up, because the
 * base constructor already ran its own setEditMode before these fields were set. Every hook
 * ignores the mode, so NORMAL and EDIT look the same.
 */
package com.prilaro.note.views.TopBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.R;

public class InputEmailTopBar extends CommonTopBar {
	
	private Bitmap normalCancelButtonBitmap;
	private Bitmap pressedCancelButtonBitmap;
	
	private TextView titleTextView;

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		// titleTextView is assigned during construction, so this works on any constructed bar.
		titleTextView.setText(title);
	}
	
	public InputEmailTopBar(Context context) {
		super(context);
		initialization();
	}
	
	public InputEmailTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}
	
	public InputEmailTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}
	
	private void initialization() {
		normalCancelButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_icon_cancel_normal);
		pressedCancelButtonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_icon_cancel_pressed);
		// Re-applying the mode is what shows the decoded icons; without it the left icon keeps the
		// null bitmaps read during the base constructor.
		this.setEditMode(Mode.NORMAL);
		
		// The title layout is inflated without a parent and added to the bar's container, sized to
		// its content and centered.
		RelativeLayout titleView = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.library_item_detail_title_view, null);
		titleTextView = (TextView) titleView.findViewById(R.id.library_item_detail_title_textview);
		RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		RelativeLayout barView = this.getBarView();
		barView.addView(titleView, titleViewParams);
	}
	
	@Override
	protected Bitmap getLeftButtonBitmap(Mode editMode) {
		return normalCancelButtonBitmap;
	}

	@Override
	protected Bitmap getLeftButtonHighlightedBitmap(Mode editMode) {
		return pressedCancelButtonBitmap;
	}

	/**
	 * Null bitmaps pair with the GONE visibility below, so the right side shows nothing.
	 */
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
