/*
 * Keeps the enabled plug-in names in one shared set. RouteM asks isEnabled for each route's
 * plug-in, so configPlugins must run before any route is resolved.
 */
package com.ixrovio.library.route;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The plug-ins this app enables; routes of other plug-ins resolve to nothing.
 */
public class Plugin {

    private static final Plugin INSTANCE = new Plugin();

    private final Set<String> plugins = new HashSet<>();

    public static Plugin getInstance() {
        return INSTANCE;
    }

    public void configPlugins(String... names) {
        // Replaces the whole set, so each call must list every enabled plug-in. A call with no
        // names disables them all.
        plugins.clear();
        plugins.addAll(Arrays.asList(names));
    }

    public boolean isEnabled(String plugin) {
        return plugins.contains(plugin);
    }
}
