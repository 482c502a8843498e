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
public class FragmentDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecorderActivity recorder = (RecorderActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_dialog, container, false);

        final int[] frameValues = getResources().getIntArray(R.array.frameinterval_values);
        ListView frameList = choiceList(view, R.id.listFrameInterval, R.array.frameinterval_names,
                frameValues, recorder.onUserGetFrameRateValue());
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                recorder.onUserSelectFrameRate(frameValues[position]);
            }
        });

        final int[] limitValues = getResources().getIntArray(R.array.timelimit_values);
        ListView limitList = choiceList(view, R.id.listTimeLimit, R.array.timelimit_names,
                limitValues, recorder.onUserGetDurationValue());
        limitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                recorder.onUserSelectTimeValue(limitValues[position]);
            }
        });

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.onUserClickCancelTab();
            }
        });
        return view;
    }

    /** Fills the list with the names and checks the one whose value is current. */
    private ListView choiceList(View view, int listId, int namesId, int[] values, int current) {
        ListView list = (ListView) view.findViewById(listId);
        list.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(namesId)));
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                list.setItemChecked(i, true);
            }
        }
        return list;
    }
}
