/*
 * Gives SettingDialog the colour-effect list. It takes the names from the fx_names array and
 * checks the row at the index RecorderActivity reports. A pick passes its index and name back, so
 * the array's order must match the recorder's.
 */
package com.quatetro.timelapsecamera;

/**
 * The camera's colour effect, in the order that RecorderActivity.onUserSelectFXValue switches on.
 */
public class FXDialog extends SettingDialog {

    @Override
    protected int titleId() {
        return R.string.text_fx;
    }

    @Override
    protected String[] names() {
        return getResources().getStringArray(R.array.fx_names);
    }

    @Override
    protected int checkedItem(RecorderActivity recorder) {
        return recorder.onUserGetFXValue();
    }

    @Override
    protected void select(RecorderActivity recorder, int which, String name) {
        recorder.onUserSelectFXValue(which, name);
    }
}
