package com.prilaro.note.enums;

/**
 * Which notes a note list shows.
 */
public enum NoteListType {
	All,
	Received,
	Sent,
	Product,
	Company,
	Contact,
	Exhibition
}
