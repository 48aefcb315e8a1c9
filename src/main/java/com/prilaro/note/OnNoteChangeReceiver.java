/*
 * A broadcast receiver that forwards every intent it receives to the listener given at
 * construction and ignores the intent's contents, so whoever registers it chooses which broadcasts
 * trigger onChange.
 */
package com.prilaro.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilaro.note.interfaces.OnNoteChangeListener;

public class OnNoteChangeReceiver extends BroadcastReceiver {


    private OnNoteChangeListener onNoteChangeListener;

    public OnNoteChangeReceiver(OnNoteChangeListener onNoteChangeListener) {
        this.onNoteChangeListener = onNoteChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onNoteChangeListener.onChange();
    }
}
