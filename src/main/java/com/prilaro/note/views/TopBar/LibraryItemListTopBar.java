/*
 * Builds a top bar with a back button on the left, no right button, and a centered title and count
 * pair inflated from a layout. Each constructor runs initialization after the base constructor.
 * Initialization decodes the back images, sets NORMAL mode and adds the title block to the bar
 * view. setTitle and setNoteCount then write into the two kept text views. The mode hooks ignore
 * the mode they are given, so the bar looks the same in every mode.
 */
package com.prilaro.note.views.TopBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.R;

public class LibraryItemListTopBar extends CommonTopBar {

	private TextView titleTextView;
	private TextView countTextView;

	private Bitmap normalBackButtonBitmap;
	private Bitmap pressedBackButtonBitmap;

	public LibraryItemListTopBar(Context context) {
		super(context);
		initialization();
	}

	public LibraryItemListTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}

	public LibraryItemListTopBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	/**
	 * String.valueOf is used because TextView.setText(int) would look the number up as a string
	 * resource id; a count of 12 displays as "12".
	 */
	public void setNoteCount(int count) {
		String countString = String.valueOf(count);
		countTextView.setText(countString);
	}

	private void initialization() {
		normalBackButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_back_normal);
		pressedBackButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_back_pressed);

		// Runs after both bitmaps are decoded, so the left button getters already return images
		// rather than null when the mode is set.
		setEditMode(Mode.NORMAL);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with a null root drops the layout root's own parameters, so explicit
		// wrap-content parameters that center the block are built below.
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.note_list_top_bar_title_view, null);

		titleTextView = (TextView) relativeLayout
				.findViewById(R.id.note_list_top_view_title1);
		countTextView = (TextView) relativeLayout
				.findViewById(R.id.note_list_top_view_title2);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		RelativeLayout topBar = getBarView();
		topBar.addView(relativeLayout, params);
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
		// Both right button getters return null for every mode; rightButtonVisibility returns
		// GONE, which hides the button and frees its layout space.
		return null;
	}

	@Override
	protected Bitmap getRightButtonHighlightedBitmap(Mode editMode) {
		return null;
	}

	@Override
	protected int leftButtonVisibility(Mode editMode) {
		return VISIBLE;
	}

	@Override
	protected int rightButtonVisibility(Mode editMode) {
		return GONE;
	}

}
