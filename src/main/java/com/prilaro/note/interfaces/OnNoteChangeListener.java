package com.prilaro.note.interfaces;

/**
 * Told when the stored notes have changed.
 */
public interface OnNoteChangeListener {

	/**
	 * This carries no detail of what changed; listeners must reread what they show.
	 */
	public void onChange();
}
