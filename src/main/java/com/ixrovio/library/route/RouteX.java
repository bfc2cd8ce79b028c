/*
 * Navigates by route name. make() gives a Postcard bound to either a Context or a FragmentManager.
 * build() and with() then set the page name, the page being left and the arguments, and
 * navigation() resolves the name through RouteM. The no-argument navigation() starts an activity
 * and needs the Context form. The container form adds or shows a fragment and needs the
 * FragmentManager form. A name that doesn't resolve makes either one return without doing
 * anything.
 */
package com.ixrovio.library.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Navigates by route name: starts an activity, or shows a fragment in a container.
 */
public class RouteX {

    private static final RouteX INSTANCE = new RouteX();

    public static RouteX getInstance() {
        return INSTANCE;
    }

    public Postcard make(Context context) {
        return new Postcard(context, null);
    }

    public Postcard make(FragmentManager manager) {
        return new Postcard(null, manager);
    }

    public static class Postcard {
        private final Context context;
        private final FragmentManager manager;
        private String name;
        private String fromPage;
        private Bundle bundle;

        Postcard(Context context, FragmentManager manager) {
            this.context = context;
            this.manager = manager;
        }

        public Postcard build(String name) {
            return build(name, null);
        }

        public Postcard build(String name, String fromPage) {
            this.name = name;
            this.fromPage = fromPage;
            return this;
        }

        public Postcard with(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public void navigation() {
            Class<?> cls = RouteM.find(name);
            if (cls == null) return;
            Intent intent = new Intent(context, cls);
            if (bundle != null) intent.putExtras(bundle);
            // Starting an activity from a context that isn't an activity, such as the application,
            // needs a new task.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Shows the page's fragment (made once, then reused) and hides the page it leaves.
         */
        public void navigation(int containerViewId, FragmentTransaction transaction, boolean hidePrevious) {
            // The route name also serves as the fragment's tag, which is how a later navigation to
            // the same name finds the fragment and reuses it.
            Fragment fragment = manager.findFragmentByTag(name);
            if (fragment == null) {
                fragment = (Fragment) RouteM.get(name);
                if (fragment == null) return;
                fragment.setArguments(bundle);
                transaction.add(containerViewId, fragment, name);
            } else {
                // Arguments can only be replaced before the fragment's state is saved; after that
                // the old ones stay. A null bundle also keeps the current arguments.
                if (bundle != null && !fragment.isStateSaved()) fragment.setArguments(bundle);
                transaction.show(fragment);
            }
            // Nothing is hidden when fromPage is unset or names the page being shown, so
            // navigating to the current page never hides it.
            Fragment previous = fromPage == null || fromPage.equals(name) ? null : manager.findFragmentByTag(fromPage);
            if (hidePrevious && previous != null) transaction.hide(previous);
            // Commits the caller's transaction, including any steps the caller added to it
            // earlier, so the caller must not commit it again.
            transaction.commit();
        }
    }
}
