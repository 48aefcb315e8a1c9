/*
 * Binds the database's company library items to CompanyItemListCell rows. The base adapter is
 * given the company type, and getLibraryList fetches that type's items from the Database
 * singleton. Each bound cell has sliding turned off in both directions before its content is set.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.List;

public class CompanyListAdapter extends LibraryItemListAdapter
{
    public CompanyListAdapter(Context context)
    {
        super(context, NoteData.TYPE_COMPANY);
    }

    @Override
    protected List<LibraryItemInterface> getLibraryList()
    {
        return Database.getInstance().getLibraryItemList(NoteData.TYPE_COMPANY);
    }

    @Override
    protected SlideSwitchCell createCell(Context context)
    {
        return new CompanyItemListCell(context);
    }

    @Override
    protected SlideSwitchCell updateCellContent(SlideSwitchCell cell, int position, LibraryItemInterface libraryItem)
    {
        CompanyItemListCell companyCell = (CompanyItemListCell)cell;
        // Both slide directions are set on every bind, whatever the cell had before.
        companyCell.setSlideLeftEnable(false);
        companyCell.setSlideRightEnable(false);
        companyCell.setLibraryItem(libraryItem);
        return companyCell;
    }
}
