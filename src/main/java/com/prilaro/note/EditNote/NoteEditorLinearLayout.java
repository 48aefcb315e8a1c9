/*
 * Lays out every row of a NoteEditorListAdapter as plain child views, without a scrolling list,
 * and rebuilds them all on each reload.
 */
package com.prilaro.note.EditNote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NoteEditorLinearLayout extends LinearLayout
{
    private NoteEditorListAdapter noteEditorListAdapter;

    public NoteEditorListAdapter getNoteEditorListAdapter()
    {
        return noteEditorListAdapter;
    }

    public void setNoteEditorListAdapter(NoteEditorListAdapter noteEditorListAdapter)
    {
        this.noteEditorListAdapter = noteEditorListAdapter;
    }

    public NoteEditorLinearLayout(Context context)
    {
        super(context);
    }

    public NoteEditorLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /*
     * 需要刷新数据列表的时候调用该方法
     */

    public void reloadData()
    {
        // Old rows are removed before the null check, so a layout with no adapter ends up empty.
        this.removeAllViews();

        if(noteEditorListAdapter==null)
        {
            return;
        }

        int numberOfRows = noteEditorListAdapter.getCount();

        for(int i=0; i<numberOfRows; i++)
        {
            // No view is passed for reuse, so each reload creates every row anew.
            View row = noteEditorListAdapter.getView(i, null, null);

            this.addView(row);
        }
    }
}
