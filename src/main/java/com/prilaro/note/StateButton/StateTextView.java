/*
 * A text view that switches its text color between two values when told NORMAL or HIGHLIGHTED.
 * Both colors come from XML attributes in the attribute constructors, or from the setters. The
 * initial NORMAL call applies the normal color right away. A setter does not recolor the text
 * until the next changeState call.
 */
package com.prilaro.note.StateButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilaro.note.R;

public class StateTextView extends TextView implements StateChangeable{

	/**
	 * Both colors are ARGB ints. An unset color stays 0, which is fully transparent.
	 */
	private int normalTextColor;
	private int highlightedTextColor;

	public StateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
		initialization();
	}

	public StateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
		initialization();
	}

	public StateTextView(Context context){
		super(context);
		initialization();
	}

	/**
	 * A missing attribute yields the default 0, so the matching state renders transparent text.
	 */
	private void initAttributes(Context context, AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.StateTextView);
		// index 0: normal text color, index 1: highlighted text color
		normalTextColor = typedArray.getColor(R.styleable.StateTextView_normalTextColor, 0);
		highlightedTextColor = typedArray.getColor(R.styleable.StateTextView_highlightedTextColor, 0);
		typedArray.recycle();
	}

	private void initialization(){
		changeState(ViewState.NORMAL);
	}

	@Override
	public void changeState(ViewState state) {
		if(state == ViewState.NORMAL){
			this.setTextColor(normalTextColor);
		}
		else if(state == ViewState.HIGHLIGHTED){
			this.setTextColor(highlightedTextColor);
		}
	}

	public int getNormalTextColor() {
		return normalTextColor;
	}

	/**
	 * Stores the color only. The text keeps its current color until changeState runs again.
	 */
	public void setNormalTextColor(int normalTextColor) {
		this.normalTextColor = normalTextColor;
	}

	public int getHighlightedTextColor() {
		return highlightedTextColor;
	}

	public void setHighlightedTextColor(int highlightedTextColor) {
		this.highlightedTextColor = highlightedTextColor;
	}
}
