/*
 * Reuses NoteListTopBar unchanged except that the right button is INVISIBLE in every mode, so it
 * keeps its layout space while the inherited images stay loaded.
 */
package com.prilaro.note.views.TopBar;

import android.content.Context;
import android.util.AttributeSet;

public class NoteListTopBarWithoutRightButton extends NoteListTopBar {

	public NoteListTopBarWithoutRightButton(Context context) {
		super(context);
	}

	public NoteListTopBarWithoutRightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteListTopBarWithoutRightButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int rightButtonVisibility(Mode editMode) {
		return INVISIBLE;
	}

}
