package com.prilaro.note.Utilities;

import android.content.Context;

/**
 * An action that can be run later through execute().
 */
public abstract class Command {

	/**
	 * Kept for subclasses to use in execute().
	 */
	protected Context context;

	public Command(Context context) {
		this.context = context;
	}

	public abstract void execute();
}
