/*
 * Builds the note list top bar: a left button, a right button, and a tappable centered title block
 * with a title, a count and an arrow image. Construction decodes three image pairs and sets NORMAL
 * mode. It then inflates and centers the title block and sends its clicks to the listener returned
 * by getTitleListener. In NORMAL mode the left button shows the fenlei image and the right button
 * shows the jia image. In EDIT mode the left button switches to the cancel images and the right
 * button is removed with GONE. Callers fill the title and count through setTitle and setNoteCount,
 * and can hide the arrow with showArrowImgStatus.
 */
package com.prilaro.note.views.TopBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaro.note.R;

public class NoteListTopBar extends CommonTopBar {

	private TextView titleTextView;
	private TextView countTextView;

	private Bitmap normalBackButtonBitmap;
	private Bitmap pressedBackButtonBitmap;

	private Bitmap normalNewButtonBitmap;
	private Bitmap pressedNewButtonBitmap;

	private Bitmap normalCancelButtonBitmap;
	private Bitmap pressedCancelButtonBitmap;

	private ImageView title_arrow_img;

	public NoteListTopBar(Context context) {
		super(context);
		initialization();
	}

	public NoteListTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}

	public NoteListTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE and
	 * applies it to the arrow image only.
	 */
	public void showArrowImgStatus(int statu) {
		title_arrow_img.setVisibility(statu);
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	public void setNoteCount(int count) {
		String countString = String.valueOf(count);
		countTextView.setText(countString);
	}

	private void initialization() {
		// This pair and the next decode the same drawable for both the normal and the pressed
		// state, so pressing those buttons shows no image change; only the cancel pair has a
		// distinct pressed image.
		normalBackButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.fenlei);
		pressedBackButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.fenlei);

		normalNewButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.jia);
		pressedNewButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.jia);

		normalCancelButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_cancel_normal);
		pressedCancelButtonBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.btn_icon_cancel_pressed);

		setEditMode(Mode.NORMAL);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.note_list_top_bar_title_view, null);

		titleTextView = (TextView) relativeLayout
				.findViewById(R.id.note_list_top_view_title1);
		countTextView = (TextView) relativeLayout
				.findViewById(R.id.note_list_top_view_title2);

		title_arrow_img = (ImageView) relativeLayout
				.findViewById(R.id.title_arrow_img);
		// The arrow starts visible; showArrowImgStatus is the only method here that changes it
		// afterwards.
		title_arrow_img.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		RelativeLayout topBar = getBarView();
		topBar.addView(relativeLayout, params);

		// The whole title block is the click target; when getTitleListener returns null, a tap
		// does nothing.
		relativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getTitleListener() != null) {
					getTitleListener().buttonClick();
				}

			}
		});
	}

	@Override
	protected Bitmap getLeftButtonBitmap(Mode editMode) {
		// Any mode other than NORMAL or EDIT yields a null image.
		if (editMode == Mode.NORMAL) {
			return normalBackButtonBitmap;
		} else if (editMode == Mode.EDIT) {
			return normalCancelButtonBitmap;
		} else {
			return null;
		}
	}

	@Override
	protected Bitmap getLeftButtonHighlightedBitmap(Mode editMode) {
		if (editMode == Mode.NORMAL) {
			return pressedBackButtonBitmap;
		} else if (editMode == Mode.EDIT) {
			return pressedCancelButtonBitmap;
		} else {
			return null;
		}
	}

	@Override
	protected Bitmap getRightButtonBitmap(Mode editMode) {
		if (editMode == Mode.NORMAL) {
			return normalNewButtonBitmap;
		} else {
			return null;
		}
	}

	@Override
	protected Bitmap getRightButtonHighlightedBitmap(Mode editMode) {
		if (editMode == Mode.NORMAL) {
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
		// Only EDIT removes the right button; NORMAL and every other mode keep it visible,
		// although the right button getters return null for any mode but NORMAL.
		if (editMode == Mode.NORMAL) {
			return VISIBLE;
		} else if (editMode == Mode.EDIT) {
			return GONE;
		} else {
			return VISIBLE;
		}
	}

}
