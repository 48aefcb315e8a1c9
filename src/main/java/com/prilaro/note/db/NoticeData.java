package com.prilaro.note.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notice (message) fetched from the server and cached locally. The id is the server's notice
 * id, so it is set by hand rather than generated.
 */
@DatabaseTable(tableName = "notices")
public class NoticeData {

	@DatabaseField(columnName = "id", id = true)
	private int id;
	/**
	 * Fields without a columnName use the field name as the column, so renaming a field renames
	 * its column.
	 */
	@DatabaseField
	private int from_id;
	@DatabaseField
	private String from_head_pic;
	@DatabaseField
	private String from_name;
	@DatabaseField
	private int to_id;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	/**
	 * Kept as text; mess_time holds the numeric time.
	 */
	@DatabaseField
	private String create_time;
	/**
	 * Message time in seconds.
	 */
	@DatabaseField
	private long mess_time;
	@DatabaseField
	private long sertime;
	@DatabaseField
	private int app_id;
	/**
	 * Type 2 notices open note_link in the browser.
	 */
	@DatabaseField
	private int type;
	/**
	 * 1 means the notice has been read.
	 */
	@DatabaseField(columnName = "status")
	private int status;
	@DatabaseField
	private String version;
	@DatabaseField
	private String notes;
	@DatabaseField
	private String note_link;
	/**
	 * 1 marks a cached notice.
	 */
	@DatabaseField(columnName = "state")
	private int state;
	/**
	 * Image URLs joined with commas.
	 */
	@DatabaseField
	private String imgs;

	/**
	 * ORMLite builds notices from rows through this no-argument constructor.
	 */
	public NoticeData() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setFrom_id(int from_id) {
		this.from_id = from_id;
	}

	public String getFrom_head_pic() {
		return from_head_pic;
	}

	public void setFrom_head_pic(String from_head_pic) {
		this.from_head_pic = from_head_pic;
	}

	public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}

	public void setTo_id(int to_id) {
		this.to_id = to_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * The value is in seconds: 1500 seconds is 1,500,000 ms, so multiply by 1000 for Java time
	 * APIs.
	 */
	public long getMess_time() {
		return mess_time;
	}

	public void setMess_time(long mess_time) {
		this.mess_time = mess_time;
	}

	public void setSertime(long sertime) {
		this.sertime = sertime;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNote_link() {
		return note_link;
	}

	public void setNote_link(String note_link) {
		this.note_link = note_link;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Split on commas before use: two URLs give one string with one comma.
	 */
	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

}
