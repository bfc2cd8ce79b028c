/*
 * Keeps every live page in one shared list so exit() can finish them all at once. Pages add
 * themselves when created and remove themselves when destroyed.
 */
package com.ixrovio.library.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open pages; exit() finishes them all.
 */
public class ExitApplication {

    private static final ExitApplication INSTANCE = new ExitApplication();

    private final List<Activity> activities = new ArrayList<>();

    public static ExitApplication getInstance() {
        return INSTANCE;
    }

    void add(Activity activity) {
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    public void exit() {
        // Loops over a copy, so a page removing itself from the list cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
