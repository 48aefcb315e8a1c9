package com.prilaro.note.interfaces;

import com.prilaro.note.SlideSwitchListView.SlideSwitchCell;

/**
 * Told when a slide switch cell opens or closes.
 */
public interface SlideSwitchCellStateListener {

	/**
	 * Only the cell is passed; the listener reads the new state from it.
	 */
	public void slideSwitchCellStateDidChange(SlideSwitchCell cell);
}
