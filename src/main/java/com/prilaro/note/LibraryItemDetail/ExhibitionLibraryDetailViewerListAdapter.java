/*
 * Builds the rows that show one exhibition record, its image and its name, for display in a
 * NoteEditorLinearLayout. The constructor adds both rows through the base NoteEditorListAdapter's
 * addInputRow. Unlike the other detail adapters, it adds no linked-notes row, so tapping a row on
 * this page opens nothing. The remaining base-class hooks return null or do nothing.
 */
package com.prilaro.note.LibraryItemDetail;

import android.content.Context;

import com.prilaro.note.EditNote.NoteEditorLinearLayout;
import com.prilaro.note.EditNote.NoteEditorListAdapter;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.db.ExhibitionData;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;

/**
 * 展会详情
 */
public class ExhibitionLibraryDetailViewerListAdapter extends NoteEditorListAdapter {

	/**
	 * Keys for the two rows. They must differ so that each row's value can be read back on its
	 * own.
	 */
	private static final String VALUE_KEY_EXHIBITION_IMAGE = "VALUE_KEY_EXHIBITION_IMAGE";
	private static final String VALUE_KEY_EXHIBITION_NAME = "VALUE_KEY_EXHIBITION_NAME";

	public ExhibitionLibraryDetailViewerListAdapter(Context context,
													CreateNoteListEventListener activity, NoteEditorLinearLayout container,
													LibraryItemInterface libraryItem) {
		// null fills the base adapter's third slot. All rows come from the addInputRow calls
		// below.
		super(context, activity, null, container);

		// 如果传入的是一个有效的展会资料
		if (libraryItem instanceof ExhibitionData) {
			// Any item that is not an ExhibitionData leaves this adapter with no rows.
			ExhibitionData exhibition = (ExhibitionData) libraryItem;
			// 加入展会资料(图片/名称)
			super.addInputRow(-3, "",
					VALUE_KEY_EXHIBITION_IMAGE, exhibition.getImage(), true);
			TextImageStorage exhibitionTitleImageStorage = new TextImageStorage();
			exhibitionTitleImageStorage.text = exhibition.getName();
			// The name is shown with the R.string.company label. Both rows pass true as the final
			// flag.
			super.addInputRow(-10,
					context.getString(R.string.company), VALUE_KEY_EXHIBITION_NAME,
					exhibitionTitleImageStorage, true);
		}
	}

	/**
	 * Nothing on this page is edited or attached, so these overrides return null or do nothing.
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
