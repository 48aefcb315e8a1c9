/*
 * Turns subclass-defined row types, which may be any ints, into the dense 0-based view-type
 * numbers a list expects. The numbers are given in the order each row type is first seen.
 * getViewTypeCount walks every position through the same mapping, so it also fills the map as a
 * side effect.
 */
package com.prilaro.note.adapters;

import android.widget.BaseAdapter;

import java.util.HashMap;

public abstract class CommonListAdapter extends BaseAdapter {

    // 保存itemViewType的键和值映射
    private HashMap<String, Integer> mViewTypeMap = new HashMap<>();

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeFromRowType(getRowType(position));
    }

    @Override
    public int getViewTypeCount() {
        HashMap<String, String> map = new HashMap<>();
        // 统计所有position中出现过的不同itemViewType的个数
        int itemCount = getCount();
        for (int i = 0; i < itemCount; i++) {
            int viewType = getItemViewType(i);
            map.put(String.valueOf(viewType), "");
        }
        int viewTypeCount = map.size();
        // 当getCount()为0的情况下，map为空，map.size给0会导致出错
        return viewTypeCount < 1 ? 1 : viewTypeCount;
    }

    public abstract int getRowType(int position);

    /**
     * A new row type takes the current map size as its number, so the numbers stay below the count
     * of distinct types. For example, row types 7, 3, 7 map to 0, 1, 0, and getViewTypeCount
     * reports 2.
     */
    private int getItemViewTypeFromRowType(int rowType) {

        int viewTypeNumber;
        String viewTypeKey = String.valueOf(rowType);
        Object viewTypeObject = mViewTypeMap.get(viewTypeKey);

        if (viewTypeObject != null) {
            viewTypeNumber = (Integer) viewTypeObject;
        } else {
            viewTypeNumber = mViewTypeMap.size();
            mViewTypeMap.put(viewTypeKey, viewTypeNumber);
        }

        return viewTypeNumber;
    }

}
