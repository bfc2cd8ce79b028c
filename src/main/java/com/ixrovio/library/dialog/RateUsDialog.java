/*
 * Shows a rating prompt whose title and text arrive as string ids in the arguments; the title can
 * be hidden on request. The listener is told when the view is built, on each button, and on every
 * dismissal; the rate button also opens the store page. setListener must be called before the
 * dialog is shown, because onCreateView and onDismiss call the listener directly.
 */
package com.ixrovio.library.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixrovio.library.R;
import com.ixrovio.library.utils.AppUtils;

/**
 * Asks the user to rate the app: a title and a text (string ids), rate (the store page) or not now.
 */
public class RateUsDialog extends DialogFragment {

    private OnClickListener listener;

    public interface OnClickListener {
        void onShow();

        void onYesClick();

        void onCancelClick();

        void onDismiss();
    }

    public static RateUsDialog newInstance(int title, int description, boolean hideTitle) {
        Bundle args = new Bundle();
        args.putInt("arg_title", title);
        args.putInt("arg_description", description);
        args.putBoolean("arg_hide_title", hideTitle);
        RateUsDialog dialog = new RateUsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate_us, container, false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getArguments().getInt("arg_title"));
        // GONE removes the title from the layout, so it takes no space at all.
        tvTitle.setVisibility(getArguments().getBoolean("arg_hide_title") ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tvDescription)).setText(getArguments().getInt("arg_description"));
        view.findViewById(R.id.btnRate).setOnClickListener(v -> {
            listener.onYesClick();
            AppUtils.openPlayStore(requireActivity());
            dismiss();
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> {
            listener.onCancelClick();
            dismiss();
        });
        // Fires every time the view is built, including after the fragment is recreated.
        listener.onShow();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also follows onYesClick or onCancelClick, because both buttons end by dismissing the
        // dialog.
        listener.onDismiss();
    }
}
