/*
 * Backs the add screen of the relation list. It shows the items of one library type that the
 * database reports as not in the given storage's list, and turns the rows the user selected into a
 * new storage holding only those items. The unrelated list is fetched at construction and again
 * each time getLibraryList runs. getSelectedNewItemStorage indexes into whichever list was fetched
 * last, so row positions and that list must stay in step.
 */
package com.prilaro.note.RelativeLibrary;

import android.content.Context;

import com.prilaro.note.LibraryItemList.CompanyItemListCell;
import com.prilaro.note.LibraryItemList.ContactItemListCell;
import com.prilaro.note.LibraryItemList.ExhibitionItemListCell;
import com.prilaro.note.LibraryItemList.LibraryItemListAdapter;
import com.prilaro.note.LibraryItemList.ProductItemListCell;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.ArrayList;
import java.util.List;

public class RelativeAddLibraryListAdapter extends LibraryItemListAdapter
{
    /**
     * Storage passed in by the caller. Its type picks the cell class, and its item list is the set
     * to exclude from the database query; it is only read here, never changed.
     */
    private RelativeLibraryItemListStorage    relativeLibraryStorage;
    /**
     * Last list built from the database; selected row indices are resolved against it, so it must
     * match what the rows show.
     */
    private List<LibraryItemInterface>        notRelativeLibraryList;

    public RelativeAddLibraryListAdapter(Context context,
            RelativeLibraryItemListStorage relativeLibraryStorage)
    {
        // The superclass is built before the storage field is set, and getLibraryList falls back
        // to an empty list while the storage is still null.
        super(context, relativeLibraryStorage.libraryType);
        this.relativeLibraryStorage = relativeLibraryStorage;

        this.notRelativeLibraryList = Database.getInstance()
                .getNotInRelationObjectList(relativeLibraryStorage.libraryType,
                        relativeLibraryStorage.libraryItemList);
        reloadData();
    }

    /**
     * Builds a fresh storage of the same type from the selected rows. For example, an unrelated
     * list [A, B, C] with rows 0 and 2 selected gives [A, C]. valueKey is left unset, and with no
     * fetched list the result has an empty item list.
     */
    public RelativeLibraryItemListStorage getSelectedNewItemStorage()
    {
        RelativeLibraryItemListStorage newItemStorage = new RelativeLibraryItemListStorage();
        newItemStorage.libraryType = relativeLibraryStorage.libraryType;
        newItemStorage.libraryItemList = new ArrayList<LibraryItemInterface>();

        if (this.notRelativeLibraryList != null)
        {
            List<Integer> selectedRowIndexList = getSelectedRowIndexList();
            // Item order follows getSelectedRowIndexList, and each index must lie within the list
            // fetched last or get throws IndexOutOfBoundsException.
            for (Integer rowIndex : selectedRowIndexList)
            {
                LibraryItemInterface libraryItem = this.notRelativeLibraryList
                        .get(rowIndex);
                newItemStorage.libraryItemList.add(libraryItem);

            }
        }

        return newItemStorage;
    }

    @Override
    protected List<LibraryItemInterface> getLibraryList()
    {
        // Lists the items of this type that are not yet related
        if (relativeLibraryStorage == null)
        {
            // Also resets the cached list, so selection lookups made after this see an empty list
            // rather than a stale one.
            this.notRelativeLibraryList = new ArrayList<LibraryItemInterface>();
        }
        else
        {
            this.notRelativeLibraryList = Database.getInstance()
                    .getNotInRelationObjectList(
                            relativeLibraryStorage.libraryType,
                            relativeLibraryStorage.libraryItemList);
        }
        return notRelativeLibraryList;
    }

    @Override
    protected SlideSwitchCell createCell(Context context)
    {
        // Types 0 to 3 get a cell; any other type yields null here.
        int libraryType = relativeLibraryStorage.libraryType;

        SlideSwitchCell cell = null;
        // Left slide is off and right slide is on for every type, whereas the show adapter enables
        // both directions.
        if (libraryType == NoteData.TYPE_PRODUCT)
        {
            ProductItemListCell productCell = new ProductItemListCell(context);
            productCell.setSlideLeftEnable(false);
            productCell.setSlideRightEnable(true);
            cell = productCell;
        }
        else if (libraryType == NoteData.TYPE_COMPANY)
        {
            CompanyItemListCell companyCell = new CompanyItemListCell(context);
            companyCell.setSlideLeftEnable(false);
            companyCell.setSlideRightEnable(true);

            cell = companyCell;
        }
        else if (libraryType == NoteData.TYPE_CONTACT)
        {
            ContactItemListCell contactCell = new ContactItemListCell(context);
            contactCell.setSlideLeftEnable(false);
            contactCell.setSlideRightEnable(true);

            cell = contactCell;
        }
        else if (libraryType == NoteData.TYPE_SIGNIN)
        {
            ExhibitionItemListCell exhibitionCell = new ExhibitionItemListCell(context);
            exhibitionCell.setSlideLeftEnable(false);
            exhibitionCell.setSlideRightEnable(true);

            cell = exhibitionCell;
        }

        return cell;
    }

    @Override
    protected SlideSwitchCell updateCellContent(SlideSwitchCell cell,
            int position, LibraryItemInterface libraryItem)
    {
        // The branches mirror createCell, so each cast matches the class created for the same
        // type; a cell of another class would throw ClassCastException. A type without a branch
        // returns null.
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
