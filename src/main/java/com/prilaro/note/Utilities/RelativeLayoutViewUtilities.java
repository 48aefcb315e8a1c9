/*
 * Positions and animates views inside a RelativeLayout by reading and writing their layout
 * margins, treating leftMargin and topMargin as the view's x and y. Each animation moves the view
 * only visually with a TranslateAnimation. When it ends, the animation is cleared and the target
 * position is committed through the margins, so layout matches what was drawn. Every method casts
 * the layout params to RelativeLayout.LayoutParams, so any other params type throws
 * ClassCastException.
 */
package com.prilaro.note.Utilities;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class RelativeLayoutViewUtilities {
	public abstract static class AnimationStopListener{
		public abstract void animationDidStop();
	}
	
	public static int getViewXPosition(View view){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		return layoutParams.leftMargin;
	}
	
	public static int getViewYPosition(View view){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		return layoutParams.topMargin;
	}
	
	/**
	 * Sets the right margin to minus the left one, so the view's horizontal slot is shifted by x
	 * rather than narrowed; the top and bottom margins are reset to 0.
	 */
	public static void resetViewToXPosition(View view, int xPosition){
		view.clearAnimation();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(xPosition, 0, -xPosition, 0);
		view.setLayoutParams(params);
	}
	public static void resetViewToYPosition(View view, int yPosition){
		view.clearAnimation();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(0, yPosition, 0, -yPosition);
		view.setLayoutParams(params);
	}
	/**
	 * Right and bottom margins are the space left in the parent: with a parent 1080 wide, x 100
	 * and width 300, the right margin is 680. The parent must already be laid out, since a zero
	 * width before layout gives negative margins.
	 */
	public static void resetViewWithFrame(ViewGroup parentView, View view, int x, int y, int width, int height){
		view.clearAnimation();
		int parentWidth = parentView.getWidth();
		int parentHeight = parentView.getHeight();
		int rightMargin = parentWidth - x - width;
		int bottomMargin = parentHeight - y - height;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.setMargins(x, y, rightMargin, bottomMargin);
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
	
	public static void animateViewToXPosition(final View view, final int xPosition, int duration, final AnimationStopListener stopListener){
		view.clearAnimation();
		// The translation is relative to the current margin, so moving from 40 to 200 animates by
		// 160 pixels.
		int currentX = getViewXPosition(view);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, xPosition-currentX, 0, 0);
		translateAnimation.setInterpolator(new DecelerateInterpolator(1));
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			// Makes the listener call and the margin reset run once even if onAnimationEnd is
			// delivered again.
			private boolean animationEnded = false;
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				if(animationEnded == false){
					animationEnded = true;
					if(stopListener != null){
						// The listener runs before the margins change, so it still sees the old
						// position.
						stopListener.animationDidStop();
					}
					view.clearAnimation();
					resetViewToXPosition(view, xPosition);
				}
			}
		});
		translateAnimation.setDuration(duration);
		translateAnimation.reset();
		// Keeps the view drawn at the end point until the margins are committed, so it does not
		// jump back to the start.
		translateAnimation.setFillAfter(true);
		view.clearAnimation();
		view.startAnimation(translateAnimation);
	}
	
	public static void animateViewToYPosition(final View view, final int yPosition, int duration, final AnimationStopListener stopListener){
		view.clearAnimation();
		int currentY = getViewYPosition(view);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, yPosition-currentY);
		translateAnimation.setInterpolator(new DecelerateInterpolator(1));
		translateAnimation.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				if(stopListener != null){
					stopListener.animationDidStop();
				}
				view.clearAnimation();
				resetViewToYPosition(view, yPosition);
			}
		});
		translateAnimation.setDuration(duration);
		translateAnimation.reset();
		translateAnimation.setFillAfter(true);
		view.clearAnimation();
		view.startAnimation(translateAnimation);
	}
	
	public static void scaleAnimationTest(View view){
		view.clearAnimation();
		// Scales from 1 to 1 on both axes, so the view's size does not change.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 1);
		scaleAnimation.reset();
		scaleAnimation.setFillAfter(true);
		view.startAnimation(scaleAnimation);
	}
}
