/*
 * Keeps a list of library items loaded by a subclass and serves them as rows of a slide-switch
 * list. While search text is set it shows a name-filtered copy, and otherwise the full list.
 * Subclasses supply the source list, create cells and fill them. reloadData pulls a fresh list,
 * rebuilds the filtered copy and redraws. applyFilterWithText lowercases the query and refilters,
 * and clearFilter empties it so rows come from the full list again. Every row-facing method goes
 * through getTargetList, so row indices are positions in whichever list is shown.
 */
package com.prilaro.note.LibraryItemList;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListAdapter;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.interfaces.SearchableListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class LibraryItemListAdapter extends SlideSwitchListAdapter implements SearchableListAdapter {
	/**
	 * Used only to create new cells in cellForRow.
	 */
	private Context context;
    /**
     * Full, unfiltered list, replaced wholesale by reloadData.
     */
    private List<LibraryItemInterface> libraryList;
    private String searchText;

    /**
     * Rebuilt by updateFilterArray and only read while searchText is non-empty.
     */
    private List<LibraryItemInterface> filteredLibraryList;
    /**
     * Compared against the NoteData type constants in updateFilterArray to pick the class each
     * item is cast to before its name is read.
     */
    private int libraryType; // 0 -- product, 1 -- company, 2 -- contact, 3 -- exhibition

    protected abstract SlideSwitchCell createCell(Context context);
    protected abstract SlideSwitchCell updateCellContent(SlideSwitchCell cell, int row, LibraryItemInterface item);
    /**
     * Called by reloadData from the first constructor, before the subclass constructor body has
     * run, so implementations must not depend on subclass fields.
     */
    protected abstract List<LibraryItemInterface> getLibraryList();

    public LibraryItemInterface getLibraryItemAtIndex(int index) {
        // Returns null instead of throwing for an out-of-range index or a missing list. The index
        // is into the rows shown, the filtered list during a search.
        if (getTargetList() != null && index >=0 && index < getTargetList().size()) {
            return getTargetList().get(index);
        }

        return null;
    }

    /**
     * Loads the list at once through getLibraryList, so rows are available as soon as the adapter
     * exists.
     */
    public LibraryItemListAdapter(Context context, int libraryType) {
        this.context = context;
        libraryList = new ArrayList<LibraryItemInterface>();
        searchText = "";
        filteredLibraryList = new ArrayList<LibraryItemInterface>();
        this.libraryType = libraryType;

        reloadData();
    }

    /**
     * Uses the given list as is. The filtered list starts empty, which is harmless because
     * searchText is empty and rows come from the given list.
     */
    public LibraryItemListAdapter(Context context, List<LibraryItemInterface> library, int libraryType) {
        this.context = context;
        libraryList = library;
        searchText = "";
        filteredLibraryList = new ArrayList<LibraryItemInterface>();
        this.libraryType = libraryType;

        notifyDataSetChanged();
    }

    /**
     * The list is replaced before refiltering so an active search is applied to the new data, and
     * redrawing comes last so the view sees both.
     */
    public void reloadData() {
        libraryList = getLibraryList();
        updateFilterArray();
        notifyDataSetChanged();
    }

    @Override
    protected int numberOfRows() {
        // During a search this is the number of matches, not the full list size.
        return getTargetList().size();
    }

    @Override
    protected SlideSwitchCell cellForRow(int row, View view) {
        // A recycled view is reused as is, and only a missing one is created. The cast relies on
        // createCell returning the cell type that updateCellContent expects.
        if (view == null) {
            view = createCell(context);
        }
        
        LibraryItemInterface libraryItem = getTargetList().get(row);
        
        // update cell content;
        return updateCellContent((SlideSwitchCell)view, row, libraryItem);
    }

    @Override
    protected int cellTypeForRow(int row) {
        // A single cell type, so any recycled view fits any row.
        return 0;
    }

    private List<LibraryItemInterface> getTargetList() {
        List<LibraryItemInterface> list;
        // A null or empty query shows the full list, and any other text shows the filtered copy.
        if (searchText != null && searchText.length() > 0) {
            list = filteredLibraryList;
        } else {
            list = libraryList;
        }
        return list;
    }

    private void updateFilterArray() {
        // Cleared first so no stale matches remain. With an empty query, contains("") is true, so
        // every item of a known type is copied.
        filteredLibraryList.clear();

        int type = this.libraryType;

        // An item matches when its lowercased name contains the lowercased query: the name "Blue
        // Pen" matches the query "pen". Items of a type none of the branches handle are never
        // added.
        for (LibraryItemInterface item : libraryList) {
            if (type == NoteData.TYPE_PRODUCT) {
                // product;
                ProductData pd = (ProductData)item;
                if (pd.getName().toLowerCase().contains(searchText)) {
                    filteredLibraryList.add(item);
                }
            } else if (type == NoteData.TYPE_COMPANY) {
                // company;
                CompanyData cd = (CompanyData)item;
                if (cd.getName().toLowerCase().contains(searchText)) {
                    filteredLibraryList.add(item);
                }

            } else if (type == NoteData.TYPE_CONTACT) {
                // contact;
                ContactData cd = (ContactData)item;
                if (cd.getName().toLowerCase().contains(searchText)) {
                    filteredLibraryList.add(item);
                }
            } else if (type == NoteData.TYPE_SIGNIN) {
                // The sign-in type is matched against ExhibitionData names.
                ExhibitionData ed = (ExhibitionData)item;
                if (ed.getName().toLowerCase().contains(searchText)) {
                    filteredLibraryList.add(item);
                }
            }
        }
    }

	@Override
	public void applyFilterWithText(String text) {
        Log.i("jie", "apply filter : " + text);
        // text must be non-null. It is lowercased once here so the matching in updateFilterArray
        // ignores case.
        searchText = text.toLowerCase();
        updateFilterArray();
        notifyDataSetChanged();
	}

	@Override
	public void clearFilter() {
        // Refiltering with an empty query copies every item again before the redraw.
        searchText = "";
        updateFilterArray();
        notifyDataSetChanged();
	}
}
