/*
 * Holds fixed opaque ARGB colours for note categories and picks one for a given note type.
 */
package com.prilaro.note.Utilities;

import android.graphics.Color;

import com.prilaro.note.db.NoteData;

public class WeitianConstants {
    /**
     * Every colour uses alpha 255, so it is fully opaque; NOTE_COLOR_ALL also serves as the
     * fallback for unmatched types.
     */
    static public final int NOTE_COLOR_ALL = Color.argb(255, 189, 42, 78);;
    static public final int NOTE_COLOR_RECEIVED = Color.argb(255, 136, 136, 136);
    static public final int NOTE_COLOR_SENT = Color.argb(255, 102, 102, 102);

    static public final int NOTE_COLOR_PRODUCT = Color.argb(255, 0x21, 0xAA, 0xBD);;
    static public final int NOTE_COLOR_CONTACT = Color.argb(255, 255, 157, 0);;
    static public final int NOTE_COLOR_COMPANY = Color.argb(255, 135, 192, 50);;
    static public final int NOTE_COLOR_SIGNIN = Color.argb(255, 101, 75, 107);;

    /**
     * Returns the colour for a matching NoteData type constant; any other value falls back to
     * NOTE_COLOR_ALL.
     */
    static public int noteColorValueFromNoteType(int type) {
        int textColor = NOTE_COLOR_ALL;
        if (type == NoteData.TYPE_PRODUCT) {
            textColor = NOTE_COLOR_PRODUCT;
        } else if (type == NoteData.TYPE_COMPANY) {
            textColor = NOTE_COLOR_COMPANY;
        } else if (type == NoteData.TYPE_CONTACT) {
            textColor = NOTE_COLOR_CONTACT;
        } else if (type == NoteData.TYPE_SIGNIN) {
            textColor = NOTE_COLOR_SIGNIN;
        }
        return textColor;
    }
}
