/*
 * Shows a selector's options in a ListView and reports the user's action to an
 * OnDataPickedListener. newInstance keeps the selector, title, mode and listener in plain fields,
 * which don't survive recreation; after recreation, onCreate dismisses the dialog and
 * onViewCreated skips its setup. onViewCreated lists the labels in option order and ticks rows
 * from selector.selected, read either as a flag sum or as a key. Back, clear and confirm each call
 * the listener and then dismiss the dialog; cancelling it calls back().
 */
package com.ixrovio.library.selector;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixrovio.library.R;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.selector.listener.OnDataPickedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pick dialog of a selector: its options as a single or multi choice list, ticked from the
 * stored selection, with back, clear and confirm.
 */
public class DataPickDialog extends DialogFragment {

    @BindView
    private TextView tvTitle;
    @BindView
    private TextView tvTips;
    @BindView
    private ListView lvData;

    private SelectorBase selector;
    private int titleRes;
    private boolean isMulti;
    private OnDataPickedListener listener;

    /**
     * Package-private: outside this package, the dialog is opened through
     * SelectorBase.showDataPickDialog. Nothing is put into the fragment arguments, so none of
     * these values come back after the system recreates the dialog.
     */
    static DataPickDialog newInstance(SelectorBase selector, int titleRes, boolean isMulti, OnDataPickedListener listener) {
        DataPickDialog dialog = new DataPickDialog();
        dialog.selector = selector;
        dialog.titleRes = titleRes;
        dialog.isMulti = isMulti;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme takes effect only because setStyle runs here, before the dialog and its window
        // are created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
        if (selector == null) {
            // Recreated by the system: the selector and listener are gone, so nothing to show.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_data_pick, container, false);
        // Binds the annotated views and the @OnClick handler to this view; tvTitle, tvTips and
        // lvData are null until this runs.
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (selector == null) {
            return;
        }
        tvTitle.setText(titleRes);
        // The tips line appears only for a multi pick.
        tvTips.setVisibility(isMulti ? View.VISIBLE : View.GONE);

        // This is the same cached list that confirm() reads, so list row i always stands for
        // option i.
        List<Map.Entry<String, String>> options = selector.getCacheDataList();
        List<String> labels = new ArrayList<>();
        for (Map.Entry<String, String> option : options) {
            labels.add(option.getValue());
        }
        // The choice mode and the row layout must agree: tick boxes for multiple choice, radio
        // buttons for single choice.
        lvData.setChoiceMode(isMulti ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        lvData.setAdapter(new ArrayAdapter<>(view.getContext(), isMulti
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, labels));

        // Tick the stored selection: a flag sum for a multi pick, a key for a single pick.
        int flags = isMulti ? SelectorBase.parseFlags(selector.selected) : 0;
        for (int i = 0; i < options.size(); i++) {
            // For example, selected "5" in multi mode ticks rows 0 and 2 (flags 1 and 4). In
            // single mode, only the row whose key equals selected is ticked, and a null selected
            // ticks none.
            boolean checked = isMulti ? (flags & (1 << i)) != 0 : options.get(i).getKey().equals(selector.selected);
            if (checked) {
                lvData.setItemChecked(i, true);
            }
        }
    }

    @OnClick(ids = {"btnBack", "btnClear", "btnConfirm"})
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            listener.back();
        } else if (v.getId() == R.id.btnClear) {
            listener.clear();
        } else {
            confirm();
        }
        // Runs after every button, including when confirm reports clear for an empty pick.
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // listener is null after recreation, so a cancel then reports nothing.
        if (listener != null) {
            listener.back();
        }
    }

    /**
     * Reports the ticked rows, or clear when none is ticked.
     */
    private void confirm() {
        List<Map.Entry<String, String>> options = selector.getCacheDataList();
        // Null only for a list with no choice mode; both modes set above return an array.
        SparseBooleanArray checked = lvData.getCheckedItemPositions();
        Map<String, String> picked = new LinkedHashMap<>();
        List<String> keys = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        int position = -1;
        int flags = 0;
        for (int i = 0; i < options.size(); i++) {
            if (checked == null || !checked.get(i)) {
                continue;
            }
            Map.Entry<String, String> option = options.get(i);
            picked.put(option.getKey(), option.getValue());
            keys.add(option.getKey());
            labels.add(option.getValue());
            // After the loop, position holds the last ticked row, which in single mode is the only
            // one.
            position = i;
            // Each ticked row adds its own bit, so ticking rows 0 and 3 gives 1 + 8 = 9.
            flags += 1 << i;
        }
        // No ticked row is reported as clear(), never as an empty pick.
        if (picked.isEmpty()) {
            listener.clear();
            return;
        }
        // In multi mode the last argument is the flag sum; in single mode it is the row index. For
        // example, ticking only row 1 in single mode passes position 1.
        listener.onDataPicked(picked.entrySet(), TextUtils.join(",", keys), TextUtils.join(", ", labels),
                isMulti ? flags : position);
    }
}
