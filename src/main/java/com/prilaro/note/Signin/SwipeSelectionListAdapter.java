/*
 * Keeps the selected rows of list adapters whose cells are slide switches. Each cell's
 * state-change callback updates it, and the selection is read back by row index. Selection is a
 * map from the row index as a string to an empty value, so it acts as a set of indexes. Because it
 * is keyed by position, it only matches the rows while the list keeps its order.
 */
package com.prilaro.note.Signin;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.adapters.CommonListAdapter;
import com.prilaro.note.interfaces.SlideSwitchCellStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SwipeSelectionListAdapter extends CommonListAdapter
        implements SlideSwitchCellStateListener {

    private Map<String, String> selectedRowMap = new HashMap<>();

    public boolean isRowSelected(int rowIndex) {
        String key = String.valueOf(rowIndex);
        return selectedRowMap.containsKey(key);
    }

    /**
     * Order follows the HashMap key set, not row order: with rows 5 and 2 selected the result may
     * be [2, 5] or [5, 2].
     */
    public List<Integer> getSelectedRowIndexList() {
        List<Integer> selectedRowIndexList = new ArrayList<>();

        if(selectedRowMap != null) {
            Set<String> keySet = selectedRowMap.keySet();
            for (String key : keySet) {
                selectedRowIndexList.add(Integer.valueOf(key));
            }
        } else {
            return selectedRowIndexList;
        }

        return selectedRowIndexList;
    }

    @Override
    public void slideSwitchCellStateDidChange(SlideSwitchCell cell) {
        int rowIndex = cell.getRowIndex();
        String key = String.valueOf(rowIndex);
        SlideSwitchCell.SwitchCellState state = cell.getSwitchState();

        // States other than SELECT_ON and OFF leave the selection as it is; selecting a row that
        // is already selected changes nothing.
        if(state == SlideSwitchCell.SwitchCellState.SELECT_ON) {
            selectedRowMap.put(key, "");
        }
        else if (state == SlideSwitchCell.SwitchCellState.OFF) {
            if(selectedRowMap.containsKey(key)) {
                selectedRowMap.remove(key);
            }
        }
    }
}
