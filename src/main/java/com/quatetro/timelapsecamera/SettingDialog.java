/*
 * Template for the recorder's single-choice settings. Each subclass supplies the title, the names,
 * the checked index and the pick handler, and onCreateDialog builds an AlertDialog from them. It
 * is the platform DialogFragment, not the support one that FragmentDialog uses.
 */
package com.quatetro.timelapsecamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A recorder setting as a single-choice list: the current choice is checked, and a pick is handed
 * to RecorderActivity and closes the dialog.
 */
public abstract class SettingDialog extends DialogFragment {

    protected abstract int titleId();

    protected abstract String[] names();

    protected abstract int checkedItem(RecorderActivity recorder);

    protected abstract void select(RecorderActivity recorder, int which, String name);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RecorderActivity recorder = (RecorderActivity) getActivity();
        // Read once and kept final, so the click listener indexes the same array the list was
        // built from.
        final String[] names = names();
        return new AlertDialog.Builder(recorder)
                .setTitle(titleId())
                .setSingleChoiceItems(names, checkedItem(recorder), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // select runs before dismiss, so the recorder gets the choice while the
                        // dialog is still attached.
                        select(recorder, which, names[which]);
                        dismiss();
                    }
                })
                .create();
    }
}
