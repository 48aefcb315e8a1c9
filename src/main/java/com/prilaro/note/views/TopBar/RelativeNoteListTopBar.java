/*
 * Builds a top bar with a back button on the left, no right button, and a centered title and count
 * pair inflated from a layout. Each constructor calls initialization after the base constructor.
 * Initialization decodes the back images, sets NORMAL mode and adds the title block to the bar
 * view. setTitle and setNoteCount later write into the kept text views. No hook looks at the mode,
 * so the bar appears the same in every mode.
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

public class RelativeNoteListTopBar extends CommonTopBar {

	private TextView titleTextView;
	private TextView countTextView;

	private Bitmap normalBackButtonBitmap;
	private Bitmap pressedBackButtonBitmap;

	public RelativeNoteListTopBar(Context context) {
		super(context);
		initialization();
	}

	public RelativeNoteListTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}

	public RelativeNoteListTopBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	/**
	 * setText(int) would treat the number as a string resource id, so the count is turned into
	 * text first; 5 shows as "5".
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
		// Comes after decoding, so the left button getters already return the back images when the
		// mode is set.
		setEditMode(Mode.NORMAL);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The null root means the layout root's own parameters are dropped; the centered
		// wrap-content parameters below replace them.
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
		// Both right button getters return null; rightButtonVisibility returns GONE, so the button
		// also takes no space.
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
