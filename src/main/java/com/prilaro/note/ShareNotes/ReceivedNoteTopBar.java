/*
 * Title bar for a received note: a centred title reading the received-note string and a single
 * visible done button on the right. The overridden getters ignore the mode they are given, so
 * every mode gets the same answer: no left image and an invisible left button, and the normal and
 * pressed done images on a visible right button.
 */
package com.prilaro.note.ShareNotes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.views.TopBar.CommonTopBar;

public class ReceivedNoteTopBar extends CommonTopBar {

	private Bitmap normalDoneButtonBitmap;
	private Bitmap pressedDoneButtonBitmap;

	public ReceivedNoteTopBar(Context context) {
		super(context);
		initialization();
	}

	public ReceivedNoteTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}

	public ReceivedNoteTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}

	private void initialization() {
		Resources resources = getResources();
		// The bitmaps are loaded before setEditMode, so any right-button getter called from then
		// on returns a decoded image instead of null.
		normalDoneButtonBitmap = BitmapFactory.decodeResource(resources, R.drawable.btn_icon_done_normal);
		pressedDoneButtonBitmap = BitmapFactory.decodeResource(resources, R.drawable.btn_icon_done_pressed);

		setEditMode(Mode.NORMAL);

		// Inflated with a null parent, so the layout params on the layout's root are not applied;
		// the params built below set its size and placement.
		RelativeLayout titleView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.note_top_bar_title_view, null);
		TextView titleTextView = (TextView) titleView.findViewById(R.id.note_top_view_title);
		titleTextView.setText(R.string.note_received);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the rule on and centres the title both ways in
		// the bar.
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		RelativeLayout barView = getBarView();
		barView.addView(titleView, params);
	}

	@Override
	protected Bitmap getLeftButtonBitmap(Mode editMode) {
		return null;
	}

	@Override
	protected Bitmap getLeftButtonHighlightedBitmap(Mode editMode) {
		return null;
	}

	@Override
	protected Bitmap getRightButtonBitmap(Mode editMode) {
		return normalDoneButtonBitmap;
	}

	@Override
	protected Bitmap getRightButtonHighlightedBitmap(Mode editMode) {
		return pressedDoneButtonBitmap;
	}

	@Override
	protected int leftButtonVisibility(Mode editMode) {
		return View.INVISIBLE;
	}

	@Override
	protected int rightButtonVisibility(Mode editMode) {
		return View.VISIBLE;
	}
}
