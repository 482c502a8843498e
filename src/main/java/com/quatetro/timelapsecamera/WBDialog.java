/*
 * Fills in the shared setting dialog for white balance: its title, the choices from the wb_names
 * array, the recorder's current value as the checked item, and the picked position and name back
 * to the recorder.
 */
package com.quatetro.timelapsecamera;

/**
 * The camera's white balance, in the order that RecorderActivity.onUserSelectWBValue switches on.
 */
public class WBDialog extends SettingDialog {

    @Override
    protected int titleId() {
        return R.string.text_wb;
    }

    @Override
    protected String[] names() {
        return getResources().getStringArray(R.array.wb_names);
    }

    @Override
    protected int checkedItem(RecorderActivity recorder) {
        return recorder.onUserGetWBValue();
    }

    @Override
    protected void select(RecorderActivity recorder, int which, String name) {
        recorder.onUserSelectWBValue(which, name);
    }
}
