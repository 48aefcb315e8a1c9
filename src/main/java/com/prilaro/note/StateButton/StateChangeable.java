/*
 * The single method a view implements to restyle itself when a StateButton ancestor passes it a
 * ViewState.
 */
package com.prilaro.note.StateButton;

public interface StateChangeable {

	public void changeState(ViewState state);
}
