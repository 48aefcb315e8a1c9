package com.prilaro.note.interfaces;

/**
 * A list adapter that can filter its rows by a search text.
 */
public interface SearchableListAdapter {

	/**
	 * Shows only the rows that match the text.
	 */
	public void applyFilterWithText(String text);

	/**
	 * Shows all rows again.
	 */
	public void clearFilter();
}
