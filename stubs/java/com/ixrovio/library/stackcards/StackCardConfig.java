package com.ixrovio.library.stackcards;

import android.content.res.Resources;

/**
 * Stand-in for the vendored stack-cards library's config: the default card size, and the largest
 * size in pixels of the like/dislike icon shown while a card is swiped (80dp).
 */
public class StackCardConfig {

    private static final StackCardConfig INSTANCE = new StackCardConfig();

    private int defaultItemWidth;
    private int defaultItemHeight;
    private final int operateIconMaxSize = (int) (80 * Resources.getSystem().getDisplayMetrics().density);

    public static StackCardConfig getInstance() {
        return INSTANCE;
    }

    public int getDefaultItemWidth() {
        return defaultItemWidth;
    }

    public void setDefaultItemWidth(int defaultItemWidth) {
        this.defaultItemWidth = defaultItemWidth;
    }

    public int getDefaultItemHeight() {
        return defaultItemHeight;
    }

    public void setDefaultItemHeight(int defaultItemHeight) {
        this.defaultItemHeight = defaultItemHeight;
    }

    public int getOperateIconMaxSize() {
        return operateIconMaxSize;
    }
}
