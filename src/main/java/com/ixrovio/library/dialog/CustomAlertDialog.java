/*
 * Builds a title-less dialog from dialog_custom_alert in a chain. builder() inflates the view and
 * creates the Dialog, the setters fill it in, and show() displays it. builder() must run before
 * any setter or show(), since those use the fields it sets.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrovio.library.R;

/**
 * A message with up to two buttons, set up in a chain:
 * {@code new CustomAlertDialog(ctx).builder().setMsg(..).setNegativeButton(..).setPositiveButton(..).show()}.
 * A button runs its listener only; the listener dismisses the dialog.
 */
public class CustomAlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView tvAlertMsg;
    private TextView btnAlertNegative;
    private TextView btnAlertPositive;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Inflates with a null parent because the view goes straight into the dialog. Calling it again
     * replaces both the dialog and its views.
     */
    public CustomAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null);
        tvAlertMsg = view.findViewById(R.id.tvAlertMsg);
        btnAlertNegative = view.findViewById(R.id.btnAlertNegative);
        btnAlertPositive = view.findViewById(R.id.btnAlertPositive);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public CustomAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CustomAlertDialog setMsg(int resId) {
        tvAlertMsg.setText(resId);
        return this;
    }

    public CustomAlertDialog setNegativeButton(int resId, View.OnClickListener listener) {
        btnAlertNegative.setText(resId);
        btnAlertNegative.setOnClickListener(listener);
        btnAlertNegative.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setPositiveButton(int resId, View.OnClickListener listener) {
        btnAlertPositive.setText(resId);
        btnAlertPositive.setOnClickListener(listener);
        btnAlertPositive.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Back or an outside tap (when allowed) cancels the dialog and runs this listener. dismiss()
     * from a button listener does not cancel, so this listener is not run then.
     */
    public CustomAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Does nothing if builder() never ran or the dialog is no longer showing, so it may be
        // called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
