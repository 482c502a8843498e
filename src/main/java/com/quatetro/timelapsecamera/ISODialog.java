/*
 * Gives SettingDialog the ISO choices that loadISO parses from the camera's parameters. loadISO
 * must run before the dialog is built, or the list is empty. A pick hands the ISO name and its
 * index back.
 */
package com.quatetro.timelapsecamera;

import android.hardware.Camera;

/**
 * The ISO values that the camera lists under "iso-values", comma-separated.
 */
public class ISODialog extends SettingDialog {

    /**
     * Stays an empty array until loadISO finds the key, so names() never returns null.
     */
    private String[] isoValues = new String[0];

    public void loadISO(Camera.Parameters params) {
        String values = params.get("iso-values");
        if (values != null) {
            isoValues = values.split(",");
        }
    }

    @Override
    protected int titleId() {
        return R.string.text_iso;
    }

    @Override
    protected String[] names() {
        return isoValues;
    }

    @Override
    protected int checkedItem(RecorderActivity recorder) {
        return recorder.onUserGetISOValue();
    }

    @Override
    protected void select(RecorderActivity recorder, int which, String name) {
        // Unlike the other settings, the name comes first here and the index second.
        recorder.onUserSelectISOValue(name, which);
    }
}
