/*
 * Lays out child views as one button that takes its own touches and pushes a NORMAL or HIGHLIGHTED
 * state down to every descendant that implements StateChangeable. A press highlights the
 * descendants. A release sets them back to normal and calls the stored click listener only if the
 * release point lies inside the view on screen. A cancel sets them back to normal with no click.
 * Each constructor installs the touch listener and then applies NORMAL.
 */
package com.prilaro.note.StateButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class StateButton extends RelativeLayout implements StateChangeable {

	private TouchListener touchListener;
	private OnClickListener clickListener;

	/**
	 * The listener is kept in clickListener because the touch listener consumes every event, so
	 * the click is delivered from onTouch rather than by the framework.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		clickListener = l;
	}

	public StateButton(Context context) {
		super(context);
		initialization();
	}

	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialization();
	}

	public StateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialization();
	}

	private void initialization(){
		touchListener = new TouchListener();
		this.setOnTouchListener(touchListener);
		changeState(ViewState.NORMAL);
	}

	private class TouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				changeState(ViewState.HIGHLIGHTED);
				setPressed(true);
			}
			else if(action == MotionEvent.ACTION_UP){
				changeState(ViewState.NORMAL);
				int[] viewLocations = new int[2];
				int viewWidth = getWidth();
				int viewHeight = getHeight();
				getLocationOnScreen(viewLocations);

				int rawX = (int) event.getRawX();
				int rawY = (int) event.getRawY();
				// Raw coordinates are compared with the on-screen origin, and both edges are
				// inclusive. For a 50x40 view at (100,200), a release at (150,240) still clicks,
				// but one at (151,240) does not.
				if(rawX >= viewLocations[0] && rawX <= viewLocations[0] + viewWidth
						&& rawY >= viewLocations[1] && rawY <= viewLocations[1] + viewHeight){
					if(clickListener != null){
						clickListener.onClick(StateButton.this);
					}
				}
				setPressed(false);
			}
			else if(action == MotionEvent.ACTION_CANCEL){
				changeState(ViewState.NORMAL);
				setPressed(false);
			}
			// Returning true for every action keeps the later MOVE, UP and CANCEL events coming to
			// this listener.
			return true;
		}
	}

	@Override
	public void changeState(ViewState state) {
		changeSubviewsState(this, state);
	}

	/**
	 * Walks the tree depth first. It notifies each StateChangeable child and then descends into
	 * any child that is a ViewGroup, so nested layouts are reached too.
	 */
	private void changeSubviewsState(ViewGroup v, ViewState state){
		int childCount = v.getChildCount();
		for(int i = 0; i < childCount; i++){
			View subview = v.getChildAt(i);
			if(subview instanceof StateChangeable){
				StateChangeable changeView = (StateChangeable) subview;
				changeView.changeState(state);
			}
			if(subview instanceof ViewGroup){
				changeSubviewsState((ViewGroup)subview, state);
			}
		}
	}
}
