/*
 * Stacks a bottom view, a top view and an optional alpha overlay, and lets a horizontal drag slide
 * the top view right to reveal the bottom one. onInterceptTouchEvent feeds the down event to
 * TouchListener and takes over fast, mostly horizontal moves while the container is open.
 * TouchListener moves the top view with the finger through its left margin and, on release, hands
 * the drag to SwipeGesture. SwipeGesture judges the drag against the distance and velocity
 * thresholds and calls the listener from addTouchEvent, which animates to open or closed and
 * updates mSlideViewState when the animation ends.
 */
package com.prilaro.note.Utilities;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class SwipeViewContainer extends RelativeLayout {

    private View mTopView;
    private View mAlphaView;
    private View mBottomView;
    private SwipeGesture mSwipeGesture;
    /**
     * Pixels of the top view left visible when open. The open position is the top view width minus
     * this value, so a 1080 px wide view opens to x 1030.
     */
    private int mTopViewOffset = 50;
    private View.OnTouchListener touchListener = new TouchListener();
    private SlideViewState mSlideViewState;
    private VelocityTracker velocityTracker;
    private int swipeMinVelocity;
    private int swipeMinDistance;
    /**
     * The x of the last down event, shared by intercept and touch handling as the origin of each
     * drag.
     */
    private int mSlideStartPosition;

    public SwipeViewContainer(Context context) {
        super(context);

        //set touch event of the main(current) view
        this.setOnTouchListener(touchListener);
        // Placeholder colored views; the bottom view is added first so the top one is stacked
        // above it.
        View bottomView = new View(getContext());
        bottomView.setBackgroundColor(Color.RED);
        setBottomView(bottomView);

        View topView = new View(getContext());
        topView.setBackgroundColor(Color.BLUE);
        setTopView(topView);

        //set and add touch event recognizer
        mSlideViewState = SlideViewState.Closed;
        addTouchEvent();

        velocityTracker = VelocityTracker.obtain();

        /*
         * Provide velocity of 800(dp/second) and swipe distance 80(dp) as default
		 */
        swipeMinVelocity = (int) ViewUtils.convertDpToPixel(800, context);
        // Thresholds in pixels: at a density of 2, 800 dp/s becomes 1600 px/s and 80 dp becomes
        // 160 px. A release that passes either threshold counts as a completed swipe.
        swipeMinDistance = (int) ViewUtils.convertDpToPixel(80, context);

    }

    public SlideViewState getSlideViewState() {
        return mSlideViewState;
    }

    /**
     * Set the current SlideViewState
     *
     * @param aSlideViewState
     */
    public void setSlideViewState(SlideViewState aSlideViewState) {
        // The state is stored before the view moves. The swipe path is different: it updates the
        // state only when its animation ends.
        mSlideViewState = aSlideViewState;

        if (mSlideViewState == SlideViewState.Closed) {
            animateViewToXPosition(mTopView, 0, null);
        } else if (mSlideViewState == SlideViewState.Opened) {
            animateViewToXPosition(mTopView, mTopView.getMeasuredWidth() - mTopViewOffset, null);
        }
    }

    /**
     * Set the bottom slide view
     *
     * @param aBottomView
     */
    public void setBottomView(View aBottomView) {

        if (mBottomView != null) {
            removeView(mBottomView);
        }
        mBottomView = aBottomView;
        addView(mBottomView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        if (mTopView != null) {
            // Keeps an existing top view above a newly added bottom view.
            bringChildToFront(mTopView);
        }

    }

    /**
     * Set the top slide view
     *
     * @param aTopView
     */

    public void setTopView(View aTopView) {

        if (mTopView != null) {
            removeView(mTopView);
        }

        mTopView = aTopView;
        addView(mTopView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        bringChildToFront(mTopView);
    }

    public void setAlphaView(View aAlphaView) {

        if (mAlphaView != null) {
            removeView(mAlphaView);
        }

        mAlphaView = aAlphaView;
        addView(mAlphaView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        if (mAlphaView != null) {
            bringChildToFront(mAlphaView);
            // The overlay starts fully transparent, matching the closed position, and its
            // background must be non-null. resetViewToXPosition later raises its alpha as the top
            // view moves right.
            mAlphaView.getBackground().setAlpha(0);
        }
    }

    public void setTopViewOffset(int aTopViewoffset) {
        mTopViewOffset = aTopViewoffset;
    }

    private void addTouchEvent() {
        mSwipeGesture = new SwipeGesture();
        mSwipeGesture.setSwipeGestureListener(new SwipeGestureListener() {

            @Override
            public void swipeGestureDidFinish(SwipeDirection aSwipeDirection) {

                // A right swipe while closed opens the view and a left swipe while open closes it;
                // in both cases the state switches only once the animation stops.
                if (aSwipeDirection == SwipeDirection.Right
                        && mSlideViewState == SlideViewState.Closed) {
                    int animateXOffset = mTopView.getMeasuredWidth() - mTopViewOffset;
                    animateViewToXPosition(mTopView, animateXOffset,
                            new AnimationStopListener() {
                                @Override
                                public void animationDidStop() {
                                    mSlideViewState = SlideViewState.Opened;
                                }
                            });
                } else if (aSwipeDirection == SwipeDirection.Left
                        && mSlideViewState == SlideViewState.Opened) {
                    animateViewToXPosition(mTopView, 0,
                            new AnimationStopListener() {
                                @Override
                                public void animationDidStop() {
                                    mSlideViewState = SlideViewState.Closed;
                                }
                            });
                } else {
                    // Any other pairing, such as a right swipe while already open, snaps the view
                    // back to the current state's position.
                    setSlideViewState(mSlideViewState);
                }
            }

            @Override
            public void swipeGestureCanceled(SwipeDirection aSwipeDirection) {
                // A drag that is both too short and too slow returns the top view to where it
                // started: 0 if it was closed, or width minus offset if it was open. The state
                // does not change.
                if (aSwipeDirection == SwipeDirection.Right
                        && mSlideViewState == SlideViewState.Closed) {
                    Log.i("jie", "swipe cancel to : 0");
                    animateViewToXPosition(mTopView, 0,
                            new AnimationStopListener() {
                                @Override
                                public void animationDidStop() {
                                }
                            });
                } else if (aSwipeDirection == SwipeDirection.Left
                        && mSlideViewState == SlideViewState.Opened) {
                    Log.i("jie", "swipe cancel to : "
                            + (mTopView.getMeasuredWidth() - mTopViewOffset));
                    animateViewToXPosition(mTopView,
                            mTopView.getMeasuredWidth() - mTopViewOffset,
                            new AnimationStopListener() {
                                @Override
                                public void animationDidStop() {
                                }
                            });
                } else {
                    Log.i("jie", "slide cancel fallback");
                    setSlideViewState(mSlideViewState);
                }
            }
        });

    }

    private int getViewXPosition(View aView) {
        LayoutParams lp = (LayoutParams) aView.getLayoutParams();
        // resetViewToXPosition keeps the layout position in leftMargin, and a running translation
        // does not change it.
        return lp.leftMargin;
    }

    private void resetViewToXPosition(View aView, int aXPosition) {
        aView.clearAnimation();
        LayoutParams lp = (LayoutParams) aView.getLayoutParams();
        // The negative right margin keeps the view's width while shifting it right by aXPosition.
        lp.setMargins(aXPosition, 0, -aXPosition, 0);
        aView.setLayoutParams(lp);

        mAlphaView.clearAnimation();
        // The overlay takes the same layout params object, so it moves with the view; mAlphaView
        // must already be set.
        mAlphaView.setLayoutParams(lp);
        int alphaViewWidth = mAlphaView.getWidth();
        // Alpha grows with the offset: x 540 on a 1080 px wide overlay gives 127.
        int alpha = (int) (((float) aXPosition / alphaViewWidth) * 255);
        mAlphaView.getBackground().setAlpha(alpha);

    }

    private void animateViewToXPosition(final View aView, final int aXPosition, final AnimationStopListener aAnimationListener) {
        aView.clearAnimation();

        int currentX = getViewXPosition(aView);
        // The translation is relative to the current margin, so moving from x 300 to 1030
        // translates by 730.
        TranslateAnimation translate = new TranslateAnimation(0, aXPosition
                - currentX, 0, 0);
        translate.setInterpolator(new DecelerateInterpolator(1.0f));

        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (aAnimationListener != null) {
                    // The caller's listener runs before the final margins are committed.
                    aAnimationListener.animationDidStop();
                }

                aView.clearAnimation();
                // Commits the end position as margins and clears the animation, so the fillAfter
                // offset is not added on top of the new margin.
                resetViewToXPosition(aView, aXPosition);

            }
        });

        translate.setDuration(130);
        translate.reset();
        translate.setFillAfter(true);
        mTopView.clearAnimation();
        // The same animation drives both the top view and the overlay whatever aView is, so both
        // reach the target together.
        mTopView.startAnimation(translate);

        mAlphaView.clearAnimation();
        mAlphaView.startAnimation(translate);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean isIntercept = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: // Down event is intercepted by child

                Log.d("Intercept", "ACTION_DOWN");
                // The down event is only recorded and forwarded to touchListener, so
                // mSlideStartPosition is set even when a child consumes the event. Returning false
                // lets the children receive it.
                velocityTracker.clear();
                velocityTracker.addMovement(event);
                touchListener.onTouch(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("Intercept", "ACTION_MOVE");
                velocityTracker.addMovement(event);
                // Velocities are in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);

                float vX = Math.abs(velocityTracker.getXVelocity());
                float vY = Math.abs(velocityTracker.getYVelocity());

                // Moves slower than 50 dp/s horizontally, or faster than 300 dp/s vertically, stay
                // with the children.
                if (vX <= ViewUtils.convertDpToPixel(50, getContext())
                        || vY > ViewUtils.convertDpToPixel(300, getContext())) {
                    isIntercept = false;
                }


                else if (mSlideViewState == SlideViewState.Closed) {
                    isIntercept = false;
                } else {
                    // Only an open container takes over the move. From then on, events go to
                    // touchListener and the children receive a cancel.
                    isIntercept = true; // intercepted by parent
                }
                break;
            default:
                break;
        }
        return isIntercept;
    }

    private enum SwipeDirection {
        Left, Right;
    }

    public enum SlideViewState {
        Closed, Opened;
    }


    private abstract class SwipeGestureListener {
        public abstract void swipeGestureDidFinish(SwipeDirection swipeDirection);

        public abstract void swipeGestureCanceled(SwipeDirection swipeDirection);
    }

    private abstract class AnimationStopListener {
        public abstract void animationDidStop();
    }

    private class SwipeGesture {
        private long mSwipebeginTime;
        private long mSwipeBeginLocation;
        private boolean isSwipeBegan = false;
        private SwipeGestureListener mSwipeGestureListener;

        public void swipeBeginWithLocation(int location) {
            isSwipeBegan = true;
            mSwipeBeginLocation = location;
            mSwipebeginTime = System.currentTimeMillis();
        }

        public boolean swipeEndWithLocation(int location) {
            boolean result = false;
            long distance = location - mSwipeBeginLocation;
            // The extra 1 ms keeps the division defined when the release lands in the same
            // millisecond as the start.
            long timeUsed = System.currentTimeMillis() - mSwipebeginTime + 1;
            // Signed pixels per second: 200 px in 99 ms gives a timeUsed of 100 and a velocity of
            // 2000.
            long velocity = (1000 * distance) / timeUsed;

            if (Math.abs(velocity) > swipeMinVelocity
                    || Math.abs(distance) > swipeMinDistance) {
                result = true;
            }

            // A zero distance counts as Right. When a listener is set, exactly one of the two
            // callbacks runs.
            SwipeDirection direction = (distance < 0) ? SwipeDirection.Left : SwipeDirection.Right;
            if (mSwipeGestureListener != null && result) {
                mSwipeGestureListener.swipeGestureDidFinish(direction);
            }

            if (mSwipeGestureListener != null && !result) {
                mSwipeGestureListener.swipeGestureCanceled(direction);
            }

            isSwipeBegan = false;
            return result;
        }

        public void resetSwipeGesture() {
            isSwipeBegan = false;
        }

        public void setSwipeGestureListener(SwipeGestureListener swipeGestureListener) {
            mSwipeGestureListener = swipeGestureListener;
        }

        public boolean isSwipeBegan() {
            return isSwipeBegan;
        }
    }

    private class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("parent", "ACTION_DOWN");

                    // The start x of the drag, set here directly or through onInterceptTouchEvent
                    // when a child takes the down event.
                    mSlideStartPosition = (int) event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    int endLocation = (int) event.getX();
                    // A release without a started swipe is a tap and only clears the gesture.
                    if (mSwipeGesture.isSwipeBegan()) {
                        mSwipeGesture.swipeEndWithLocation(endLocation);
                    } else {
                        mSwipeGesture.resetSwipeGesture();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mSwipeGesture.isSwipeBegan()) {
                        mSwipeGesture.resetSwipeGesture();
                        // A cancelled drag snaps the top view back to the current state's
                        // position.
                        setSlideViewState(mSlideViewState);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d("parent", "ACTION_MOVE");

                    int slideCurrentPosition = (int) event.getX();

                    if (!mSwipeGesture.isSwipeBegan()) {
                        // A swipe starts once the finger moves more than 10 px from the down
                        // point, and the swipe's start is that down point, not the current x.
                        if (Math.abs(slideCurrentPosition - mSlideStartPosition) > 10) {
                            mSwipeGesture.swipeBeginWithLocation(mSlideStartPosition);
                        }
                        break;
                    } else {

                        // Only a drag toward the other state moves the view: right while closed or
                        // left while open. Drags in the opposite direction are ignored.
                        if (slideCurrentPosition - mSlideStartPosition > 0
                                && mSlideViewState == SlideViewState.Closed) {

                            //reset the position
                            int newPosition = slideCurrentPosition - mSlideStartPosition;
                            if (newPosition < 0) {
                                newPosition = 0;
                            }
                            resetViewToXPosition(mTopView, newPosition);
                        } else if (slideCurrentPosition - mSlideStartPosition < 0
                                && mSlideViewState == SlideViewState.Opened) {

                            //reset the position
                            int newPosition = mTopView.getMeasuredWidth() - mTopViewOffset - (mSlideStartPosition - slideCurrentPosition);
                            // Drags while open count back from the open position: a width of 1080,
                            // an offset of 50 and a 300 px drag to the left give 730, floored at
                            // 0.
                            if (newPosition < 0) {
                                newPosition = 0;
                            }
                            resetViewToXPosition(mTopView, newPosition);
                        }
                        break;
                    }
            }

            // Every event is consumed, so the rest of the gesture keeps arriving here.
            return true;
        }

    }

}
