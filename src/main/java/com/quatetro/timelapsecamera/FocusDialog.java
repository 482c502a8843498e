/*
 * Gives SettingDialog the focus-mode list from af_names. The checked row is the index
 * RecorderActivity reports, and a pick passes that position and its name back, so the array's
 * order must match the recorder's.
 */
package com.quatetro.timelapsecamera;

/**
 * The camera's focus mode, in the order that RecorderActivity.onUserSelectAFValue switches on.
 */
public class FocusDialog extends SettingDialog {

    @Override
    protected int titleId() {
        return R.string.text_af;
    }

    @Override
    protected String[] names() {
        return getResources().getStringArray(R.array.af_names);
    }

    @Override
    protected int checkedItem(RecorderActivity recorder) {
        return recorder.onUserGetAFValue();
    }

    @Override
    protected void select(RecorderActivity recorder, int which, String name) {
        recorder.onUserSelectAFValue(which, name);
    }
}
