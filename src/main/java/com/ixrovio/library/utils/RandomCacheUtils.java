/*
 * Reads the text file "random" inside a hidden folder named after the package at the root of
 * external storage, trimming white space around it.
 */
package com.ixrovio.library.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The random password kept in external storage, so that it outlives a reinstall.
 */
public class RandomCacheUtils {

    /** The kept value, or "" when there is none. */
    public static String getCachedFile() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "." + PackageUtils.getPackageName() + "/random");
        // A missing file gives ""; an existing file that cannot be read throws IOException.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
    }
}
