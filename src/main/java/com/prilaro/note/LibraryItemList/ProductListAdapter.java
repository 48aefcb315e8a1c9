/*
 * Product adapter: it loads product-type items from the database singleton, creates
 * ProductItemListCell rows and fills them with sliding turned off in both directions.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.List;

public class ProductListAdapter extends LibraryItemListAdapter {
	
	public ProductListAdapter(Context context) {
		super(context, NoteData.TYPE_PRODUCT);
	}
	
	@Override
	protected List<LibraryItemInterface> getLibraryList() {
		return Database.getInstance().getLibraryItemList(NoteData.TYPE_PRODUCT);
	}

	@Override
	protected SlideSwitchCell createCell(Context context) {
		return new ProductItemListCell(context);
	}

	@Override
	protected SlideSwitchCell updateCellContent(SlideSwitchCell cell, int row,
			LibraryItemInterface item) {
		// The cast holds because createCell only ever makes ProductItemListCell.
		ProductItemListCell productCell = (ProductItemListCell)cell;

		// Sliding is disabled on every bind, so each row, recycled or new, stays fixed in place.
		productCell.setSlideLeftEnable(false);
		productCell.setSlideRightEnable(false);
		
		//update cell;
		productCell.setLibraryItem(item);
		return productCell;
	}

}
