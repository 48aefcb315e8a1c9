/*
 * Shows the detail page for one library item, chosen by the type and id passed in the launching
 * Intent. onCreate first loads the item from Database. It then sets up the top bar's title and
 * back button. Last, it picks the detail adapter that matches the item's library type and hands it
 * to the fields container, which is then reloaded. Tapping the linked-notes row opens
 * RelativeNoteListActivity with that row's note list. The attachment callbacks do nothing, and
 * page resume and pause are reported to the Umeng analytics agent.
 */
package com.prilaro.note.LibraryItemDetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.prilaro.note.EditNote.NoteEditorLinearLayout;
import com.prilaro.note.EditNote.NoteEditorListAdapter;
import com.prilaro.note.R;
import com.prilaro.note.View.GridView.AttachmentGridViewAdapter;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;
import com.prilaro.note.views.TopBar.CommonTopBar;
import com.prilaro.note.views.TopBar.LibraryItemDetailTopbar;
import com.umeng.analytics.MobclickAgent;

/**
 * 资料详情页
 */
public class LibraryItemDetailActivity extends Activity implements
		CreateNoteListEventListener {

	/**
	 * Callers put both extras as ints. Both are required, or no item is loaded.
	 */
	public static final String BUNDLE_KEY_LIBRARY_ID = "com.prilaro.note.LibraryItemDetailActivity.BUNDLE_KEY_LIBRARY_ID";
	public static final String BUNDLE_KEY_LIBRARY_TYPE = "com.prilaro.note.LibraryItemDetailActivity.BUNDLE_KEY_LIBRARY_TYPE";

	/**
	 * This stays null when the extras are missing. Every later step checks for null before using
	 * it.
	 */
	private LibraryItemInterface libraryItem;
	private LibraryItemDetailTopbar topBar;

	private NoteEditorLinearLayout libraryDetailFieldsContainer;
	/**
	 * This stays null if the item's type matches none of the four adapters. clickOnRow uses it
	 * without a check.
	 */
	private NoteEditorListAdapter listAdapter;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 通知友盟统计页面暂停
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_library_item_detail);

		// This must run first. setupUI reads libraryItem for the title, and loadLibraryItemDetail
		// needs both the item and the container that setupUI finds.
		getLibraryItem();

		// 初始化界面
		setupUI();
		// 将数据模型加载到列表中
		loadLibraryItemDetail();
	}

	/**
	 * 初始化界面
	 */
	private void setupUI() {
		topBar = (LibraryItemDetailTopbar) findViewById(R.id.library_item_detail_top_bar);
		libraryDetailFieldsContainer = (NoteEditorLinearLayout) findViewById(R.id.library_item_detail_container_view);

		// With no item the title stays unset, but the back button below is still wired.
		if (libraryItem != null) {
			topBar.setNoteColor(Color.BLACK);
			// 资料库类型: 0 产品, 1 企业, 2 联系人, 3 展会
			if (libraryItem.getLibraryType() == NoteData.TYPE_PRODUCT) {
				topBar.setTitle(getResources().getString(
						R.string.product_profile));
			} else if (libraryItem.getLibraryType() == NoteData.TYPE_COMPANY) {
				topBar.setTitle(getResources().getString(
						R.string.company_profile));
			} else if (libraryItem.getLibraryType() == NoteData.TYPE_CONTACT) {
				topBar.setTitle(getResources().getString(
						R.string.contact_profile));
			} else if (libraryItem.getLibraryType() == NoteData.TYPE_SIGNIN) {
				topBar.setTitle(getResources().getString(
						R.string.exhibition_profile));
			}
		}

		// 当用户按下Topbar上的返回按钮时返回上一层Activity
		topBar.setLeftButtonListener(new CommonTopBar.ButtonClickListener() {

			@Override
			public void buttonClick() {
				onBackPressed();
			}
		});
	}

	/**
	 * 从intent中获取数据模型
	 */
	private void getLibraryItem() {
		Bundle args = getIntent().getExtras();
		// If either key is missing, libraryItem stays null and the page shows only the top bar.
		if (args != null
				&& args.containsKey(BUNDLE_KEY_LIBRARY_TYPE)
				&& args.containsKey(BUNDLE_KEY_LIBRARY_ID)) {
			// 获取传入的数据ID及其资料库分类类型
			int libraryType = args.getInt(BUNDLE_KEY_LIBRARY_TYPE);
			int libraryId = args.getInt(BUNDLE_KEY_LIBRARY_ID);

			// 从数据库中获取相应数据对象
			libraryItem = Database.getInstance().getLibraryItemWithTypeAndId(
					libraryType, libraryId);
		}
	}

	/**
	 * 将数据模型加载到列表中
	 */
	private void loadLibraryItemDetail() {
		// Both the container from setupUI and the loaded item are needed. Without them no adapter
		// is made.
		if (libraryDetailFieldsContainer != null && libraryItem != null) {
			// The adapter is chosen by getLibraryType. Each adapter then checks the item's class
			// again, so a type that disagrees with the class yields an empty list.
			if (libraryItem.getLibraryType() == NoteData.TYPE_PRODUCT) {
				listAdapter = new ProductLibraryDetailViewerListAdapter(this,
						this, libraryDetailFieldsContainer, libraryItem);
			} else if (libraryItem.getLibraryType() == NoteData.TYPE_COMPANY) {
				listAdapter = new CompanyLibraryDetailViewerListAdapter(this,
						this, libraryDetailFieldsContainer, libraryItem);
			} else if (libraryItem.getLibraryType() == NoteData.TYPE_CONTACT) {
				listAdapter = new ContactLibraryDetailViewerListAdapter(this,
						this, libraryDetailFieldsContainer, libraryItem);
			} else if (libraryItem.getLibraryType() == NoteData.TYPE_SIGNIN) {
				listAdapter = new ExhibitionLibraryDetailViewerListAdapter(this,
						this, libraryDetailFieldsContainer, libraryItem);
			}

			// An unknown library type leaves listAdapter null, and the container then gets no
			// adapter at all.
			if (listAdapter != null) {
				libraryDetailFieldsContainer.setNoteEditorListAdapter(listAdapter);
				libraryDetailFieldsContainer.reloadData();
			}
		}
	}

	@Override
	public void clickOnRow(int rowType, String rowKey) {
		// -12: 关联记事行
		if (rowType == -12) {
			// Every adapter here that builds a -12 row stores a RelativeNoteListStorage under that
			// row's key. That is why the cast holds for those rows.
			RelativeNoteListStorage noteListStorage = (RelativeNoteListStorage) listAdapter
					.getValueForKey(rowKey);
			
			Bundle args = new Bundle();
			// This key string has to match the one RelativeNoteListActivity reads. putParcelable
			// requires RelativeNoteListStorage to be Parcelable.
			args.putParcelable(
					"com.prilaro.note.RelativeNoteListActivity.RELATIVE_NOTE_LIST_STORAGE",
					noteListStorage);
			Intent intent = new Intent(this, RelativeNoteListActivity.class);
			intent.putExtras(args);
			startActivity(intent);
		}
	}

	/**
	 * Attachment actions are not offered on the detail page, so these callbacks do nothing.
	 */
	@Override
	public void shouldAddAttachment(int rowType, String rowKey,
			AttachmentGridViewAdapter attachmentAdapter) {
		// NOP
	}

	@Override
	public void shouldViewAttachment(int rowType, String rowKey,
			ResourceData attachment) {
		// NOP
	}

	@Override
	public void shouldDeleteAttachment(int rowType, String rowKey,
			ResourceData attachment) {
		// NOP
	}
}
