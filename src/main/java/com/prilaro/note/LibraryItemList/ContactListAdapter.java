/*
 * Binds the database's contact library items to ContactItemListCell rows. The base adapter is
 * given the contact type, and getLibraryList fetches contacts from the Database singleton. Each
 * bound cell has both slide directions turned off before its fields are filled.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;

import java.util.List;

public class ContactListAdapter extends LibraryItemListAdapter
{
    public ContactListAdapter(Context context)
    {
        super(context, NoteData.TYPE_CONTACT);
    }

    @Override
    protected List<LibraryItemInterface> getLibraryList()
    {
        return Database.getInstance().getLibraryItemList(NoteData.TYPE_CONTACT);
    }

    @Override
    protected SlideSwitchCell createCell(Context context)
    {
        return new ContactItemListCell(context);
    }

    @Override
    protected SlideSwitchCell updateCellContent(SlideSwitchCell cell, int position, LibraryItemInterface libraryItem)
    {
        ContactItemListCell contactCell = (ContactItemListCell)cell;
        // Sliding is set off on every bind, whatever the cell had before.
        contactCell.setSlideLeftEnable(false);
        contactCell.setSlideRightEnable(false);
        contactCell.setLibraryItem(libraryItem);
        return contactCell;
    }
}
