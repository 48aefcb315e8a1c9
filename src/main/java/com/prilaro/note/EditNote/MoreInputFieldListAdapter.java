/*
 * Feeds a ListView one text row per title string. A title array is first copied element by element
 * into a list, so both constructors end up with the same state.
 */
package com.prilaro.note.EditNote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaro.note.R;
import com.prilaro.note.adapters.CommonListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreInputFieldListAdapter extends CommonListAdapter
{
    private List<String> titleList;
    private LayoutInflater layoutInflater;

    public MoreInputFieldListAdapter(Context context, List<String> titleList)
    {
        initialize(context, titleList);
    }

    public MoreInputFieldListAdapter(Context context, String[] titles)
    {
        List<String> listData = new ArrayList<String>();
        for(int i=0;i<titles.length;i++)
        {
            listData.add(titles[i]);
        }

        initialize(context, listData);
    }

    private void initialize(Context context, List<String> titleList)
    {
        this.titleList = titleList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * A null title list gives zero rows.
     */
    public int getCount()
    {
        return titleList==null? 0: titleList.size();
    }

    public int getRowType(int position)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused, and only missing rows are inflated.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.more_input_field_title_cell, null);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.more_input_fields_cell_title);

        // The text is cleared first so a reused row never keeps the title it showed before, and a
        // position past the end of the list stays blank.
        titleTextView.setText("");

        if(titleList!=null && position < titleList.size())
        {
            titleTextView.setText(titleList.get(position));
        }

        return convertView;
    }
}
