/*
 * An image view that shows one bitmap for NORMAL and another for HIGHLIGHTED. The two attribute
 * constructors decode the bitmaps from XML attributes. The one-argument constructor leaves both
 * bitmaps null until the setters supply them. When the bitmap for the requested state is null, the
 * view keeps whatever image it already shows. The setters only store a bitmap, so a new bitmap
 * appears on the next changeState call.
 */
package com.prilaro.note.StateButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prilaro.note.R;

public class StateImageView extends ImageView implements StateChangeable {

	private Bitmap normalBackgroundBitmap;
	private Bitmap highlightedBackgroundBitmap;

	public StateImageView(Context context) {
		super(context);
		initialization();
	}

	public StateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
		initialization();
	}

	public StateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
		initialization();
	}

	/**
	 * Decodes each bitmap once, at construction, and only if its attribute is present. A missing
	 * attribute leaves that field null rather than using resource id 0.
	 */
	private void initAttributes(Context context, AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.StateImageView);
		// index 0: normal background, index 1: highlighted background
		if(typedArray.hasValue(R.styleable.StateImageView_normalBackground)){
			int normalBackgroundResourceId = typedArray.getResourceId(
				R.styleable.StateImageView_normalBackground,
				0);
			normalBackgroundBitmap = BitmapFactory.decodeResource(
				this.getResources(), normalBackgroundResourceId);
		}
		if(typedArray.hasValue(R.styleable.StateImageView_highlightedBackground)){
			int highlightedBackgroundResourceId = typedArray.getResourceId(
			R.styleable.StateImageView_highlightedBackground, 0);
			highlightedBackgroundBitmap = BitmapFactory.decodeResource(
			this.getResources(), highlightedBackgroundResourceId);
		}

		// Frees the typed array for reuse. It must come after both reads.
		typedArray.recycle();
	}

	private void initialization(){
		// Shows the normal bitmap at once, so the view has its resting look before any touch.
		changeState(ViewState.NORMAL);
	}

	@Override
	public void changeState(ViewState state) {
		if(state == ViewState.NORMAL){
			if(normalBackgroundBitmap != null){
				setImageBitmap(normalBackgroundBitmap);
			}
		}
		else if(state == ViewState.HIGHLIGHTED){
			if(highlightedBackgroundBitmap != null){
				setImageBitmap(highlightedBackgroundBitmap);
			}
		}
	}

	public Bitmap getNormalBackgroundBitmap() {
		return normalBackgroundBitmap;
	}

	/**
	 * Stores the bitmap only. If the view is already in NORMAL, call changeState(ViewState.NORMAL)
	 * to display it.
	 */
	public void setNormalBackgroundBitmap(Bitmap normalBackgroundBitmap) {
		this.normalBackgroundBitmap = normalBackgroundBitmap;
	}

	public Bitmap getHighlightedBackgroundBitmap() {
		return highlightedBackgroundBitmap;
	}

	public void setHighlightedBackgroundBitmap(
			Bitmap highlightedBackgroundBitmap) {
		this.highlightedBackgroundBitmap = highlightedBackgroundBitmap;
	}
}
