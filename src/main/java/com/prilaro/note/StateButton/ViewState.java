/*
 * The two looks a StateButton sends: NORMAL at rest, and HIGHLIGHTED while a finger is down.
 */
package com.prilaro.note.StateButton;

public enum ViewState {
	NORMAL,
	HIGHLIGHTED
}
