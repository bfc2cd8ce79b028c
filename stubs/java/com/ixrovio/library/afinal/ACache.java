/*
 * Keeps each value in a file together with its expiry; unlike ASimpleCache, nothing is evicted, as
 * no size or count limit applies.
 */
package com.ixrovio.library.afinal;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the vendored ASimpleCache: strings kept as files under the app's cache folder,
 * one folder a cache name, each value optionally with a lifetime after which it reads as absent.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(context, "ACache");
    }

    public static ACache get(Context context, String cacheName) {
        return new ACache(new File(context.getCacheDir(), cacheName));
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    public void put(String key, Serializable value) {
        // Keeps the value's string form, where ASimpleCache serializes the object for getAsObject.
        put(key, String.valueOf(value));
    }

    /**
     * Keeps the value for saveTimeSeconds (a negative time keeps it for good).
     */
    public void put(String key, String value, int saveTimeSeconds) {
        long expiry = saveTimeSeconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + saveTimeSeconds * 1000L;
        try {
            Files.write(file(key).toPath(), (expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int newline = text.indexOf('\n');
            if (Long.parseLong(text.substring(0, newline)) < System.currentTimeMillis()) {
                remove(key);
                return null;
            }
            return text.substring(newline + 1);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
