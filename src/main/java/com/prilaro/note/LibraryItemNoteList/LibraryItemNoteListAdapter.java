/*
 * Shows groups of notes as list rows, gets them from a pluggable data source, tracks selected
 * rows, searches, and routes taps and swipes to a listener. The constructor's reloadData does
 * nothing because no data source is set yet, so setDataSource and then reloadData must follow.
 * Selection is kept as row positions in a map. Cell state changes update it and switch the mode
 * between SEND_MODE and NORMAL. Search turns each matching note into its own one-note row.
 */
package com.prilaro.note.LibraryItemNoteList;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListView;
import com.prilaro.note.adapters.CommonListAdapter;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.interfaces.SearchableListAdapter;
import com.prilaro.note.interfaces.SlideSwitchCellStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

// control the note list UI
public class LibraryItemNoteListAdapter extends CommonListAdapter implements SlideSwitchCellStateListener,
		SlideSwitchListView.SlideSwitchCellClickEventListener, SearchableListAdapter {
	
	/**
	 * Passed to the data source when cells are created.
	 */
	private Context context;
	
	// each entry is a group of notes shown as one row
	private List<List<NoteData>> libraryItemNoteGroupList;
	/**
	 * Rows appear only after this is set and reloadData is called.
	 */
	private NoteListDataSource dataSource;

	/**
	 * getNoteList may return null, which reloadData treats as an empty list. createCell receives a
	 * value produced by getRowType.
	 */
	public interface NoteListDataSource {
		List<List<NoteData>> getNoteList();
		int getNoteCount();
		LibraryItemNoteListCell createCell(int rowType, Context context);
	}
	
	public NoteListDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(NoteListDataSource dataSource) {
		this.dataSource = dataSource;
	}

	public LibraryItemNoteListEventListener getListModeListener() {
		return listModeListener;
	}

	public void setListModeListener(LibraryItemNoteListEventListener listModeListener) {
		this.listModeListener = listModeListener;
	}

	private LibraryItemNoteListEventListener listModeListener;
	
	/**
	 * Keys are row positions written as decimal strings, and the values are unused empty strings.
	 * Positions refer to the list currently shown, which is why applying or clearing a filter
	 * clears this map.
	 */
	private HashMap<String, String> selectedRowMap;
	/**
	 * Recomputed from the selection count in slideSwitchCellStateDidChange.
	 */
	private ListMode listMode;

	public enum ListMode {
		SEND_MODE,
		DELETE_MODE,
		NORMAL
	}

	// list handler;
	public interface LibraryItemNoteListEventListener {
		//view-note
		void openNoteEditor(int noteId, int noteType);
		//view-note list
		void openNoteList(List<NoteData> itemData);
		
		void listDeleteRow(LibraryItemNoteListCell cell, List<NoteData> data, int rowIndex);
		void listModeDidChanged(LibraryItemNoteListAdapter listAdapter);
		void listSelectionDidChanged(LibraryItemNoteListAdapter listAdapter);
	}

    // search text
    private String searchText;
    /**
     * Each entry holds exactly one matching note.
     */
    private List<List<NoteData>> filteredItemNoteGroupList;

    /**
     * Does nothing while no data source is set.
     */
    public void reloadData() {
    	if (dataSource != null) {
    		List<List<NoteData>> list = dataSource.getNoteList();
    		if (list == null) {
    			list = new ArrayList<List<NoteData>>();
    		}
    		libraryItemNoteGroupList = list;
    		
            updateFilterArray();
    		notifyDataSetChanged();
    	}
    }

    protected LibraryItemNoteListCell createListCell(int rowType) {
    	// Returns null when no data source is set.
    	return dataSource == null ? null : dataSource.createCell(rowType, this.context);
    }
    
    protected List<NoteData> getNoteGroupAtIndex(int index) {
    	// Throws IndexOutOfBoundsException for an index outside the shown list.
    	return getTargetList().get(index);
    }
    
    protected int getNoteGroupCount() {
    	return getTargetList().size();
    }
	
	public LibraryItemNoteListAdapter(Context context) {
		this.context = context;
		this.selectedRowMap = new HashMap<String, String>();
		this.listMode = ListMode.NORMAL;
        libraryItemNoteGroupList = new ArrayList<List<NoteData>>();
        searchText = "";
        filteredItemNoteGroupList = new ArrayList<List<NoteData>>();
		reloadData();
	}
	
	/**
	 * Flattens every selected group into one list. The order follows HashMap key iteration, not
	 * row order, and each stored position must still be a valid row.
	 */
	public List<NoteData> getSelectedNoteList() {
		List<NoteData> noteList = new ArrayList<NoteData>();
		Set<String> keySet = selectedRowMap.keySet();
		for (String key: keySet) {
			int index = Integer.valueOf(key);
        	List<NoteData> noteGroup = getTargetList().get(index);
        	
    		noteList.addAll(noteGroup);
		}
		return noteList;
	}

	public List<Integer> getSelectedIndexList() {
		List<Integer> indexList = new ArrayList<Integer>();
		// The order follows HashMap key iteration, not row order.
		Set<String> keySet = selectedRowMap.keySet();
		for (String key: keySet) {
			int index = Integer.valueOf(key);			
    		indexList.add(index);
		}
		return indexList;
	}
	
	public void clearSelection() {
		// Redraws so that visible cells are rebound and shown as OFF.
		selectedRowMap.clear();
		notifyDataSetChanged();
	}
	
	public int getSelectedNoteCount() {
		// Counts selected rows, not notes, so a selected group of three notes counts as 1.
		return selectedRowMap.size();
	}

	public ListMode getListMode() {
		return listMode;
	}

	public void setListMode(ListMode listMode) {
		// Only stores the mode. The listener is not notified.
		this.listMode = listMode;
	}

    @Override
    public int getCount() {
        return getNoteGroupCount();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A cell is created only when there is no view to recycle. Its class is chosen from this
        // position's row type, and this adapter is attached once as its state listener.
        if (view == null) {
        	int rowType = this.getRowType(position);
            LibraryItemNoteListCell cell = createListCell(rowType);
            
            cell.setCellStateChangeListener(this);

            view = cell;
        }
        
        LibraryItemNoteListCell cellView = (LibraryItemNoteListCell)view;
        // Set on every bind because a recycled cell may have shown another row.
        cellView.setRowIndex(position);
        cellView.setRowPosition(position);
        List<NoteData> noteGroup = getNoteGroupAtIndex(position);
        cellView.setNotes(noteGroup);
        // A fresh listener on every bind, so a change in any cell's content redraws the whole
        // list.
        cellView.setContentChangeListener(new LibraryItemNoteListCell.NoteListCellContentChangeListener() {
			@Override
			public void cellContentDidChange() {
				notifyDataSetChanged();
			}
		});
        
        // The switch state is restored from the selection map because a recycled cell carries its
        // previous row's state. If row 4 is selected, key "4" is present and the cell shows
        // SELECT_ON.
        SlideSwitchCell.SwitchCellState state = SlideSwitchCell.SwitchCellState.OFF;
        String rowKey = String.valueOf(position);
		if (selectedRowMap.get(rowKey) != null) {
			state = SlideSwitchCell.SwitchCellState.SELECT_ON;
		}
		cellView.setSwitchState(state);
        
        return cellView;
    }
    
    @Override
	public void slideSwitchCellStateDidChange(SlideSwitchCell s_cell) {
    	LibraryItemNoteListCell cell = (LibraryItemNoteListCell)s_cell;
    	SlideSwitchCell.SwitchCellState state = cell.getSwitchState();
    	int position = cell.getRowPosition();
    	String rowKey = String.valueOf(position);
    	
    	// DELETE_ON neither adds nor removes the selection key, so a row keeps its selection
    	// through a delete swipe.
    	if (state == SlideSwitchCell.SwitchCellState.SELECT_ON) {
    		selectedRowMap.put(rowKey, "");
    	} else if (state == SlideSwitchCell.SwitchCellState.OFF) {
    		selectedRowMap.remove(rowKey);
    	}
    	
    	Log.i("jie", "cell state did change : " + state);
    	
    	if (state == SlideSwitchCell.SwitchCellState.DELETE_ON) {
    		if (listModeListener != null) {
    			listModeListener.listDeleteRow(cell, getNoteGroupAtIndex(position), position);
    		}
    	}

    	// Zero selected rows give NORMAL and any selection gives SEND_MODE, so DELETE_MODE is
    	// never set here. listSelectionDidChanged fires on every state change, and
    	// listModeDidChanged fires only when the mode flips.
    	ListMode oldListMode = listMode;
    	// judge list mode;
    	if (selectedRowMap.size() > 0) {
    		listMode = ListMode.SEND_MODE;
    	} else {
    		listMode = ListMode.NORMAL;
    	}
    	
    	if (listModeListener != null) {
    		listModeListener.listSelectionDidChanged(this);
    		if (oldListMode != listMode) {
    			listModeListener.listModeDidChanged(this);
    		}
    	}
    }

    @Override
    public void clickOnSlideSwitchCell(SlideSwitchCell cell) {
    	LibraryItemNoteListCell noteCell = (LibraryItemNoteListCell) cell;
    	int position = noteCell.getRowPosition();

    	List<NoteData> noteGroup = getTargetList().get(position);
    	// Empty groups are ignored, and nothing happens while no listener is set.
    	if (noteGroup.size() > 0) {
    		// single note -> enter editor; note group -> open note list;
    		NoteData note = noteGroup.get(0);
    		
    		if (listModeListener != null) {
    			if (noteGroup.size() == 1) {
		    		listModeListener.openNoteEditor(note.getId(), note.getType());
		    	} else if (noteGroup.size() > 1) {
		    		listModeListener.openNoteList(noteGroup);
		    	}
    		}
    	}
	}
    
    // implement cell type;
    @Override
    public int getRowType(int position) { 
    	int type;
    	// During a search every row is Normal because filtered rows hold one note. Otherwise a
    	// multi-note group takes its first note's transfer type: a three-note group starting with
    	// a Sent note gives the Sent ordinal, for which the data source builds a transfer cell.
    	if (searchText != null && searchText.length() > 0) {
    		// on search;
    		type = NoteData.TranferType.Normal.ordinal();
    	} else {
    		List<NoteData> noteGroup = getNoteGroupAtIndex(position);
    		if (noteGroup.size() > 1) {
    			NoteData note = noteGroup.get(0);
    			type = note.getTransferType().ordinal();
    		} else {
    			type = NoteData.TranferType.Normal.ordinal();
    		}
    	}

        return type;
    }

    private List<List<NoteData>> getTargetList() {
        List<List<NoteData>> list;
        if (searchText != null && searchText.length() > 0) {
            list = filteredItemNoteGroupList;
        } else {
            list = libraryItemNoteGroupList;
        }
        return list;
    }

    private void updateFilterArray() {
        // A note matches when its lowercased title, description or memo contains the query, with a
        // null memo treated as empty. A three-note group with two matching notes yields two rows.
        filteredItemNoteGroupList.clear();

        for (List<NoteData> noteGroup : libraryItemNoteGroupList) {
            for (NoteData note : noteGroup) {
				String memo = note.getMemo() == null ? "" : note.getMemo();

                if (    note.getLibraryTitle().toLowerCase().contains(searchText)
                     || note.getLibraryDesc().toLowerCase().contains(searchText)
                     || memo.toLowerCase().contains(searchText)) {
                    List<NoteData> tmp = new ArrayList<NoteData>(1);
                    tmp.add(note);
                    filteredItemNoteGroupList.add(tmp);
                }
            }
        }
    }

	@Override
	public void applyFilterWithText(String text) {
		// Selection is cleared because row positions change with the filter. text must be
		// non-null.
		selectedRowMap.clear();
        searchText = text.toLowerCase();
        Log.i("jie", "filter text : " + searchText);
        updateFilterArray();
        notifyDataSetChanged();
        Log.i("jie", "do search on note list : " + filteredItemNoteGroupList.size()); 
	}

	@Override
	public void clearFilter() {
        selectedRowMap.clear();
        searchText = "";
        // No refiltering is needed because an empty query makes getTargetList use the full list.
        filteredItemNoteGroupList.clear();
        notifyDataSetChanged();
        Log.i("jie", "clear search on note list");
	}

}
