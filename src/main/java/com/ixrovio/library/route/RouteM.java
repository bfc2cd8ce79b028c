/*
 * Maps route names to class names read from a text asset, and turns them into classes or new
 * instances. The table is parsed once, on the first lookup, and then kept for the life of the
 * process. Each lookup checks the entry's plug-in against Plugin before it loads the class by
 * name.
 */
package com.ixrovio.library.route;

import com.ixrovio.library.app.BaseApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The route table: assets/routes.txt lists "name = class" under "[Plugin]" headers. A name
 * resolves only while its plug-in is configured and its class is in this build.
 */
public class RouteM {

    /**
     * Null until the first lookup; each value is {plugin, class name}.
     */
    private static Map<String, String[]> table;

    public static Class<?> find(String name) {
        String[] entry = table().get(name);
        // An unknown name, a disabled plug-in and a class missing from the build all give null
        // alike.
        if (entry == null || !Plugin.getInstance().isEnabled(entry[0])) return null;
        try {
            return Class.forName(entry[1]);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Object get(String name) {
        Class<?> cls = find(name);
        if (cls == null) return null;
        try {
            // Needs an accessible no-argument constructor. A failure here throws
            // IllegalStateException, while a name that doesn't resolve returns null.
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized so two threads can't parse the asset at once. A read failure throws and leaves
     * table null, so the next lookup tries again.
     */
    private static synchronized Map<String, String[]> table() {
        if (table != null) return table;
        Map<String, String[]> map = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BaseApp.getInstance().getAssets().open("routes.txt")))) {
            // Entries before the first header get an empty plug-in name.
            String plugin = "";
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("[")) {
                    // Drops the first and last characters, so "[Name]" makes the plug-in "Name".
                    plugin = line.substring(1, line.length() - 1);
                } else if (line.contains("=") && !line.startsWith("#")) {
                    String[] parts = line.split("=");
                    // A repeated name keeps the class and plug-in of its last line.
                    map.put(parts[0].trim(), new String[]{plugin, parts[1].trim()});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return table = map;
    }
}
