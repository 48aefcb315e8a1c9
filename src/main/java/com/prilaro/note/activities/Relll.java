/*
 * Subclass of MyView whose constructor only passes the tag upward.
 */
package com.prilaro.note.activities;

public class Relll extends MyView {

	public Relll(String uniqueTag) {
		super(uniqueTag);
	}

}
