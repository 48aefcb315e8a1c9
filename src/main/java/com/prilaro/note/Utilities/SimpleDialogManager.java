/*
 * Shows a titled AlertDialog that lists text items, then reports either the tapped item's 0-based
 * index or a cancel to a SimpleListDialogListener. The List overload copies the strings into an
 * array in order and delegates to the array overload, which builds, shows and returns the dialog.
 */
package com.prilaro.note.Utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class SimpleDialogManager {

    public static Dialog showListDialog(Context context, String dialogTitle, String[] dialogButtonsArray, final SimpleListDialogListener listDialogListener) {

        Dialog newDialog = new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setItems(dialogButtonsArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the 0-based index into dialogButtonsArray; for example, tapping
                        // the third item passes 2.
                        listDialogListener.dialogButtonClickOnPosition(which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Runs when the user cancels the dialog, such as with a back press, and
                        // not when an item tap dismisses it.
                        listDialogListener.dialogCancel();
                    }
                })
                .create();

        // The dialog is shown before it is returned, so the caller gets a visible dialog it can
        // keep and dismiss later.
        newDialog.show();
        return newDialog;
    }

    public static Dialog showListDialog(Context context, String dialogTitle, List<String> dialogButtonsList, final SimpleListDialogListener listDialogListener) {

        int buttonTitleSize = dialogButtonsList.size();
        // An empty list gives an empty array and so a dialog with only its title.
        String[] dialogItems = new String[dialogButtonsList.size()];

        for (int buttonTitleIndex = 0; buttonTitleIndex < buttonTitleSize; buttonTitleIndex++) {
            dialogItems[buttonTitleIndex] = dialogButtonsList.get(buttonTitleIndex);
        }

        return SimpleDialogManager.showListDialog(context, dialogTitle, dialogItems, listDialogListener);
    }


    /**
     * Dialog listener to be implemented by controllers using simple list dialog view
     */
    public interface SimpleListDialogListener {

        /**
         * @param buttonSlot - the button position on list 0 based
         */
        public void dialogButtonClickOnPosition(int buttonSlot);

        public void dialogCancel();

    }

}
