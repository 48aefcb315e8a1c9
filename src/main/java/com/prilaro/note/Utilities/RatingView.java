/*
 * Shows an integer rating as a horizontal row of star ImageViews and, once made clickable, lets a
 * tap set it. The star count and the empty and full drawables come from the RatingView styleable,
 * read once at construction. A tap on the star at zero-based index i sets rating i+1 and notifies
 * the listener.
 */
package com.prilaro.note.Utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilaro.note.R;

import java.util.ArrayList;

public class RatingView extends LinearLayout {
	public interface RatingViewChangeListener{
		public void ratingDidChange(RatingView ratingView, int value);
	}
	private boolean starClickable;
	private int numberOfStars;
	private Drawable emptyStarDrawable;
	private Drawable fullStarDrawable;
	private ArrayList<ImageView> starViews;
	private RatingViewChangeListener ratingListener;

	/**
	 * This constructor builds the stars from the default attribute values.
	 */
	public RatingView(Context context) {
		super(context);
		initWithAttributes(null);
	}
	public RatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithAttributes(attrs);
	}
	
	private void initWithAttributes(AttributeSet attrs){
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RatingView);
		// Indexes 0 to 2 are the star count (default 6), the empty drawable and the full drawable;
		// all are read before the array is recycled.
		numberOfStars = typedArray.getInteger(0, 6);
		emptyStarDrawable = typedArray.getDrawable(1);
		fullStarDrawable = typedArray.getDrawable(2);
		setupStarViews();
		setRating(0);
		typedArray.recycle();
		
		// Taps are ignored until setStarClickable(true) is called.
		starClickable = false;
	}
	
	/**
	 * Fills stars 1 through rating and empties the rest: with 5 stars, 3 gives three full and two
	 * empty stars. A rating of 0 or less empties all, and anything above the count fills all.
	 * Calling it does not notify the listener.
	 */
	public void setRating(int rating){
		int startIndex = 1;
		for (ImageView startImageView : starViews) {
			if(startIndex <= rating){
				startImageView.setImageDrawable(fullStarDrawable);
			}else {
				startImageView.setImageDrawable(emptyStarDrawable);
			}
			startIndex++;
		}
	}
	
	
	private void setupStarViews(){
		this.setOrientation(HORIZONTAL);
		starViews = new ArrayList<ImageView>();
		for(int i=0; i<numberOfStars; i++){
			ImageView imageView = new ImageView(getContext());
			imageView.setClickable(true);
			imageView.setOnClickListener(new ClickListener(i));
			LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			this.addView(imageView, rlp);
			starViews.add(imageView);
		}
		
	}
	private class ClickListener implements OnClickListener{
		private int starIndex;
		public ClickListener(int starIndex){
			this.starIndex = starIndex;
		}
		@Override
		public void onClick(View v) {
			// Only taps notify the listener, and only while the stars are clickable.
			if(starClickable == true){
				setRating(starIndex+1);
				if(ratingListener!=null){
					ratingListener.ratingDidChange(RatingView.this, starIndex+1);
				}
			}
		}
		
	}
	
	public boolean isStarClickable() {
		return starClickable;
	}
	public void setStarClickable(boolean starClickable) {
		this.starClickable = starClickable;
	}
	public RatingViewChangeListener getRatingListener() {
		return ratingListener;
	}
	public void setRatingListener(RatingViewChangeListener ratingListener) {
		this.ratingListener = ratingListener;
	}
	
}
