/*
 * Builds the rows that show one contact record, for display in a NoteEditorLinearLayout. The rows
 * are, in order: image, name, email, telephone, position, company name and linked notes. The
 * constructor adds them all through the base NoteEditorListAdapter's addInputRow, each under its
 * own value key, and the order of the calls is the order on screen. The remaining base-class hooks
 * return null or do nothing.
 */
package com.prilaro.note.LibraryItemDetail;

import android.content.Context;

import com.prilaro.note.EditNote.NoteEditorLinearLayout;
import com.prilaro.note.EditNote.NoteEditorListAdapter;
import com.prilaro.note.ImageProcess.ThumbnailGetter;
import com.prilaro.note.R;
import com.prilaro.note.db.ContactData;
import com.prilaro.note.db.Database;
import com.prilaro.note.db.LibraryItemInterface;
import com.prilaro.note.db.NoteData;
import com.prilaro.note.db.ResourceData;
import com.prilaro.note.interfaces.CreateNoteListEventListener;

import java.util.ArrayList;

/**
 * 联系人详细信息查看适配器
 */
public class ContactLibraryDetailViewerListAdapter extends NoteEditorListAdapter {

	/**
	 * One distinct key per row. The activity uses the tapped row's key to read back the value
	 * stored for it.
	 */
	private static final String VALUE_KEY_CONTACT_IMAGE = "VALUE_KEY_CONTACT_IMAGE";
	private static final String VALUE_KEY_CONTACT_NAME = "VALUE_KEY_CONTACT_NAME";
	private static final String VALUE_KEY_CONTACT_EMAIL = "VALUE_KEY_CONTACT_EMAIL";
	private static final String VALUE_KEY_CONTACT_TELEPHONE = "VALUE_KEY_CONTACT_TELEPHONE";
	private static final String VALUE_KEY_CONTACT_POSITION = "VALUE_KEY_CONTACT_POSITION";
	private static final String VALUE_KEY_CONTACT_COMPANY_NAME = "VALUE_KEY_CONTACT_COMPANY_NAME";
	private static final String VALUE_KEY_RELATIVE_NOTE = "VALUE_KEY_RELATIVE_NOTE";

	public ContactLibraryDetailViewerListAdapter(Context context,
			CreateNoteListEventListener activity,
			NoteEditorLinearLayout container, LibraryItemInterface libraryItem) {
		// null fills the base adapter's third slot, and rows are added only by the calls below.
		super(context, activity, null, container);

		// 如果传入的是一个有效的联系人资料
		if (libraryItem instanceof ContactData) {
			// If the item is not a ContactData, no rows are added and the list stays empty.
			ContactData contact = (ContactData) libraryItem;
			// 加入联系人图片
			super.addInputRow(-3, "",
					VALUE_KEY_CONTACT_IMAGE, contact.getImage(), true);
			// 加入联系人名称
			TextImageStorage contactNameStorage = new TextImageStorage();
			contactNameStorage.text = contact.getName();
			// Only the image row and this name row pass true as the final flag. Every later row
			// passes false.
			super.addInputRow(-10,
					context.getString(R.string.full_name),
					VALUE_KEY_CONTACT_NAME, contactNameStorage, true);

			// 加入联系人邮箱地址
			TextImageStorage contactEmail = new TextImageStorage();
			// Each text field gets its own TextImageStorage with only the text set, so the rows
			// share no state.
			contactEmail.text = contact.getEmail();
			super.addInputRow(-10,
					context.getString(R.string.email), VALUE_KEY_CONTACT_EMAIL,
					contactEmail, false);
			// 加入联系人电话号码
			TextImageStorage contactTelephone = new TextImageStorage();
			contactTelephone.text = contact.getTelephone();
			super.addInputRow(-10,
					context.getString(R.string.tel),
					VALUE_KEY_CONTACT_TELEPHONE, contactTelephone, false);
			// 加入联系人职位
			TextImageStorage contactPosition = new TextImageStorage();
			contactPosition.text = contact.getPosition();
			super.addInputRow(-10,
					context.getString(R.string.post),
					VALUE_KEY_CONTACT_POSITION, contactPosition, false);
			// 加入联系人所属企业名称
			TextImageStorage contactCompanyName = new TextImageStorage();
			contactCompanyName.text = contact.getCompanyName();
			super.addInputRow(-10,
					context.getString(R.string.company),
					VALUE_KEY_CONTACT_COMPANY_NAME, contactCompanyName, false);

			// 加入关联的记事
			RelativeNoteListStorage relativeNoteStorage = new RelativeNoteListStorage();
			// The notes linked to this contact are fetched once, here. The list does not follow
			// later changes unless the adapter is rebuilt.
			relativeNoteStorage.noteList.addAll(Database.getInstance()
					.getRelativeNoteWithLibraryItem(libraryItem));
			// Row type -12 is the one the activity's clickOnRow handles. It reads this
			// RelativeNoteListStorage back by the key VALUE_KEY_RELATIVE_NOTE.
			super.addInputRow(-12,
					context.getString(R.string.notes), VALUE_KEY_RELATIVE_NOTE,
					relativeNoteStorage, false);
		}
	}

	/**
	 * This adapter only shows a contact, so the base-class hooks from here on return null or do
	 * nothing.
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
