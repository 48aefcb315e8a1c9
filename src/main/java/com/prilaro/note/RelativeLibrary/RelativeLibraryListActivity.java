/*
 * Runs one activity in two modes chosen by an intent extra. In ShowRelative it lists the items
 * already related: a tap opens an item's detail, a delete can follow a confirm dialog, and it
 * launches itself in AddRelative mode to pick more. In AddRelative it lists unrelated items with
 * multi-selection and returns the chosen ones on confirm, or an empty list on back. Both modes
 * pass a RelativeLibraryItemListStorage through the same bundle key, and ShowRelative appends
 * whatever AddRelative returns. The storage list is the one the show adapter displays, so each
 * change to it is followed by a reload and a top bar update.
 */
package com.prilaro.note.RelativeLibrary;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.prilaro.note.EditNote.NoteEditorActivity;
import com.prilaro.note.LibraryItemDetail.LibraryItemDetailActivity;
import com.prilaro.note.LibraryItemList.LibraryItemListAdapter;
import com.prilaro.note.R;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListAdapter;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListView;
import com.prilaro.note.Utilities.SimpleDialogManager;
import com.prilaro.note.controls.WNActionBottomBar;
import com.prilaro.note.controls.WNListViewActivity;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.prilaro.note.views.TopBar.RelativeLibraryTopBar;

import java.util.ArrayList;
import java.util.List;

public class RelativeLibraryListActivity extends WNListViewActivity
{

    /**
     * Extras keys for the library type, view mode and item storage; the sender and this activity
     * must use the same strings.
     */
    public static final String             RELATIVE_LIBRARY_TYPE_BUNDLE_KEY     = "com.infothinker.LibraryList.LIBRARY_TYPE_BUNDLE_KEY";
    public static final String             RELATIVE_LIBRARY_VIEW_TYPE_BUNDLE_KEY           = "com.infothinker.RelativeLibraryList.LIBRARY_VIEW_TYPE_BUNDLE_KEY";
    public static final String             RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY   = "com.infothinker.RelativeLibraryList.LIBRARY_ID_LIST_BUNDLE_KEY";

    public enum ViewType
    {
        ShowRelative, AddRelative
    }

    /**
     * Only its ordinal, 0, is used, as the request code for the add screen.
     */
    private enum RelativeLibraryListRequestCode
    {
        AddRelativeLibrary;
    }

    private int                            libraryType;
    private ViewType                       viewType;
    /**
     * Items already related. In ShowRelative it is the very list the adapter displays, so row
     * indices map straight into it.
     */
    private RelativeLibraryItemListStorage itemListStorage;
    private RelativeLibraryTopBar          topBar;
    /**
     * Holds a RelativeLibraryListAdapter or a RelativeAddLibraryListAdapter depending on viewType,
     * and the listeners cast it according to the mode.
     */
    private LibraryItemListAdapter         listAdapter;

