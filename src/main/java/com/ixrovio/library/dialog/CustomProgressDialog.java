/*
 * A title-less dialog whose whole content is a spinning ProgressBar. Only outside taps are turned
 * off; the dialog stays cancelable.
 */
package com.ixrovio.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small dialog with a spinning wheel, shown while the page waits; back cancels it.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(new ProgressBar(context));
    }
}
