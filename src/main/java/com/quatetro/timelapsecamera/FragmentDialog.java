/*
 * Builds the timing dialog from a layout with two single-choice lists and a Cancel button. Each
 * list shows the names from one array and maps a row's position to the same position in a parallel
 * values array. The row whose value equals the recorder's current value starts checked. Both lists
 * use this class as their click listener, and it tells them apart by the list's view id.
 */
package com.quatetro.timelapsecamera;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The timing choices: the frame interval and the playback-length limit. A pick or Cancel calls
 * back into RecorderActivity, which dismisses this dialog.
 */
public class FragmentDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private RecorderActivity recorder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts the host, so this dialog only works when RecorderActivity shows it. The reference
        // is kept for the click and Cancel handlers.
        recorder = (RecorderActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_dialog, container, false);
        choiceList(view, R.id.listFrameInterval, R.array.frameinterval_names,
                R.array.frameinterval_values, recorder.onUserGetFrameRateValue());
        choiceList(view, R.id.listTimeLimit, R.array.timelimit_names,
                R.array.timelimit_values, recorder.onUserGetDurationValue());
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.onUserClickCancelTab();
            }
        });
        return view;
    }

    /** Fills the list with the names and checks the one whose value is current. */
    private void choiceList(View view, int listId, int namesId, int valuesId, int current) {
        ListView list = view.findViewById(listId);
        list.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(namesId)));
        // The values must line up, position by position, with the names. If the current value is
        // not in the array, no row is checked.
        int[] values = getResources().getIntArray(valuesId);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Any list other than the frame-interval one counts as the time limit. The tapped position
        // looks up the value at the same index, so position 2 reads timelimit_values[2].
        if (parent.getId() == R.id.listFrameInterval) {
            recorder.onUserSelectFrameRate(getResources().getIntArray(R.array.frameinterval_values)[position]);
        } else {
            recorder.onUserSelectTimeValue(getResources().getIntArray(R.array.timelimit_values)[position]);
        }
    }
}
