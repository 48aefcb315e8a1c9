/*
 * Builds a list row from two stacked children: a bottom view that stays in place and a top view
 * that a horizontal drag slides right to select or left to delete. The touch listener moves the
 * top view on each move. On release it picks a SwitchCellState through setSwitchStateAnimated,
 * which moves the top view to that state's rest offset and then reports the change to the cell
 * state listener. getOnTouchListener exposes the same listener so a parent can feed it events
 * directly.
 */
package com.prilaro.note.SlideSwitchListView;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prilaro.note.Utilities.RelativeLayoutViewUtilities;
import com.prilaro.note.Utilities.ViewUtils;
import com.prilaro.note.interfaces.SlideSwitchCellStateListener;

public abstract class SlideSwitchCell extends RelativeLayout {

	public static enum SwitchCellState{
		SELECT_ON,
		DELETE_ON,
		OFF
	}

	/**
	 * Kept above bottomView: setTopView adds it as the last child and setBottomView brings it to
	 * front; it is the only view a slide moves.
	 */
	private View topView;
	private View bottomView;

	private int dragStartLocationX;

	private TouchListener touchListener;

	private SlideSwitchCellStateListener cellStateChangeListener;

	//a switch cell is in one of three states: SELECT_ON, DELETE_ON or OFF
	private SwitchCellState switchState = SwitchCellState.OFF;

	/**
	 * Rest offset of the top view, positive for SELECT_ON and negative for DELETE_ON, and the
	 * distance a release must pass to switch. Field initializers run after super(context), so
	 * getContext() is already set.
	 */
	private int SWITCH_ON_OFFSET = (int) ViewUtils.convertDpToPixel(70, getContext());

	private int SWITCH_MAX_OFFSET = (int) ViewUtils.convertDpToPixel(100, getContext());

	/**
	 * When false, moves are clamped so the top view cannot go that way; slideLeftEnable also gates
	 * DELETE_ON on release.
	 */
	private boolean slideLeftEnable = true;
	private boolean slideRightEnable = true;

	/**
	 * Position this cell currently shows; the adapter keys its selection by it, so it must be set
	 * before any reported state change.
	 */
	private int rowIndex;

	/**
	 * topView is still null when setBottomView runs here, so its bring-to-front step is skipped
	 * and the top view ends up above because it is added second.
	 */
	public SlideSwitchCell(Context context) {
		super(context);

		bottomView = new View(context);
		bottomView.setBackgroundColor(Color.GREEN);
		this.setBottomView(bottomView);

		topView = new View(context);
		topView.setBackgroundColor(Color.BLUE);
		topView.setPadding(0, (int) ViewUtils.convertDpToPixel(10, context), 0, 0);
		this.setTopView(topView);

		touchListener = new TouchListener();
		this.setOnTouchListener(touchListener);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		ViewGroup.LayoutParams bottomViewParams = bottomView.getLayoutParams();
		// This reads the height from the previous layout pass, so the first pass may still use the
		// wrap-content height.
		// Set only on a change: setLayoutParams asks for another layout, so setting it on every
		// pass would lay the list out again on every frame.
		if (bottomViewParams.height != topView.getHeight()) {
			bottomViewParams.height = topView.getHeight();
			bottomView.setLayoutParams(bottomViewParams);
		}
	}

