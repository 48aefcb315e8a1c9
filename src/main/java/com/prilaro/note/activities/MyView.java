package com.prilaro.note.activities;

/**
 * A view model named by a unique tag.
 */
public class MyView {

	private final String uniqueTag;

	public MyView(String uniqueTag) {
		this.uniqueTag = uniqueTag;
	}
}