    @Override
    public void onResume()
    {
        super.onResume();

        // In add mode the unrelated list is rebuilt on every return to this screen, for example
        // after the note editor opened by the right button.
        if (this.viewType == ViewType.AddRelative)
        {
            listAdapter.reloadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The type falls back to product, but viewType and storage have no fallback. The storage
        // is read right below, so the sender must supply it.
        libraryType = extras.getInt(RelativeLibraryListActivity.RELATIVE_LIBRARY_TYPE_BUNDLE_KEY, NoteData.TYPE_PRODUCT);
        viewType = (ViewType) extras.getSerializable(RelativeLibraryListActivity.RELATIVE_LIBRARY_VIEW_TYPE_BUNDLE_KEY);
        itemListStorage = extras.getParcelable(RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY);

        // With no related items yet, open the add screen shortly after start
        if (itemListStorage.libraryItemList.size() == 0)
        {
            // The check on the mode runs inside the post after 1000 ms, so only the show screen
            // opens the add screen, and only when it started with no items.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (viewType == ViewType.ShowRelative)
                                showAddRelativeActivity();
                        }
                    });
                }

            }, 1000);
        }

        setSlideSwitchCellClickListener(new SlideSwitchListView.SlideSwitchCellClickEventListener()
        {
            @Override
            public void clickOnSlideSwitchCell(SlideSwitchCell slideCell)
            {
                // Only show mode opens the detail screen; in add mode a tap does nothing here.
                if (viewType == ViewType.ShowRelative)
                {
                    Log.i("jie", "click on cell : " + slideCell.getRowIndex());

                    // The row index maps directly into the storage list because the show adapter
                    // displays that list itself.
                    LibraryItemInterface libraryItem = itemListStorage.libraryItemList.get(slideCell.getRowIndex());
                    startLibraryItemDetailActivity(libraryItem);
                }
            }
        });

        this.listAdapter = createListAdapter();
        // The top bar must exist before updateTopBar, which writes its title and count into it.
        this.topBar = createTopBar();
        updateTopBar();
        setTopBar(topBar);

        WNActionBottomBar bottomBar = new WNActionBottomBar(this);
        setBottomBar(bottomBar);

        bottomBar.setClearButtonListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Log.i("jie", "clear list");

                // Drops every selection, then redraws the rows unselected.
                listAdapter.clearSelection();
                listAdapter.reloadData();
            }
        });

        bottomBar.setConfirmButtonListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Confirm only returns in add mode; the result holds just the selected items,
                // which the show screen then appends to its list.
                if (listAdapter != null && viewType == ViewType.AddRelative)
                {
                    Intent result = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY, ((RelativeAddLibraryListAdapter) listAdapter).getSelectedNewItemStorage());
                    result.putExtras(bundle);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        setTopBarVisible(View.VISIBLE);
        // The action bar stays hidden until the selection listener sees at least one selected
        // item.
        setBottomBarVisible(View.GONE);

        // With no viewType no adapter is created, so the list is left without an adapter or
        // selection listener.
        if (this.listAdapter != null)
        {
            setListViewAdapter(this.listAdapter);

            this.listAdapter.setSelectionListener(new SlideSwitchListAdapter.SelectionEventListener()
            {
                @Override
                public void listSelectionDidChange()
                {
                    Log.i("jie", "selection did change");

                    if (viewType == ViewType.AddRelative)
                    {
                        RelativeAddLibraryListAdapter addLibraryAdapter = (RelativeAddLibraryListAdapter) listAdapter;
                        RelativeLibraryItemListStorage selectedItemStorage = addLibraryAdapter.getSelectedNewItemStorage();
                        // Builds the full selection storage only to test whether anything is
                        // selected.
                        if (selectedItemStorage.libraryItemList.size() > 0)
                        {
                            setBottomBarVisible(View.VISIBLE);
                        }
                        else
                        {
                            setBottomBarVisible(View.GONE);
                        }
                    }
                }

                @Override
                public void cellMarkDelete(final SlideSwitchCell slideCell)
                {
                    if (viewType == ViewType.ShowRelative)
                    {

                        List<String> dialogTitleList = new ArrayList<String>();
                        dialogTitleList.add(getResources().getString(R.string.delete));
                        dialogTitleList.add(getResources().getString(R.string.cancel));

                        SimpleDialogManager.showListDialog(RelativeLibraryListActivity.this, "", dialogTitleList, new SimpleDialogManager.SimpleListDialogListener()
                        {

                            @Override
                            public void dialogButtonClickOnPosition(int position)
                            {
                                // Position 0 is the delete entry, added first to the title list.
                                // Any other position, or cancelling, switches the cell back off so
                                // it does not stay marked.
                                if (position == 0)
                                {
                                    int rowIndexToDelete = slideCell.getRowIndex();
                                    RelativeLibraryListAdapter showAllListAdapter = (RelativeLibraryListAdapter) listAdapter;
                                    // Removes the item from the shared storage list, so the count
                                    // in the top bar has to be refreshed right after.
                                    showAllListAdapter.removeLibraryAtIndex(rowIndexToDelete);
                                    updateTopBar();
                                }
                                else
                                {
                                    slideCell.setSwitchState(SlideSwitchCell.SwitchCellState.OFF);
                                }
                            }

                            @Override
                            public void dialogCancel()
                            {
                                slideCell.setSwitchState(SlideSwitchCell.SwitchCellState.OFF);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back hands a result to the caller through returnResult instead of just closing.
        returnResult();
    }

    /**
     * Returns null when viewType is neither mode, for example when the extra is missing.
     */
    protected LibraryItemListAdapter createListAdapter()
    {
        LibraryItemListAdapter ret = null;
        if (this.viewType == ViewType.ShowRelative)
        {
            ret = new RelativeLibraryListAdapter(this, itemListStorage);
        }
        else if (this.viewType == ViewType.AddRelative)
        {
            ret = new RelativeAddLibraryListAdapter(this, itemListStorage);
        }
        return ret;
    }

    protected RelativeLibraryTopBar createTopBar()
    {
        RelativeLibraryTopBar newTopBar = new RelativeLibraryTopBar(this);
        newTopBar.setRelativeViewtype(viewType);
        newTopBar.setLeftButtonListener(new TopBarLeftButtonClick());
        newTopBar.setRightButtonListener(new TopBarRightButtonClick());

        return newTopBar;
    }

    /**
     * Both modes use the same title for a given type, and a type without a branch keeps the bar's
     * current title. The count is the number of related items, in add mode too.
     */
    protected void updateTopBar()
    {
        topBar.setNoteColor(Color.BLACK);

        if (libraryType == NoteData.TYPE_PRODUCT)
        {
            if (viewType == ViewType.AddRelative)
            {
                topBar.setTitle(getResources().getString(R.string.related_products));
            }
            else if (viewType == ViewType.ShowRelative)
            {
                topBar.setTitle(getResources().getString(R.string.related_products));
            }

        }
        else if (libraryType == NoteData.TYPE_COMPANY)
        {
            if (viewType == ViewType.AddRelative)
            {
                topBar.setTitle(getResources().getString(R.string.related_companies));
            }
            else if (viewType == ViewType.ShowRelative)
            {
                topBar.setTitle(getResources().getString(R.string.related_companies));
            }

        }
        else if (libraryType == NoteData.TYPE_CONTACT)
        {
            if (viewType == ViewType.AddRelative)
            {
                topBar.setTitle(getResources().getString(R.string.related_people));
            }
            else if (viewType == ViewType.ShowRelative)
            {
                topBar.setTitle(getResources().getString(R.string.related_people));
            }
        }

        int libraryItemCount = itemListStorage.libraryItemList.size();
        topBar.setNoteCount(libraryItemCount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The add screen finishes with RESULT_OK on both confirm and back. Back returns an empty
        // list, so addAll then changes nothing.
        if (requestCode == RelativeLibraryListRequestCode.AddRelativeLibrary.ordinal())
        {
            // These items were rebuilt from their ids by the storage's parcel constructor, so they
            // are new objects loaded from the database.
            RelativeLibraryItemListStorage newItemStorage = data.getExtras().getParcelable(RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY);

            // Appending to the shared list changes what the show adapter displays, hence the
            // reload and count update after it.
            this.itemListStorage.libraryItemList.addAll(newItemStorage.libraryItemList);
            RelativeLibraryListAdapter showAllListAdapter = (RelativeLibraryListAdapter) listAdapter;
            showAllListAdapter.reloadData();
            updateTopBar();

        }
    }

    /**
     * Show mode returns the current, possibly edited, storage. Add mode returns an empty storage
     * of the same type, so the caller appends nothing.
     */
    private void returnResult()
    {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        if (viewType == ViewType.ShowRelative)
        {
            bundle.putParcelable(RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY, itemListStorage);
        }
        else if (viewType == ViewType.AddRelative)
        {
            RelativeLibraryItemListStorage emptyLibraryStorage = new RelativeLibraryItemListStorage();
            emptyLibraryStorage.libraryItemList = new ArrayList<LibraryItemInterface>();
            emptyLibraryStorage.libraryType = itemListStorage.libraryType;
            bundle.putParcelable(RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY, emptyLibraryStorage);
        }
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    private void showAddRelativeActivity()
    {
        Intent intent = new Intent(RelativeLibraryListActivity.this, RelativeLibraryListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(RELATIVE_LIBRARY_TYPE_BUNDLE_KEY, libraryType);
        // The current storage goes along so the add screen can exclude the items already related.
        bundle.putParcelable(RELATIVE_LIBRARY_ID_LIST_BUNDLE_KEY, itemListStorage);
        bundle.putSerializable(RELATIVE_LIBRARY_VIEW_TYPE_BUNDLE_KEY, ViewType.AddRelative);
        intent.putExtras(bundle);

        // The result comes back to onActivityResult with request code 0.
        startActivityForResult(intent, RelativeLibraryListRequestCode.AddRelativeLibrary.ordinal());
    }

    private void startLibraryItemDetailActivity(LibraryItemInterface libraryItem)
    {
        Bundle bundle = new Bundle();
        // These keys are spelled out here and must match the ones the detail activity reads.
        bundle.putInt("com.prilaro.note.LibraryItemDetailActivity.BUNDLE_KEY_LIBRARY_TYPE", libraryItem.getLibraryType());
        bundle.putInt("com.prilaro.note.LibraryItemDetailActivity.BUNDLE_KEY_LIBRARY_ID", libraryItem.getId());
        Intent intent = new Intent(this, LibraryItemDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class TopBarLeftButtonClick implements CommonTopBar.ButtonClickListener
    {
        @Override
        public void buttonClick()
        {
            returnResult();
        }

    }

    private class TopBarRightButtonClick implements CommonTopBar.ButtonClickListener
    {

        @Override
        public void buttonClick()
        {
            // In show mode the right button opens the add screen. In add mode it opens the note
            // editor for the same type, passing false for the relative flag.
            if (viewType == ViewType.ShowRelative)
            {
                showAddRelativeActivity();
            }
            else if (viewType == ViewType.AddRelative)
            {
                Log.i("jie", "create new note");

                Bundle bundle = new Bundle();
                bundle.putInt("com.prilaro.note.IntentExtra.EditNoteType", itemListStorage.libraryType);
                bundle.putBoolean("com.prilaro.note.INtentExtra.SHOULD_SHOW_RELATIVE", false);
                Intent intent = new Intent(RelativeLibraryListActivity.this, NoteEditorActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
}
