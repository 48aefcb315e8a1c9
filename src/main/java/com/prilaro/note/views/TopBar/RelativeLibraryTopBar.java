/*
 * Builds a top bar with a back button, an add button, and a centered title and count; the view
 * type decides whether the count is shown. Decoded images are held in fixed fields, and
 * setRelativeViewtype copies them into four active fields that the mode hooks return regardless of
 * mode. Initialization decodes the images, inflates and centers the title block, then calls
 * setRelativeViewtype with ShowRelative, which also sets NORMAL mode. Callers may call
 * setRelativeViewtype again later to switch view types.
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
import com.prilaro.note.RelativeLibrary.RelativeLibraryListActivity;

public class RelativeLibraryTopBar extends CommonTopBar {

	private TextView titleTextView;
	private TextView countTextView;

	private Bitmap normalBackButtonBitmap;
	private Bitmap pressedBackButtonBitmap;

	private Bitmap normalAddButtonBitmap;
	private Bitmap pressedAddButtonBitmap;

	/**
	 * These are the active images returned by the hooks; they stay null until setRelativeViewtype
	 * first runs at the end of initialization.
	 */
	private Bitmap leftButtonNormalBitmap;
	private Bitmap leftButtonPressBitmap;

	private Bitmap rightButtonNormalBitmap;
	private Bitmap rightButtonPressBitmap;

	public RelativeLibraryTopBar(Context context) {
		super(context);
		initialization();
	}

	public RelativeLibraryTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}

	public RelativeLibraryTopBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	public void setNoteCount(int count) {
		String countString = String.valueOf(count);
		countTextView.setText(countString);
	}

	/**
	 * Both view types pick the same back and add images; only the count's visibility differs.
	 * ShowRelative shows the count, AddRelative removes it with GONE, and any other value leaves
	 * its current visibility in place.
	 */
	public void setRelativeViewtype(RelativeLibraryListActivity.ViewType viewType) {

		leftButtonNormalBitmap = normalBackButtonBitmap;
		leftButtonPressBitmap = pressedBackButtonBitmap;

		rightButtonNormalBitmap = normalAddButtonBitmap;
		rightButtonPressBitmap = pressedAddButtonBitmap;

		if (viewType == RelativeLibraryListActivity.ViewType.ShowRelative) {
			countTextView.setVisibility(View.VISIBLE);
		} else if (viewType == RelativeLibraryListActivity.ViewType.AddRelative) {
			countTextView.setVisibility(View.GONE);
		}
		// Set last, so the active image fields are already filled when the mode is applied.
		setEditMode(Mode.NORMAL);
	}

	private void initialization() {
		normalBackButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_back_normal);
		pressedBackButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_back_pressed);

		normalAddButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_add_normal);
		pressedAddButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_icon_add_pressed);

		LayoutInflater inflater = LayoutInflater.from(getContext());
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

		// Must follow the inflation above, because setRelativeViewtype writes to countTextView,
		// which is null until then.
		setRelativeViewtype(RelativeLibraryListActivity.ViewType.ShowRelative);
	}

	@Override
	protected Bitmap getLeftButtonBitmap(Mode editMode) {
		return leftButtonNormalBitmap;
	}

	@Override
	protected Bitmap getLeftButtonHighlightedBitmap(Mode editMode) {
		return leftButtonPressBitmap;
	}

	@Override
	protected Bitmap getRightButtonBitmap(Mode editMode) {
		return rightButtonNormalBitmap;
	}

	@Override
	protected Bitmap getRightButtonHighlightedBitmap(Mode editMode) {
		return rightButtonPressBitmap;
	}

	@Override
	protected int leftButtonVisibility(Mode editMode) {
		return VISIBLE;
	}

	@Override
	protected int rightButtonVisibility(Mode editMode) {
		// Both buttons show in every mode and in every view type.
		return VISIBLE;
	}

}
