/*
 * Lists every library item of one type, with a search bar, and opens a tapped item in
 * LibraryItemDetailActivity. The type is product, company, contact or the TYPE_SIGNIN exhibitions.
 * onCreate reads the type from the launching intent, builds and titles the top bar, then adds a
 * list container and attaches the adapter chosen for that type. The libraryType field drives the
 * title and count, whether dividers are hidden and which adapter is built. createTopBar and
 * createListAdapter are protected and can be overridden. The hardware back key sets result code 1
 * and finishes with a right-push animation, while the top bar's button takes Activity's default
 * back path.
 */
package com.prilaro.note.LibraryItemList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.prilaro.note.LibraryItemDetail.LibraryItemDetailActivity;
import com.prilaro.note.R;
import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;
import com.prilaro.note.SlideSwitchListView.SlideSwitchListView;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.views.LibraryListContainerView;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.prilaro.note.views.TopBar.LibraryItemListTopBar;
import com.umeng.analytics.MobclickAgent;

public class LibraryItemListActivity extends Activity
{
    /**
     * Key under which launchers pass the library type; a missing value falls back to product.
     */
    public static final String LIBRARY_TYPE_BUNDLE_KEY = "com.infothinker.LibraryList.LIBRARY_TYPE_BUNDLE_KEY";

    private LibraryListContainerView containerView;
    private CommonTopBar topBar;
    private LibraryItemListAdapter listAdapter;
    // 0: product, 1: company, 2: contact, 3: exhibition
    private int libraryType;

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private class TopBarLeftButtonClick implements CommonTopBar.ButtonClickListener
    {
        @Override
        public void buttonClick()
        {
            // Calls Activity's own onBackPressed directly, bypassing any override, and does not
            // pass through onKeyDown, so result code 1 is not set on this path.
            LibraryItemListActivity.super.onBackPressed();
        }
    }

    private void startLibraryItemDetailActivity(LibraryItemInterface libraryItem)
    {
        Bundle args = new Bundle();
        // The detail screen identifies the item by library type and id under these keys.
        args.putInt("com.prilaro.note.LibraryItemDetailActivity.BUNDLE_KEY_LIBRARY_TYPE", libraryItem.getLibraryType());
        args.putInt("com.prilaro.note.LibraryItemDetailActivity.BUNDLE_KEY_LIBRARY_ID", libraryItem.getId());
        Intent intent = new Intent(this, LibraryItemDetailActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_library_item_list);
        RelativeLayout rootView = (RelativeLayout)findViewById(R.id.library_item_list_root_view);
        rootView.setBackgroundColor(getResources().getColor(R.color.global_background_color));

        Bundle args = getIntent().getExtras();
        libraryType = args.getInt(LIBRARY_TYPE_BUNDLE_KEY, NoteData.TYPE_PRODUCT);
        topBar = createTopBar(args);
        // libraryType must already be read here, since updateTopBar picks the title and count from
        // it.
        updateTopBar(topBar);

        containerView = new LibraryListContainerView(this);
        containerView.setAutoHideBarsEnabled(false);
        containerView.setTopBar(topBar);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(containerView, containerParams);

        containerView.setBackgroundColor(Color.argb(1, 242, 242, 242));
        containerView.setListViewTopMargin(-10);
        // Only the product list hides the row dividers.
        if (this.libraryType == NoteData.TYPE_PRODUCT)
        {
            containerView.hideListViewDivider();
        }
        containerView.setSearchBarVisible(true);
        containerView.setSlideSwitchCellClickListener(new SlideSwitchListView.SlideSwitchCellClickEventListener()
        {
            @Override
            public void clickOnSlideSwitchCell(SlideSwitchCell cell)
            {
                // The adapter maps the tapped row to an item; a null result is ignored rather than
                // opening the detail screen.
                LibraryItemInterface libraryItem = listAdapter.getLibraryItemAtIndex(cell.getRowIndex());
                if (libraryItem != null)
                {
                    startLibraryItemDetailActivity(libraryItem);
                }

            }
        });

        // createListAdapter returns null for an unrecognised type, and the list is then left
        // without an adapter.
        listAdapter = createListAdapter(args);
        if (listAdapter!=null){
            Log.i("LibraryItemList","list apdater create finish");
        }else{
            Log.i("LibraryItemList","list apdater create fail");
        }
        if (listAdapter != null)
        {
            containerView.setAdapter(listAdapter);
        }
        Log.i("LibraryItemList","list view set adapter finish");
    }

    protected void updateTopBar(CommonTopBar topBar)
    {
        // The bar from createTopBar must be a LibraryItemListTopBar, or this cast throws.
        LibraryItemListTopBar libraryListTopBar = (LibraryItemListTopBar)topBar;
        topBar.setNoteColor(Color.BLACK);

        // A type outside these four leaves the bar without a title or count from this method.
        if (libraryType == NoteData.TYPE_PRODUCT)
        {
            libraryListTopBar.setTitle(getResources().getString(R.string.product_collection));
            // The count comes from the database when the bar is set up, not from the adapter's
            // list.
            int productCount = Database.getInstance().getLibraryCount(NoteData.TYPE_PRODUCT);
            libraryListTopBar.setNoteCount(productCount);
        }
        else if (libraryType == NoteData.TYPE_COMPANY)
        {
            libraryListTopBar.setTitle(getResources().getString(R.string.company));
            int companyCount = Database.getInstance().getLibraryCount(NoteData.TYPE_COMPANY);
            libraryListTopBar.setNoteCount(companyCount);
        }
        else if (libraryType == NoteData.TYPE_CONTACT)
        {
            libraryListTopBar.setTitle(getResources().getString(R.string.contact));
            int contactCount = Database.getInstance().getLibraryCount(NoteData.TYPE_CONTACT);
            libraryListTopBar.setNoteCount(contactCount);
        }
        else if (libraryType == NoteData.TYPE_SIGNIN)
        {
            libraryListTopBar.setTitle(getResources().getString(R.string.check_in_list));
            int exhibitionCount = Database.getInstance().getLibraryCount(NoteData.TYPE_SIGNIN);
            libraryListTopBar.setNoteCount(exhibitionCount);
        }
    }

    protected CommonTopBar createTopBar(Bundle args)
    {
        LibraryItemListTopBar newTopBar = new LibraryItemListTopBar(this);
        newTopBar.setLeftButtonListener(new TopBarLeftButtonClick());
        return newTopBar;
    }

    protected LibraryItemListAdapter createListAdapter(Bundle args)
    {
        // Maps each type to its adapter, e.g. TYPE_CONTACT gives ContactListAdapter, and any other
        // value gives null; args is not read here.
        return libraryType == NoteData.TYPE_PRODUCT ? new ProductListAdapter(this)
                : libraryType == NoteData.TYPE_COMPANY ? new CompanyListAdapter(this)
                : libraryType == NoteData.TYPE_CONTACT ? new ContactListAdapter(this)
                : libraryType == NoteData.TYPE_SIGNIN ? new ExhibitionListAdapter(this) : null;
    }

    public int getLibraryType()
    {
        return libraryType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;

        // Only the back key's down event is handled here: it sets result code 1 for the caller,
        // finishes, and slides the screen out to the right. Every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            this.setResult(1);
            this.finish();
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
