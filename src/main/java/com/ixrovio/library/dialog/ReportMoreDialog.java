/*
 * Offers block, report and cancel buttons and forwards each tap to the ReportCallback given
 * through setCallback. The callback must be set before any tap.
 */
package com.ixrovio.library.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ixrovio.library.R;

/**
 * The "more" panel of a profile: block, report or cancel; each closes the panel first.
 */
public class ReportMoreDialog extends DialogFragment {

    /**
     * Not kept across recreation. A recreated panel has no callback until setCallback is called
     * again.
     */
    private ReportCallback callback;

    public interface ReportCallback {
        void onBlockClick();

        void onReportClick();

        void onCancelClick();
    }

    public static ReportMoreDialog newInstance(Bundle bundle) {
        ReportMoreDialog dialog = new ReportMoreDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setCallback(ReportCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_report_more, container, false);
        view.findViewById(R.id.btnBlock).setOnClickListener(v -> {
            // Dismissing before the callback lets the callback open another dialog without this
            // panel still on screen.
            dismiss();
            callback.onBlockClick();
        });
        view.findViewById(R.id.btnReport).setOnClickListener(v -> {
            dismiss();
            callback.onReportClick();
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            dismiss();
            callback.onCancelClick();
        });
        return view;
    }
}
