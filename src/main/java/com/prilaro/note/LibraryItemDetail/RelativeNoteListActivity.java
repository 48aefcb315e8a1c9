/*
 * Shows a list of notes passed in by another screen and opens a tapped note in the editor. The
 * caller puts a RelativeNoteListStorage parcelable under BUNDLE_KEY_RELATIVE_NOTE_LIST_STORAGE.
 * onCreate builds the top bar and list container in setupUI. showNoteList then unpacks that
 * storage, wraps its noteList in a data source for the adapter and shows the note count. The
 * noteListStorage field is shared: showNoteList fills it, and the cell click listener reads it to
 * map a tapped row back to a note.
 */
package com.prilaro.note.LibraryItemDetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.prilaro.note.EditNote.NoteEditorActivity;
import com.prilaro.note.LibraryItemNoteList.LibraryItemNoteListAdapter;
import com.prilaro.note.R;
import com.prilaro.note.ShareNotes.CommonNoteListDataSource;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListView;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.views.LibraryListContainerView;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.prilaro.note.views.TopBar.RelativeNoteListTopBar;
import com.umeng.analytics.MobclickAgent;

public class RelativeNoteListActivity extends Activity
{
    /**
     * Extra key under which callers must put the RelativeNoteListStorage; without it showNoteList
     * shows nothing and noteListStorage stays null.
     */
    public static final String BUNDLE_KEY_RELATIVE_NOTE_LIST_STORAGE = "com.prilaro.note.RelativeNoteListActivity.RELATIVE_NOTE_LIST_STORAGE";

    private RelativeNoteListTopBar topBar;
    private LibraryListContainerView containerView;

    private RelativeNoteListStorage noteListStorage;

    @Override
    public void onResume()
    {
        super.onResume();
        // Reports this screen to the Umeng analytics session, paired with the onPause call so each
        // visible period is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setupUI()
    {
        topBar = new RelativeNoteListTopBar(this);
        topBar.setLeftButtonListener(new CommonTopBar.ButtonClickListener()
        {
            @Override
            public void buttonClick()
            {
                // The top bar's left button acts like the system back key.
                RelativeNoteListActivity.this.onBackPressed();
            }
        });
        topBar.setTitle(getResources().getString(R.string.note_list));
        topBar.setNoteColor(Color.BLACK);

        containerView = new LibraryListContainerView(this);
        containerView.setTopBar(topBar);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container is added on top of the inflated layout rather than replacing it.
        addContentView(containerView, containerParams);

        containerView.setBackgroundColor(Color.argb(1, 242, 242, 242));
        containerView.setListViewTopMargin(-10);
        containerView.setListViewBottomMargin(-10);

        containerView.setSlideSwitchCellClickListener(new SlideSwitchListView.SlideSwitchCellClickEventListener()
        {
            @Override
            public void clickOnSlideSwitchCell(SlideSwitchCell cell)
            {
                int rowIndex = cell.getRowIndex();

                // Ignores taps made before showNoteList has filled the storage or when no storage
                // was passed, and any row index outside the list; e.g. row 3 of a three-note list
                // is index 3 against size 3 and is skipped.
                if (noteListStorage != null && rowIndex >= 0 && rowIndex < noteListStorage.noteList.size())
                {
                    NoteData note = noteListStorage.noteList.get(rowIndex);
                    Bundle args = new Bundle();
                    // Only the note's type and id go to the editor, under these keys, not the
                    // NoteData object.
                    args.putInt("com.prilaro.note.IntentExtra.EditNoteType", note.getType());
                    args.putInt("com.prilaro.note.IntentExtra.EditNoteId", note.getId());
                    Intent intent = new Intent(RelativeNoteListActivity.this, NoteEditorActivity.class);
                    intent.putExtras(args);
                    startActivity(intent);
                }
            }
        });
    }

    private void showNoteList()
    {
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey(BUNDLE_KEY_RELATIVE_NOTE_LIST_STORAGE))
        {
            noteListStorage = (RelativeNoteListStorage)args.getParcelable(BUNDLE_KEY_RELATIVE_NOTE_LIST_STORAGE);
            LibraryItemNoteListAdapter listAdapter = new LibraryItemNoteListAdapter(this);
            // The adapter reads the same noteList object the click listener indexes into, so row
            // positions match list indices.
            CommonNoteListDataSource dataSource = new CommonNoteListDataSource(noteListStorage.noteList);
            listAdapter.setDataSource(dataSource);
            listAdapter.reloadData();

            containerView.setAdapter(listAdapter);
            // The count shown is the number of notes actually in the unpacked list.
            topBar.setNoteCount(noteListStorage.noteList.size());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_relative_note_list);

        // setupUI must run first, because showNoteList writes into containerView and topBar, which
        // would otherwise still be null.
        setupUI();
        showNoteList();
    }
}
