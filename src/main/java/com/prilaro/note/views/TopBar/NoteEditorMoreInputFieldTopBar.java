/*
 * Builds a top bar with only a done button on the right and an empty centered title. Construction
 * decodes the normal and pressed done images and sets NORMAL mode. It then inflates the title
 * layout and centers it in the bar view. Every hook returns the same value whatever mode it is
 * given, and the left side reports no images.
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

public class NoteEditorMoreInputFieldTopBar extends CommonTopBar {

	private Bitmap normalDoneButtonBitmap;
	private Bitmap pressedDoneButtonBitmap;

	public NoteEditorMoreInputFieldTopBar(Context context) {
		super(context);
		initialization();
	}

	public NoteEditorMoreInputFieldTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}

	public NoteEditorMoreInputFieldTopBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}

	private void initialization() {
		normalDoneButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_done_normal);
		pressedDoneButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_done_pressed);

		// Called after the done bitmaps are decoded, so the right button getters already return
		// them when the mode is set.
		setEditMode(Mode.NORMAL);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.note_top_bar_title_view, null);

		// The title view stays a local variable, so nothing in this class can change the text
		// after construction; here it is cleared to show an empty title.
		TextView titleTextView = (TextView) relativeLayout
				.findViewById(R.id.note_top_view_title);
		titleTextView.setText("");

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		RelativeLayout topBar = getBarView();
		topBar.addView(relativeLayout, params);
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
		// INVISIBLE keeps the empty left button's space in the layout, where GONE would remove it.
		return INVISIBLE;
	}

	@Override
	protected int rightButtonVisibility(Mode editMode) {
		return VISIBLE;
	}

}
