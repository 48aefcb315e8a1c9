/*
 * Builds the note screen top bar: a back button on the left, a right button whose image depends on
 * the mode, and a centered title text. Construction decodes four image pairs and sets NORMAL mode.
 * It then inflates the title layout and centers it in the bar view. The left button shows the back
 * images in both NORMAL and EDIT. The right button shows the done images in NORMAL and the jia
 * images in EDIT, and both sides return null images for any other mode.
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

public class NoteTopBar extends CommonTopBar {

	private TextView titleTextView;

	private Bitmap normalBackButtonBitmap;
	private Bitmap pressedBackButtonBitmap;

	private Bitmap normalDoneButtonBitmap;
	private Bitmap pressedDoneButtonBitmap;

	private Bitmap normalCancelButtonBitmap;
	private Bitmap pressedCancelButtonBitmap;

	private Bitmap normalNewButtonBitmap;
	private Bitmap pressedNewButtonBitmap;

	public NoteTopBar(Context context) {
		super(context);
		initialization();
	}

	public NoteTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}

	public NoteTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}

	/**
	 * The null check matters because titleTextView is assigned only near the end of
	 * initialization; a call made before that is ignored rather than throwing.
	 */
	public void setTitleText(String string) {
		if (titleTextView != null) {
			titleTextView.setText(string);
		}
	}

	public void setTitleVisible(int visibility) {
		if (titleTextView != null) {
			titleTextView.setVisibility(visibility);
		}
	}

	/**
	 * The done fields load the done drawables and the new fields load the jia drawable.
	 */
	private void initialization() {
		// All images are decoded before setEditMode runs, so the mode getters can return them once
		// the mode is set.
		normalBackButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_back_normal);
		pressedBackButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_back_pressed);

		normalDoneButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_done_normal);
		pressedDoneButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_done_pressed);

		normalCancelButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_cancel_normal);
		pressedCancelButtonBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.btn_icon_cancel_pressed);

		// The new pair decodes one drawable for both states, so its pressed image matches the
		// normal one.
		normalNewButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.jia);
		pressedNewButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.jia);

		setEditMode(Mode.NORMAL);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.note_top_bar_title_view, null);

		// Keeping this reference lets setTitleText and setTitleVisible update the title after
		// construction.
		titleTextView = (TextView) relativeLayout
				.findViewById(R.id.note_top_view_title);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		RelativeLayout topBar = getBarView();
		topBar.addView(relativeLayout, params);
	}

	@Override
	protected Bitmap getLeftButtonBitmap(Mode editMode) {
		if (editMode == Mode.NORMAL) {
			return normalBackButtonBitmap;
		} else if (editMode == Mode.EDIT) {
			return normalBackButtonBitmap;
		} else {
			return null;
		}
	}

	@Override
	protected Bitmap getLeftButtonHighlightedBitmap(Mode editMode) {
		if (editMode == Mode.NORMAL) {
			return pressedBackButtonBitmap;
		} else if (editMode == Mode.EDIT) {
			return pressedBackButtonBitmap;
		} else {
			return null;
		}
	}

	@Override
	protected Bitmap getRightButtonBitmap(Mode editMode) {
		// NORMAL shows the done image and EDIT switches to the jia image; any other mode gives
		// null.
		if (editMode == Mode.NORMAL) {
			return normalDoneButtonBitmap;
		} else if (editMode == Mode.EDIT) {
			return normalNewButtonBitmap;
		} else {
			return null;
		}
	}

	@Override
	protected Bitmap getRightButtonHighlightedBitmap(Mode editMode) {
		if (editMode == Mode.NORMAL) {
			return pressedDoneButtonBitmap;
		} else if (editMode == Mode.EDIT) {
			return pressedNewButtonBitmap;
		} else {
			return null;
		}
	}

	@Override
	protected int leftButtonVisibility(Mode editMode) {
		return VISIBLE;
	}

	@Override
	protected int rightButtonVisibility(Mode editMode) {
		// Every branch returns VISIBLE, so the right button shows in all modes, even those for
		// which the getters return null images.
		if (editMode == Mode.NORMAL) {
			return VISIBLE;
		} else if (editMode == Mode.EDIT) {
			return VISIBLE;
		} else {
			return VISIBLE;
		}
	}

}
