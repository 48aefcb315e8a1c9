/*
 * Base row view for library lists: it inflates the shared bottom layout and installs it at full
 * size behind the cell's slidable content, and subclasses add the top view.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prilaro.note.R;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;

public class LibraryItemListCell extends SlideSwitchCell {
	private LayoutInflater inflater;

	public LibraryItemListCell(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		
		ViewGroup bottomView = (ViewGroup)inflater.inflate(R.layout.item_note_list_bottom_view, null);
		// The bottom layout is inflated without a parent, so it gets explicit full-size layout
		// params here.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setBottomView(bottomView, params);
	}
}
