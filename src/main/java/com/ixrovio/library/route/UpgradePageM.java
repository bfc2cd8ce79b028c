/*
 * Holds page names in one shared list that callers fill through getCacheDate(). isShowUpgrade is
 * true only for names currently in that live list.
 */
package com.ixrovio.library.route;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the pages that show the upgrade offer.
 */
public class UpgradePageM {

    private static final UpgradePageM INSTANCE = new UpgradePageM();

    private final List<String> cacheDate = new ArrayList<>();

    public static UpgradePageM getInstance() {
        return INSTANCE;
    }

    public List<String> getCacheDate() {
        return cacheDate;
    }

    public boolean isShowUpgrade(String pageName) {
        return cacheDate.contains(pageName);
    }
}
