/*
 * Runs messages on the main thread while holding its target only weakly, so queued messages don't
 * keep a page alive. Subclasses read ref.get(), which is null once the target is collected.
 */
package com.ixrovio.library.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its page weakly.
 */
public class UIHandler<T> extends Handler {

    protected WeakReference<T> ref;

    public UIHandler(T target) {
        super(Looper.getMainLooper());
        ref = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
