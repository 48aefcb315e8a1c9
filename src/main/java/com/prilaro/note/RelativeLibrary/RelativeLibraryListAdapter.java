/*
 * Shows the items already related to a note by returning the storage's own list, not a copy, from
 * getLibraryList. Any change to that list then shows up after the next reloadData, whether it
 * comes from removeLibraryAtIndex here or from additions made by the activity. Cells can slide in
 * both directions.
 */
package com.prilaro.note.RelativeLibrary;

import android.content.Context;

import com.prilaro.note.LibraryItemList.CompanyItemListCell;
import com.prilaro.note.LibraryItemList.ContactItemListCell;
import com.prilaro.note.LibraryItemList.ExhibitionItemListCell;
import com.prilaro.note.LibraryItemList.LibraryItemListAdapter;
import com.prilaro.note.LibraryItemList.ProductItemListCell;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.ArrayList;
import java.util.List;

public class RelativeLibraryListAdapter extends LibraryItemListAdapter
{
    /**
     * Shared with the activity, which appends to its list; this adapter removes from it.
     */
    private RelativeLibraryItemListStorage    relativeLibraryStorage;

    public RelativeLibraryListAdapter(Context context,
            RelativeLibraryItemListStorage relativeLibraryStorage)
    {
        // getLibraryList returns an empty list while this field is still null, which covers the
        // superclass constructor running before the assignment.
        super(context, relativeLibraryStorage.libraryType);
        this.relativeLibraryStorage = relativeLibraryStorage;

        reloadData();
    }

    /**
     * Uses ArrayList.remove(int), so index must be from 0 to size minus 1 or an
     * IndexOutOfBoundsException is thrown. Later items shift down by one, which the reload then
     * shows.
     */
    public void removeLibraryAtIndex(int index)
    {
        if (this.relativeLibraryStorage != null)
        {
            this.relativeLibraryStorage.libraryItemList.remove(index);
            reloadData();
        }
    }

    @Override
    protected List<LibraryItemInterface> getLibraryList()
    {
        if (relativeLibraryStorage == null)
        {
            return new ArrayList<LibraryItemInterface>();
        }
        else
        {
            // Returned by reference, so the activity's addAll and the removals here are both
            // visible on reload.
            return relativeLibraryStorage.libraryItemList;
        }
    }

    @Override
    protected SlideSwitchCell createCell(Context context)
    {
        // Types 0 to 3 get a cell; any other type yields null.
        int libraryType = relativeLibraryStorage.libraryType;

        SlideSwitchCell cell = null;
        // Both slide directions are enabled for each type.
        if (libraryType == NoteData.TYPE_PRODUCT)
        {
            ProductItemListCell productCell = new ProductItemListCell(context);
            productCell.setSlideLeftEnable(true);
            productCell.setSlideRightEnable(true);
            cell = productCell;
        }
        else if (libraryType == NoteData.TYPE_COMPANY)
        {
            CompanyItemListCell companyCell = new CompanyItemListCell(context);
            companyCell.setSlideLeftEnable(true);
            companyCell.setSlideRightEnable(true);

            cell = companyCell;
        }
        else if (libraryType == NoteData.TYPE_CONTACT)
        {
            ContactItemListCell contactCell = new ContactItemListCell(context);
            contactCell.setSlideLeftEnable(true);
            contactCell.setSlideRightEnable(true);

            cell = contactCell;
        }
        else if (libraryType == NoteData.TYPE_SIGNIN)
        {
            ExhibitionItemListCell exhibitionCell = new ExhibitionItemListCell(context);
            exhibitionCell.setSlideLeftEnable(true);
            exhibitionCell.setSlideRightEnable(true);

            cell = exhibitionCell;
        }

        return cell;
    }

    @Override
    protected SlideSwitchCell updateCellContent(SlideSwitchCell cell,
            int position, LibraryItemInterface libraryItem)
    {
        // The casts follow the same type branches as createCell, so each cell is of the class
        // created for that type; other types return null.
        int libraryType = relativeLibraryStorage.libraryType;

        SlideSwitchCell ret = null;
        if (libraryType == NoteData.TYPE_PRODUCT)
        {
            ProductItemListCell productCell = (ProductItemListCell) cell;
            productCell.setLibraryItem(libraryItem);

            ret = productCell;
        }
        else if (libraryType == NoteData.TYPE_COMPANY)
        {
            CompanyItemListCell companyCell = (CompanyItemListCell) cell;
            companyCell.setLibraryItem(libraryItem);

            ret = companyCell;
        }
        else if (libraryType == NoteData.TYPE_CONTACT)
        {
            ContactItemListCell contactCell = (ContactItemListCell) cell;
            contactCell.setLibraryItem(libraryItem);
            ret = contactCell;
        }
        else if (libraryType == NoteData.TYPE_SIGNIN)
        {
            ExhibitionItemListCell exhibitionCell = (ExhibitionItemListCell) cell;
            exhibitionCell.setLibraryItem(libraryItem);
            ret = exhibitionCell;
        }

        return ret;
    }

}
