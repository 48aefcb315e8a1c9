/*
 * Maps one row of the received_share_urls table through ORMLite, holding a shared URL and how the
 * user should be prompted about it. The prompt kind is stored as the PromptType ordinal, not its
 * name, so the getter and setter deal in raw ints.
 */
package com.prilaro.note.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "received_share_urls")
public class ReceivedShareUrlData {
	// Column names
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_SHARE_URL = "share_url";
	public static final String COLUMN_NAME_PROMPT_TYPE = "prompt_type";
	
	/**
	 * Stored rows keep only the ordinal (NO_PROMPT is 0, YES_NO_PROMPT is 1), so reordering or
	 * inserting constants changes the meaning of existing rows.
	 */
	public static enum PromptType {
		NO_PROMPT,
		YES_NO_PROMPT
	}
	
	@DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
	private int id;
	
	@DatabaseField(columnName = COLUMN_NAME_SHARE_URL)
	private String shareUrl;
	
	@DatabaseField(columnName = COLUMN_NAME_PROMPT_TYPE)
	private int promptType;
	
	/**
	 * ORMLite needs a no-argument constructor to build instances when reading rows.
	 */
	ReceivedShareUrlData() {
		
	}
	
	public ReceivedShareUrlData(String shareUrl, PromptType promptType) {
		this.shareUrl = shareUrl;
		// A null promptType throws NullPointerException here.
		this.promptType = promptType.ordinal();
	}
	
	public int getId() {
		return id;
	}
	
	public String getShareUrl() {
		return shareUrl;
	}
	
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
	public int getPromptType() {
		return promptType;
	}
	
	public void setPromptType(int promptType) {
		this.promptType = promptType;
	}
}
