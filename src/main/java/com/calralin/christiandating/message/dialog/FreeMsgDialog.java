/*
 * Shows a two-button dialog built from dialog_free_msg. The free button tells the registered
 * listener and then closes the dialog, and cancel only closes it. The host must call setListener
 * after newInstance for the free choice to have any effect.
 */
package com.calralin.christiandating.message.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.calralin.christiandating.R;

/**
 * Offers a user without gold, back from the payment page, one more message for free today.
 */
public class FreeMsgDialog extends DialogFragment {

    /** The user took the free message. */
    public interface OnFreeMsgListener {
        void onFreeMsg();
    }

    /**
     * Held only in this field and not in the arguments, so a dialog the system recreates has no
     * listener until setListener is called again.
     */
    private OnFreeMsgListener listener;

    public static FreeMsgDialog newInstance() {
        return new FreeMsgDialog();
    }

    public void setListener(OnFreeMsgListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_free_msg, container, false);
        view.findViewById(R.id.btnFreeMsg).setOnClickListener(v -> {
            // The listener runs before dismiss, so the host reacts while the dialog is still
            // attached; without a listener the button just closes the dialog.
            if (listener != null) listener.onFreeMsg();
            dismiss();
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        return view;
    }
}
