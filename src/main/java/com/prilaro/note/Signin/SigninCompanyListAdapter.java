/*
 * Adapts the company list to a list view of slide-switch cells, while SwipeSelectionListAdapter
 * keeps the selection. The adapter registers itself as the state listener on each new cell, so
 * every switch change a cell reports updates the shared selection.
 */
package com.prilaro.note.Signin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prilaro.note.LibraryItemList.CompanyItemListCell;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.interfaces.SearchableListAdapter;

import java.util.List;

public class SigninCompanyListAdapter extends SwipeSelectionListAdapter
        implements SearchableListAdapter {

    private Context context;
    private List<CompanyData> companyDataList;

    public List<CompanyData> getCompanyDataList() {
        return companyDataList;
    }

    public SigninCompanyListAdapter(Context context, List<CompanyData> companyDataList) {
        this.context = context;
        this.companyDataList = companyDataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return companyDataList == null ? 0 : companyDataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cellView = convertView;
        // Recycled cells keep their listener and slide settings, so only new cells are configured:
        // left sliding off, right sliding on.
        if (cellView == null) {
            CompanyItemListCell newCell = new CompanyItemListCell(context);
            newCell.setSlideLeftEnable(false);
            newCell.setSlideRightEnable(true);
            newCell.setCellStateChangeListener(this);
            cellView = newCell;
        }

        CompanyItemListCell cell = (CompanyItemListCell) cellView;
        cell.setLibraryItem(companyDataList.get(position));
        // The cell reports this index when its switch changes, so it is reset on every bind;
        // otherwise a recycled cell would change the selection of its old row.
        cell.setRowIndex(position);

        // The switch state comes from the stored selection rather than from the recycled view, so
        // scrolling doesn't carry a selection over to another row.
        SlideSwitchCell.SwitchCellState state = SlideSwitchCell.SwitchCellState.OFF;
        if (isRowSelected(position)) {
            state = SlideSwitchCell.SwitchCellState.SELECT_ON;
        }
        cell.setSwitchState(state);

        return cell;
    }

    @Override
    public int getRowType(int position) {
        // Every row has the same type, 0.
        return 0;
    }

    @Override
    public void applyFilterWithText(String searchText) {

    }

    @Override
    public void clearFilter() {

    }
}
