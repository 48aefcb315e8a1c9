/*
 * Builds the rows that show one product record, for display in a NoteEditorLinearLayout. The rows
 * are, in order: image, name, item number, description and linked notes. The constructor adds them
 * all through the base NoteEditorListAdapter's addInputRow, each under its own value key. The
 * description row alone uses row type -11, and the linked-notes row uses -12, which the activity
 * opens as a note list on tap. The remaining base-class hooks return null or do nothing.
 */
package com.prilaro.note.LibraryItemDetail;

import android.content.Context;

import com.prilaro.note.EditNote.NoteEditorLinearLayout;
import com.prilaro.note.EditNote.NoteEditorListAdapter;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ProductData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;

/**
 * 产品详细信息查看适配器
 */
public class ProductLibraryDetailViewerListAdapter extends NoteEditorListAdapter {

	/**
	 * One distinct key per row. The activity passes the tapped row's key back to getValueForKey to
	 * read its stored value.
	 */
	private static final String VALUE_KEY_PRODUCT_IMAGE = "VALUE_KEY_PRODUCT_IMAGE";
	private static final String VALUE_KEY_PRODUCT_NAME = "VALUE_KEY_PRODUCT_NAME";
	private static final String VALUE_KEY_PRODUCT_NUMBER = "VALUE_KEY_PRODUCT_NUMBER";
	private static final String VALUE_KEY_PRODUCT_DESCRIPTION = "VALUE_KEY_PRODUCT_DESCRIPTION";
	private static final String VALUE_KEY_RELATIVE_NOTE = "VALUE_KEY_RELATIVE_NOTE";

	public ProductLibraryDetailViewerListAdapter(Context context,
			CreateNoteListEventListener activity,
			NoteEditorLinearLayout container, LibraryItemInterface libraryItem) {
		// null fills the base adapter's third slot. All rows come from the calls below.
		super(context, activity, null, container);
		
		// 如果传入的是一个有效的产品资料
		if (libraryItem instanceof ProductData) {
			// If the item is not a ProductData, no rows are added and the list is empty.
			ProductData product = (ProductData) libraryItem;
			// 加入产品图片
			super.addInputRow(-3, "",
					VALUE_KEY_PRODUCT_IMAGE, product.getImage(), true);

			// 加入产品名称
			TextImageStorage productTitleImageStorage = new TextImageStorage();
			productTitleImageStorage.text = product.getName();
			// Only this name row and the image row pass true as the final flag. The item number,
			// description and notes rows pass false.
			super.addInputRow(-10,
					context.getString(R.string.product_name),
					VALUE_KEY_PRODUCT_NAME, productTitleImageStorage, true);

			// 加入产品货号
			TextImageStorage productNumber = new TextImageStorage();
			// Each text row gets its own TextImageStorage with only the text set.
			productNumber.text = product.getItemNumber();
			super.addInputRow(-10,
					context.getString(R.string.product_number),
					VALUE_KEY_PRODUCT_NUMBER, productNumber, false);
			
			// 加入产品描述
			TextImageStorage productDescription = new TextImageStorage();
			productDescription.text = product.getDescription();
			// The description row uses type -11 instead of the -10 used for the other text rows
			// here.
			super.addInputRow(
					-11,
					context.getString(R.string.product_description),
					VALUE_KEY_PRODUCT_DESCRIPTION, productDescription, false);
			
			// 加入关联的记事
			RelativeNoteListStorage relativeNoteStorage = new RelativeNoteListStorage();
			// Linked notes are read from Database once, when the adapter is built. Later changes
			// show only after it is rebuilt.
			relativeNoteStorage.noteList.addAll(Database.getInstance()
					.getRelativeNoteWithLibraryItem(libraryItem));
			// This -12 row under VALUE_KEY_RELATIVE_NOTE is what
			// LibraryItemDetailActivity.clickOnRow casts to RelativeNoteListStorage.
			super.addInputRow(-12,
					context.getString(R.string.notes), VALUE_KEY_RELATIVE_NOTE,
					relativeNoteStorage, false);
		}
	}


	/**
	 * Products are only viewed here, so the base-class hooks below return null or do nothing.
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
