/*
 * Supplies rows for the slide switch list. Subclasses provide the row count, row types and cells,
 * and getView binds each cell to this adapter as its state listener, showing it selected when its
 * position is marked. When a cell reports a new state, its position is added to or removed from
 * the selection. The selection listener then hears either a selection change or a delete request
 * for that cell.
 */
package com.prilaro.note.SlideSwitchListView;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell.SwitchCellState;
import com.prilaro.note.adapters.CommonListAdapter;
import com.prilaro.note.interfaces.SlideSwitchCellStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * adapter interface for slideswitchlistview,already wrapped common logical operation for both select and delete
 */
public abstract class SlideSwitchListAdapter extends CommonListAdapter implements SlideSwitchCellStateListener{

	public static interface SelectionEventListener{
		//when current selection of list view changes
		public void listSelectionDidChange();

		public void cellMarkDelete(SlideSwitchCell switchCell);
	}

	protected abstract int numberOfRows();
	protected abstract int cellTypeForRow(int rowIndex);
	protected abstract SlideSwitchCell cellForRow(int rowIndex, View convertView);

	/**
	 * Used as a set of selected positions; the string values carry nothing. A mark stays with a
	 * position, not with the item shown there.
	 */
	private Map<Integer, String> selectedRowMap = new HashMap<Integer, String>();

	private SelectionEventListener selectionListener;

	public void clearSelection(){
		// Does not notify the selection listener or rebind visible cells.
		selectedRowMap.clear();
	}

	public List<Integer> getSelectedRowIndexList(){
		// Order follows HashMap iteration, so positions are not sorted.
		Set<Integer> selectedKeySet = selectedRowMap.keySet();
		List<Integer> indexArray = new ArrayList<Integer>();
		Iterator<Integer> iterator = selectedKeySet.iterator();
		while(iterator.hasNext()){
			Integer index = iterator.next();
			indexArray.add(index);
		}
		return indexArray;
	}

	@SuppressLint("UseSparseArrays")
	public SlideSwitchListAdapter(){

	}

	/**************ListAdapter Default Implement**********************/

	@Override
	public int getCount() {
		return numberOfRows();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideSwitchCell cellView = cellForRow(position, convertView);
		// Set before setSwitchState so any change report it raises carries this position.
		cellView.setCellStateChangeListener(this);
		cellView.setRowIndex(position);

		// A recycled cell is reset to OFF unless its new position is selected.
		SwitchCellState defaultState = SwitchCellState.OFF;
		String markedRow = selectedRowMap.get(position);
		if(markedRow != null){
			defaultState = SwitchCellState.SELECT_ON;
		}

		cellView.setSwitchState(defaultState);

		return cellView;
	}

	@Override
	public int getRowType(int position) {
		return cellTypeForRow(position);
	}

	/**************SlideSwitchCellStateListener**********************/

	@Override
	public void slideSwitchCellStateDidChange(SlideSwitchCell switchCell) {
		SwitchCellState currentState = switchCell.getSwitchState();
		int rowIndex = switchCell.getRowIndex();
		if(currentState == SwitchCellState.SELECT_ON){
			selectedRowMap.put(rowIndex, "");
		}
		else if(currentState == SwitchCellState.OFF){
			selectedRowMap.remove(rowIndex);
		}
		// DELETE_ON leaves the selection untouched and only passes the cell to cellMarkDelete.
		if(currentState == SwitchCellState.DELETE_ON){
			if(selectionListener != null){
				selectionListener.cellMarkDelete(switchCell);
			}
		}
		else if(currentState == SwitchCellState.SELECT_ON){
			if(selectionListener != null){
				selectionListener.listSelectionDidChange();
			}
		}
		else if(currentState == SwitchCellState.OFF){
			if(selectionListener != null){
				selectionListener.listSelectionDidChange();
			}
		}
	}

	/************public functions**********************/

	public SelectionEventListener getSelectionListener() {
		return selectionListener;
	}

	public void setSelectionListener(SelectionEventListener selectionListener) {
		this.selectionListener = selectionListener;
	}

}
