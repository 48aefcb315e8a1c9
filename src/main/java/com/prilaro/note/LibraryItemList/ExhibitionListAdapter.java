/*
 * Binds exhibition rows. It is built with TYPE_SIGNIN, the same constant LibraryItemListActivity
 * titles as the check-in list. It fetches that type's items from the Database singleton and shows
 * each in an ExhibitionItemListCell with sliding turned off both ways.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.List;

public class ExhibitionListAdapter extends LibraryItemListAdapter
{
    public ExhibitionListAdapter(Context context)
    {
        super(context, NoteData.TYPE_SIGNIN);
    }

    @Override
    protected List<LibraryItemInterface> getLibraryList()
    {
        return Database.getInstance().getLibraryItemList(NoteData.TYPE_SIGNIN);
    }

    @Override
    protected SlideSwitchCell createCell(Context context)
    {
        return new ExhibitionItemListCell(context);
    }

    @Override
    protected SlideSwitchCell updateCellContent(SlideSwitchCell cell, int position, LibraryItemInterface libraryItem)
    {
        ExhibitionItemListCell exhibitionCell = (ExhibitionItemListCell)cell;
        // Both slide directions are set on every bind, so no earlier setting carries over.
        exhibitionCell.setSlideLeftEnable(false);
        exhibitionCell.setSlideRightEnable(false);
        exhibitionCell.setLibraryItem(libraryItem);
        return exhibitionCell;
    }
}
