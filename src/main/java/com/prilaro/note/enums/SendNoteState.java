package com.prilaro.note.enums;

/**
 * Whether a note was sent, received or neither. The ordinal is stored and sent to the server
 * (send_status), so the order must not change.
 */
public enum SendNoteState {
	/**
	 * Ordinals are stored and sent: Normal 0, Sent 1, Received 2.
	 */
	Normal,
	Sent,
	Received
}
