/*
 * Reads the package name from the application instance and looks up that package's version code
 * through the package manager.
 */
package com.ixrovio.library.utils;

import android.content.pm.PackageManager;

import com.ixrovio.library.app.BaseApp;

/**
 * The installed app's package name and version.
 */
public class PackageUtils {

    public static String getPackageName() {
        // Gives "" while no application instance exists.
        return BaseApp.getInstance() == null ? "" : BaseApp.getInstance().getPackageName();
    }

    public static int getVersionCode() {
        try {
            return BaseApp.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup yields 0 instead of an exception.
            return 0;
        }
    }
}
