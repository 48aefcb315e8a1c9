/*
 * Builds the rows that show one company record: its image, its name, its business scope and the
 * notes linked to it, for display in a NoteEditorLinearLayout. The constructor adds every row
 * through the base NoteEditorListAdapter's addInputRow, so the order of the calls is the order on
 * screen. Each row is stored under its own value key. The other base-class hooks for attachments,
 * linked items, notes and default media return null or do nothing.
 */
package com.prilaro.note.LibraryItemDetail;

import android.content.Context;

import com.prilaro.note.EditNote.NoteEditorLinearLayout;
import com.prilaro.note.EditNote.NoteEditorListAdapter;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.db.CompanyData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;

/**
 * 企业详细信息查看适配器
 */
public class CompanyLibraryDetailViewerListAdapter extends NoteEditorListAdapter {

	/**
	 * Value keys name each row inside this adapter and must stay distinct. The activity receives
	 * the key of a tapped row and uses it to fetch that row's stored value.
	 */
	private static final String VALUE_KEY_COMPANY_IMAGE = "VALUE_KEY_COMPANY_IMAGE";
	private static final String VALUE_KEY_COMPANY_NAME = "VALUE_KEY_COMPANY_NAME";
	private static final String VALUE_KEY_COMPANY_BUSINESS_SCOPE = "VALUE_KEY_COMPANY_BUSINESS_SCOPE";
	private static final String VALUE_KEY_RELATIVE_NOTE = "VALUE_KEY_RELATIVE_NOTE";

	public CompanyLibraryDetailViewerListAdapter(Context context,
			CreateNoteListEventListener activity,
			NoteEditorLinearLayout container, LibraryItemInterface libraryItem) {
		// null goes in the base adapter's third slot. The rows come only from the addInputRow
		// calls below.
		super(context, activity, null, container);

		// 如果传入的是一个有效的企业资料
		if (libraryItem instanceof CompanyData) {
			// Any other kind of library item adds no rows here, so the list stays empty.
			CompanyData company = (CompanyData) libraryItem;
			// 加入企业资料(图片/名称)
			super.addInputRow(-3, "",
					VALUE_KEY_COMPANY_IMAGE, company.getImage(), true);
			TextImageStorage companyTitleImageStorage = new TextImageStorage();
			companyTitleImageStorage.text = company.getName();
			// The name is wrapped in a TextImageStorage with only its text set. The final flag is
			// true for this row and the image row, and false for the rows after them.
			super.addInputRow(-10,
					context.getString(R.string.company), VALUE_KEY_COMPANY_NAME,
					companyTitleImageStorage, true);

			// 加入企业经营范围
			TextImageStorage companyBusinessScope = new TextImageStorage();
			companyBusinessScope.text = company.getBusinessScope();
			super.addInputRow(-10,
					context.getString(R.string.operating_range),
					VALUE_KEY_COMPANY_BUSINESS_SCOPE, companyBusinessScope,
					false);

			// 加入关联的记事
			RelativeNoteListStorage relativeNoteStorage = new RelativeNoteListStorage();
			// Linked notes are copied in once, when the adapter is built. Notes linked later will
			// not appear until a new adapter is created.
			relativeNoteStorage.noteList.addAll(Database.getInstance()
					.getRelativeNoteWithLibraryItem(libraryItem));
			// Row type -12 is the type LibraryItemDetailActivity.clickOnRow reacts to. It opens
			// the note list held in this storage.
			super.addInputRow(-12,
					context.getString(R.string.notes), VALUE_KEY_RELATIVE_NOTE,
					relativeNoteStorage, false);
		}
	}

	/**
	 * This adapter only shows a company, so the hooks from here down return null or do nothing.
	 */
	@Override
	public String getAttachmentListInputKey() {
		// 无附件列表
		return null;
	}

	@Override
	public ArrayList<ResourceData> getResourceDataList() {
		// 不需要此方法
		return null;
	}

	@Override
	public ArrayList<LibraryItemInterface> getRelativeProductDataList() {
		// 不需要此方法
		return null;
	}

	@Override
	public ArrayList<LibraryItemInterface> getRelativeContactDataList() {
		// 不需要此方法
		return null;
	}

	@Override
	public ArrayList<LibraryItemInterface> getRelativeCompanyDataList() {
		// 不需要此方法
		return null;
	}

	@Override
	public void clearUnsaveResource() {
		// NOP
	}

	@Override
	public NoteData getEditingNote() {
		// 不需要此方法
		return null;
	}

	@Override
	public Object getLibraryItemData() {
		// 不需要此方法
		return null;
	}

	@Override
	public NoteData getNoteData() {
		// 不需要此方法
		return null;
	}

	@Override
	public void setDefaultImage(ThumbnailGetter defaultImageData) {
		// NOP
	}

	@Override
	public void setDefaultAudio(ResourceData audioAttachment) {
		// NOP
	}
}
