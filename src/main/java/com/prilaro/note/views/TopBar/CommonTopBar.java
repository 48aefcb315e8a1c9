/*
 * Abstract top bar that inflates a shared layout with a color strip, a container view and left and
 * right buttons, and leaves the button icons and their visibility to subclasses. Subclasses answer
 * six hooks for a given Mode. setEditMode stores the mode and calls updateButtonImages, which
 * pulls both bitmaps and the visibility for each side from those hooks. Clicks are forwarded to
 * listener fields read at click time, and subclasses add their own content through getBarView.
 */
package com.prilaro.note.views.TopBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilaro.note.R;
import com.prilaro.note.StateButton.StateButton;
import com.prilaro.note.StateButton.StateImageView;
import com.prilaro.note.StateButton.ViewState;

public abstract class CommonTopBar extends RelativeLayout {

	public enum Mode {
		NORMAL,
		EDIT
	}
	public interface ButtonClickListener {
		public void buttonClick();
	}
	
	private View noteColorView;
	private RelativeLayout barView;
	private StateButton leftButton;
	private StateButton rightButton;
	private StateImageView leftButtonImageView;
	private StateImageView rightButtonImageView;
	private ButtonClickListener leftButtonListener;
	private ButtonClickListener rightButtonListener;
	private ButtonClickListener titleListener;
	private Mode editMode;
	
	public CommonTopBar(Context context) {
		super(context);
		initialization();
	}
	
	public CommonTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}
	
	public CommonTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}
	
	private void initialization() {
		// Inflated without a parent and added with explicit params, so the bar fills the width,
		// wraps its height and sits at the top-left.
		LinearLayout barView = (LinearLayout)LayoutInflater.from(this.getContext()).inflate(R.layout.common_top_bar, null);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		this.addView(barView, barParams);
		
		noteColorView = this.findViewById(R.id.note_list_top_view_note_color_view);
		this.barView = (RelativeLayout)this.findViewById(R.id.note_list_top_view_container_view);
		leftButton = (StateButton)this.findViewById(R.id.note_list_top_view_left_button);
		rightButton = (StateButton)this.findViewById(R.id.note_list_top_view_right_button);
		leftButton.setClickable(true);
		// The listener field is read inside onClick, so a listener set later still takes effect,
		// and a null one makes the click a no-op.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftButtonListener != null) {
					leftButtonListener.buttonClick();
				}
			}
		});
		rightButton.setClickable(true);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightButtonListener != null) {
					rightButtonListener.buttonClick();
				}
			}
		});
		
		
		leftButtonImageView = (StateImageView)this.findViewById(R.id.note_list_top_view_left_button_icon);
		rightButtonImageView = (StateImageView)this.findViewById(R.id.note_list_top_view_right_button_icon);

		// This runs inside the superclass constructor, before any subclass field is assigned, so
		// the hooks return unset values here; subclasses call setEditMode again once their bitmaps
		// are decoded.
		setEditMode(Mode.NORMAL);
	}

	/**
	 * Sets only the left icon's bitmaps directly, bypassing the hooks; the next setEditMode
	 * replaces them with the hook values.
	 */
	public void setButtonImages(Bitmap normal_bitmap, Bitmap highlight_bitmap) {
		leftButtonImageView.setNormalBackgroundBitmap(normal_bitmap);
		leftButtonImageView.setHighlightedBackgroundBitmap(highlight_bitmap);
		leftButton.changeState(ViewState.NORMAL);
		rightButton.changeState(ViewState.NORMAL);
	}
	
	private void updateButtonImages() {
		leftButtonImageView.setNormalBackgroundBitmap(getLeftButtonBitmap(editMode));
		leftButtonImageView.setHighlightedBackgroundBitmap(getLeftButtonHighlightedBitmap(editMode));
		leftButtonImageView.setVisibility(leftButtonVisibility(editMode));
		rightButtonImageView.setNormalBackgroundBitmap(getRightButtonBitmap(editMode));
		rightButtonImageView.setHighlightedBackgroundBitmap(getRightButtonHighlightedBitmap(editMode));
		rightButtonImageView.setVisibility(rightButtonVisibility(editMode));
		// Both buttons are put back to ViewState.NORMAL after the icons change, the same step
		// setButtonImages ends with.
		leftButton.changeState(ViewState.NORMAL);
		rightButton.changeState(ViewState.NORMAL);
	}
	
	/**
	 * Hooks queried on every setEditMode; bitmaps go straight to the image views, and the
	 * visibility hooks return View constants such as VISIBLE or GONE.
	 */
	protected abstract Bitmap getLeftButtonBitmap(Mode editMode);
	protected abstract Bitmap getLeftButtonHighlightedBitmap(Mode editMode);
	protected abstract Bitmap getRightButtonBitmap(Mode editMode);
	protected abstract Bitmap getRightButtonHighlightedBitmap(Mode editMode);
	protected abstract int leftButtonVisibility(Mode editMode);
	protected abstract int rightButtonVisibility(Mode editMode);
	
	/**
	 * 设置顶部的笔记的颜色
	 */
	public void setNoteColor(int noteColor) {
		noteColorView.setBackgroundColor(noteColor);
	}

	public ButtonClickListener getLeftButtonListener() {
		return leftButtonListener;
	}
	
	public void setLeftButtonListener(ButtonClickListener leftButtonListener) {
		this.leftButtonListener = leftButtonListener;
	}
	
	public ButtonClickListener getRightButtonListener() {
		return rightButtonListener;
	}
	
	public void setRightButtonListener(ButtonClickListener rightButtonListener) {
		this.rightButtonListener = rightButtonListener;
	}
	
	public ButtonClickListener getTitleListener() {
		return titleListener;
	}
	
	public void setTitleListener(ButtonClickListener titleListener) {
		this.titleListener = titleListener;
	}
	
	public Mode getEditMode() {
		return editMode;
	}
	public void setEditMode(Mode editMode) {
		this.editMode = editMode;
		updateButtonImages();
	}
	
	/**
	 * Container inside the inflated layout where subclasses place extra views, such as a centered
	 * title.
	 */
	public RelativeLayout getBarView() {
		return barView;
	}
	
	public StateButton getLeftButton() {
		return leftButton;
	}
	
	public StateButton getRightButton() {
		return rightButton;
	}
}
