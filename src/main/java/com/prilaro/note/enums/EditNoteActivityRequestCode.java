package com.prilaro.note.enums;

/**
 * Request codes of the capture screens started while editing a note; the ordinal is the code.
 */
public enum EditNoteActivityRequestCode {
	/**
	 * Each ordinal is a request code, so reordering shifts the codes of later values.
	 */
	CustomCamera,
	CustomCameraUserAlbum,
	CustomCameraVedio,
	AudioRecord
}
