package com.prilaro.note.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A contact entry in the library (a person met at a show); state holds one of the STATE_
 * constants below.
 */
@DatabaseTable(tableName = "contacts")
public class ContactData implements LibraryItemInterface {

	/**
	 * These values are stored in the state column, so renumbering them would misread existing
	 * rows.
	 */
	public static final int STATE_DELETE = 0;
	public static final int STATE_ADD = 1;
	public static final int STATE_MODIFY = 2;
	public static final int STATE_NORMAL = 3;

	/**
	 * These names are the table schema; renaming one breaks queries against existing databases.
	 */
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_EMAIL = "email";
	public static final String COLUMN_NAME_TELEPHONE = "telephone";
	public static final String COLUMN_NAME_POSITION = "position";
	public static final String COLUMN_NAME_COMPANY_NAME = "company_name";
	public static final String COLUMN_NAME_CREATE_TIME = "create_time";
	public static final String COLUMN_NAME_IMAGE_ID = "image_id";
	public static final String COLUMN_NAME_REMOTE_ID = "remote_id";
	public static final String COLUMN_NAME_STATE = "state";
	public static final String COLUMN_NAME_DESC = "desc";

	/**
	 * The database assigns this on insert; it stays 0 until the contact is saved.
	 */
	@DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
	private int id;
	/**
	 * New objects start with an empty name, not null; the other text fields start as null.
	 */
	@DatabaseField(columnName = COLUMN_NAME_NAME)
	private String name = "";
	@DatabaseField(columnName = COLUMN_NAME_EMAIL)
	private String email;
	@DatabaseField(columnName = COLUMN_NAME_TELEPHONE)
	private String telephone;
	@DatabaseField(columnName = COLUMN_NAME_POSITION)
	private String position;
	@DatabaseField(columnName = COLUMN_NAME_COMPANY_NAME)
	private String companyName;
	@DatabaseField(columnName = COLUMN_NAME_CREATE_TIME)
	private long createTime;
	/**
	 * Only the image id is stored; foreignAutoRefresh loads the full image row whenever a contact
	 * is read.
	 */
	@DatabaseField(columnName = COLUMN_NAME_IMAGE_ID, foreign = true, foreignAutoRefresh = true)
	private ImageData image;
	@DatabaseField(columnName = COLUMN_NAME_REMOTE_ID)
	private int remoteId;
	@DatabaseField(columnName = COLUMN_NAME_STATE)
	private int state;
	/**
	 * Column added by database version 11.
	 */
	@DatabaseField(columnName = COLUMN_NAME_DESC)
	private String desc;

	/**
	 * ORMLite builds objects from rows through this no-argument constructor.
	 */
	public ContactData() {
	}

	/**
	 * desc is not a parameter, so it stays null here.
	 */
	public ContactData(int id, String name, String email, String telephone,
			String position, String companyName, long createTime, ImageData image,
			int remoteId, int state) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.telephone = telephone;
		this.position = position;
		this.companyName = companyName;
		this.createTime = createTime;
		this.image = image;
		this.remoteId = remoteId;
		this.state = state;
	}

	/**
	 * Creates an unsaved contact with empty text fields instead of nulls.
	 */
	public static ContactData createContact() {
		ContactData contact = new ContactData();
		contact.setName("");
		contact.setEmail("");
		contact.setTelephone("");
		contact.setPosition("");
		contact.setCompanyName("");
		return contact;
	}

	@Override
	public String toString() {
		return "ContactData [id=" + id + ", name=" + name + ", email=" + email
				+ ", telephone=" + telephone + ", position=" + position
				+ ", companyName=" + companyName + ", createTime=" + createTime
				+ ", image=" + image + ", remote_id=" + remoteId + ", state="
				+ state + ", desc=" + desc + "]";
	}

	@Override
	public int getId() {
		return id;
	}

	/**
	 * Type code 2 marks contacts (NoteData.TYPE_CONTACT).
	 */
	@Override
	public int getLibraryType() {
		return NoteData.TYPE_CONTACT;
	}

	@Override
	public String getRelationLibraryIdColumnName() {
		// This is the column that holds a contact's id in the relation table. It must match that
		// table's schema.
		return "contact_id";
	}

	/**
	 * Returns the stored name as it is; callers fall back to the e-mail when it is empty.
	 */
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public ImageData getImage() {
		return image;
	}

	/**
	 * Only the image's id is written to this contact's row; the image row is saved on its own.
	 */
	public void setImage(ImageData image) {
		this.image = image;
	}

	@Override
	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public int getState() {
		return state;
	}

	/**
	 * This takes one of the STATE_ constants; any other value is stored as it is.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
