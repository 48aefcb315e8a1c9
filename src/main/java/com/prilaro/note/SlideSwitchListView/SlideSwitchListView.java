/*
 * Separates vertical scrolling, taps and horizontal slides in one touch stream over rows of
 * SlideSwitchCell. The list's touch listener first gives each event to every registered
 * GestureDetector. It then forwards the down to the cell under the finger and watches move
 * velocity until a move is fast and horizontal enough to count as a slide. From then on it
 * forwards moves and the final up to that cell and keeps the list from scrolling. A short, nearly
 * still touch is reported as a click on the cell under the finger.
 */
package com.prilaro.note.SlideSwitchListView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ListView;

import com.prilaro.note.Utilities.ViewUtils;

import java.util.ArrayList;

public class SlideSwitchListView extends ListView{

	private View.OnTouchListener touchListener;

	private static final int CLICK_TIME_INTERVAL = 200;

	private int CLICK_POINT_OFFSET = (int) ViewUtils.convertDpToPixel(3, getContext());

	private SlideSwitchCellClickEventListener clickEventListener;

	/**
	 * Each detector receives every event, in order of registration, whether or not the list
	 * consumes it.
	 */
	private ArrayList<GestureDetector> gestureDetectorArray;

	public SlideSwitchListView(Context context) {
		super(context);
		init();
	}

	public SlideSwitchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideSwitchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		touchListener = new TouchListener();
		this.setOnTouchListener(touchListener);

		gestureDetectorArray = new ArrayList<GestureDetector>();
	}

	/**************Self Defined*************/

	public interface SlideSwitchCellClickEventListener{
		public void clickOnSlideSwitchCell(SlideSwitchCell cell);
	}

	/**************public function************************/

	public SlideSwitchCellClickEventListener getClickEventListener() {
		return clickEventListener;
	}

	public void setClickEventListener(
			SlideSwitchCellClickEventListener clickEventListener) {
		this.clickEventListener = clickEventListener;
	}

	/**********register independent gesture detectors*****************/

	public void addGestureDetector(GestureDetector detector){
		gestureDetectorArray.add(detector);
	}

	public void removeGestureDetector(GestureDetector detector){
		gestureDetectorArray.remove(detector);
	}

	/**************TouchEvent**********************/

	private int motionEventStartX;
	private int motionEventStartY;
	private long motionEventStartTime;
	//whether a horizontal slide is in progress; while sliding, move events are forwarded to the sliding cell
	private boolean isSliding;
	private VelocityTracker swipeVelocityTracker;
	/**
	 * Cell that receives forwarded moves and the up; stays null if the slide began outside every
	 * child.
	 */
	private SlideSwitchCell slidingCell;

	private class TouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			for(GestureDetector detector : gestureDetectorArray){
				detector.onTouchEvent(event);
			}

			boolean consumeFurtherEvent = false;

			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:{
				Log.d("child", "ACTION_DOWN");
				isSliding = false;

				swipeVelocityTracker = VelocityTracker.obtain();
				swipeVelocityTracker.addMovement(event);

				//record the start position x/y
				motionEventStartX = (int) event.getRawX();
				motionEventStartY = (int) event.getRawY();
				motionEventStartTime = event.getEventTime();

				SlideSwitchCell touchDownSwitchCell = getCellWithEvent(event);
				if(touchDownSwitchCell != null){
					// Lets the cell record its drag start; the event is in the list's coordinates,
					// which works because the cell only uses X differences.
					touchDownSwitchCell.getOnTouchListener().onTouch(touchDownSwitchCell, event);
				}
				// Returning false lets the ListView handle the down too, so taps and scrolls start
				// normally.
				consumeFurtherEvent = false;
			}
			break;
			case MotionEvent.ACTION_UP: {
				// Forwarded first so the cell settles its state even when the touch also counts as
				// a click.
				if (slidingCell != null) {
					slidingCell.getOnTouchListener().onTouch(slidingCell, event);
					slidingCell = null;
				}

				int motionEndX = (int) event.getRawX();
				int motionEndY = (int) event.getRawY();
				long motionEventEndTime = event.getEventTime();
				//IS CLICK
				if(Math.abs(motionEndX - motionEventStartX) < CLICK_POINT_OFFSET
						&& Math.abs(motionEndY - motionEventStartY) < CLICK_POINT_OFFSET
						&& (motionEventEndTime - motionEventStartTime) < CLICK_TIME_INTERVAL){
					SlideSwitchCell clickedSwitchCell = getCellWithEvent(event);
					if(clickedSwitchCell != null && getClickEventListener() != null){
						getClickEventListener().clickOnSlideSwitchCell(clickedSwitchCell);

						consumeFurtherEvent = false;
					}
				}

				isSliding = false;

				if (swipeVelocityTracker != null) {
					swipeVelocityTracker.recycle();
					swipeVelocityTracker = null;
				}

				consumeFurtherEvent = false;
			}
			break;
			case MotionEvent.ACTION_MOVE: {
				Log.d("child", "ACTION_MOVE");
				if(isSliding){
					if (slidingCell != null) {
						slidingCell.getOnTouchListener().onTouch(slidingCell, event);
					}
					// Consuming the move keeps the ListView from scrolling while a cell slides.
					consumeFurtherEvent = true;
				}
				else{
					if(swipeVelocityTracker == null){
						swipeVelocityTracker = VelocityTracker.obtain();
					}
					swipeVelocityTracker.addMovement(event);
					swipeVelocityTracker.computeCurrentVelocity(1000);
					float xVelocity = Math.abs(swipeVelocityTracker.getXVelocity());
					float yVelocity = Math.abs(swipeVelocityTracker.getYVelocity());

					Log.i("xyVelocity", xVelocity + "*" +yVelocity);

					// Pixels per second. A slide starts only above 50 horizontally and at most 300
					// vertically: 400 and 120 starts one, while 400 and 350 keeps scrolling. The
					// starting move is not forwarded, but the cell measures later moves from the
					// down, so no distance is lost.
					if (xVelocity <= 50
							|| yVelocity > 300) {
						consumeFurtherEvent = false;
					}
					else {
						//start move
						slidingCell = getCellWithEvent(event);
						isSliding = true;
						consumeFurtherEvent = true;
					}
				}
			}
			break;
			default:
				break;
			}
			return consumeFurtherEvent;
		}
	}

	private SlideSwitchCell getCellWithEvent(MotionEvent event){
		int childCount = getChildCount();
		int[] pos = new int[2];
		this.getLocationOnScreen(pos);
		// Converts screen coordinates into this list's coordinates, where getHitRect reports
		// children.
		int x = (int) event.getRawX() - pos[0];
		int y = (int) event.getRawY() - pos[1];

		Rect tmpChildRect = new Rect();
		for (int i = 0; i < childCount; i++) {
			View v = this.getChildAt(i);
			v.getHitRect(tmpChildRect);
			if (tmpChildRect.contains(x, y)) {//slide switch cell should wrap full items
				// Every child the point can land in must be a SlideSwitchCell, or this cast throws
				// ClassCastException.
				return (SlideSwitchCell) v;
			}
		}
		return null;
	}
}