	public void setBottomView(View bottomView){
		// The height starts as WRAP_CONTENT; onLayout later matches it to the top view's height.
		android.widget.RelativeLayout.LayoutParams bottomViewParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT
				, LayoutParams.WRAP_CONTENT);
		this.setBottomView(bottomView, bottomViewParams);
	}

	public void setBottomView(View bottomView, ViewGroup.LayoutParams params){
		if(this.bottomView != null){
			removeView(this.bottomView);
		}
		this.bottomView = bottomView;

		addView(this.bottomView, params);

		//ensure top view is at the top
		if(topView != null){
			bringChildToFront(topView);
		}
	}

	public void setTopView(View topView){
		if(this.topView != null){
			removeView(this.topView);
		}
		this.topView = topView;

		// Overwrites all four paddings of the given view: 10dp at the top, zero elsewhere.
		this.topView.setPadding(0, (int) ViewUtils.convertDpToPixel(10, getContext()), 0, 0);

		android.widget.RelativeLayout.LayoutParams topViewParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		addView(this.topView, topViewParams);
	}

	public OnTouchListener getOnTouchListener(){
		return touchListener;
	}

	/**
	 * Uses zero animation time; the adapter calls this when binding a row.
	 */
	public void setSwitchState(SwitchCellState switchState){
		this.setSwitchStateAnimated(switchState, false);
	}

	/**
	 * Stores the new state at once, so getSwitchState returns it before the top view arrives. It
	 * then targets 0, +SWITCH_ON_OFFSET or -SWITCH_ON_OFFSET over 200 ms, or 0 ms when animated is
	 * false.
	 */
	public void setSwitchStateAnimated(SwitchCellState switchState, boolean animated){
		final SwitchCellState oldState = this.switchState;
		this.switchState = switchState;

		int switchAnimationTime = 200;
		if(!animated){
			switchAnimationTime = 0;
		}

		RelativeLayoutViewUtilities.AnimationStopListener animationStopListener = new RelativeLayoutViewUtilities.AnimationStopListener() {

			@Override
			public void animationDidStop() {
				// switchState here is the method parameter, which shadows the field, so setting
				// the same state again reports nothing.
				if(oldState != switchState){//call for once
					if(cellStateChangeListener != null){
						cellStateChangeListener.slideSwitchCellStateDidChange(SlideSwitchCell.this);
					}
				}
			}
		};

		if(this.switchState == SwitchCellState.OFF){
			RelativeLayoutViewUtilities.animateViewToXPosition(topView, 0, switchAnimationTime, animationStopListener);
		}
		else if(this.switchState == SwitchCellState.SELECT_ON){
			RelativeLayoutViewUtilities.animateViewToXPosition(topView, SWITCH_ON_OFFSET, switchAnimationTime, animationStopListener);
		}
		else if(this.switchState == SwitchCellState.DELETE_ON){
			RelativeLayoutViewUtilities.animateViewToXPosition(topView, -SWITCH_ON_OFFSET, switchAnimationTime, animationStopListener);
		}
	}

	public SwitchCellState getSwitchState() {
		return switchState;
	}

	public SlideSwitchCellStateListener getCellStateChangeListener() {
		return cellStateChangeListener;
	}

	public void setCellStateChangeListener(
			SlideSwitchCellStateListener cellStateChangeListener) {
		this.cellStateChangeListener = cellStateChangeListener;
	}

	/**************OnTouchEvent Listener************************/

	private class TouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				Log.d("sub_child", "ACTION_DOWN");
				// Only X differences are used later, so any origin works as long as down, move and
				// up come from the same view.
				dragStartLocationX = (int) event.getX();
			}
			break;
			case MotionEvent.ACTION_MOVE: {
				Log.d("sub_child", "ACTION_MOVE");
				int currentLocationX = (int) event.getX();
				// Turns the drag into a target offset from the current rest position. With offsets
				// of 70 and 100 pixels, in SELECT_ON a drag of -30 gives 40, +50 gives 120 and is
				// clamped to 100, and -90 gives -20 and is clamped to 0 below.
				int currentDistance = currentLocationX - dragStartLocationX;
				if (switchState == SwitchCellState.SELECT_ON) {
					currentDistance = currentDistance + SWITCH_ON_OFFSET;
				} else if (switchState == SwitchCellState.DELETE_ON) {
					currentDistance = currentDistance - SWITCH_ON_OFFSET;
				}
				if (currentDistance > SWITCH_MAX_OFFSET) {
					currentDistance = SWITCH_MAX_OFFSET;
				}
				if (currentDistance < -SWITCH_MAX_OFFSET) {
					currentDistance = -SWITCH_MAX_OFFSET;
				}

				// From an open state the top view may return to the middle but not cross to the
				// other side.
				if (switchState == SwitchCellState.SELECT_ON && currentDistance < 0) {
					currentDistance = 0;
				}

				if (switchState == SwitchCellState.DELETE_ON && currentDistance > 0) {
					currentDistance = 0;
				}

				if (!slideLeftEnable) {
					if (currentDistance < 0) {
						currentDistance = 0;
					}
				}

				if (!slideRightEnable) {
					if (currentDistance > 0) {
						currentDistance = 0;
					}
				}
				RelativeLayoutViewUtilities.animateViewToXPosition(topView, currentDistance, 0, new RelativeLayoutViewUtilities.AnimationStopListener() {
					@Override
					public void animationDidStop() {
					}
				});
			}
			break;
			case MotionEvent.ACTION_UP: {
				int currentMoveEndX = (int) event.getX();
				// Same conversion as on move but without clamping, so the release is judged on the
				// full drag.
				int currentDistance = currentMoveEndX - dragStartLocationX;
				if (switchState == SwitchCellState.SELECT_ON) {
					currentDistance = currentDistance + SWITCH_ON_OFFSET;
				} else if (switchState == SwitchCellState.DELETE_ON) {
					currentDistance = currentDistance - SWITCH_ON_OFFSET;
				}
				Log.d(currentDistance + "", SWITCH_ON_OFFSET + "");
				// Passing the rest offset either way picks that side; anything between returns to
				// OFF. With a 70 pixel offset, from OFF a release at +80 selects and +60 closes.
				// From SELECT_ON a drag of -20 gives 50 and closes. With slideLeftEnable false, a
				// release past -70 leaves the state unchanged.
				if (currentDistance > SWITCH_ON_OFFSET) {
					setSwitchStateAnimated(SwitchCellState.SELECT_ON, true);
				}
				else if (currentDistance < -SWITCH_ON_OFFSET) {
					if (slideLeftEnable) {
						setSwitchStateAnimated(SwitchCellState.DELETE_ON, true);
					}
				} else {
					setSwitchStateAnimated(SwitchCellState.OFF, true);
				}
			}
			break;
			default:
				break;
			};
			return false;//do not consume further event
		}

	}

	/**************Slide Switch Cell Properties************************/

	public boolean isSlideLeftEnable() {
		return slideLeftEnable;
	}

	public void setSlideLeftEnable(boolean slideLeftEnable) {
		this.slideLeftEnable = slideLeftEnable;
	}

	public boolean isSlideRightEnable() {
		return slideRightEnable;
	}

	public void setSlideRightEnable(boolean slideRightEnable) {
		this.slideRightEnable = slideRightEnable;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

}
