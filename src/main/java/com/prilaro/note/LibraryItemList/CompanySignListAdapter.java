/*
 * Lists a caller-supplied set of companies in CompanyItemListCell rows, where CompanyListAdapter
 * reads them from the database instead. Each row may slide right but not left. The list given to
 * the two-argument constructor is kept and returned by getLibraryList.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.List;

public class CompanySignListAdapter extends LibraryItemListAdapter
{
    private List<LibraryItemInterface> companyList;

    /**
     * With this constructor companyList stays null, so getLibraryList returns null.
     */
    public CompanySignListAdapter(Context context)
    {
        super(context, NoteData.TYPE_COMPANY);
    }

    public CompanySignListAdapter(Context context, List<LibraryItemInterface> companyList)
    {
        super(context, companyList, NoteData.TYPE_COMPANY);
        this.companyList = companyList;
    }

    @Override
    protected List<LibraryItemInterface> getLibraryList()
    {
        return companyList;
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
        companyCell.setSlideLeftEnable(false);
        // Enabling the right slide is the only difference from CompanyListAdapter's binding.
        companyCell.setSlideRightEnable(true);
        companyCell.setLibraryItem(libraryItem);
        return companyCell;
    }
}
