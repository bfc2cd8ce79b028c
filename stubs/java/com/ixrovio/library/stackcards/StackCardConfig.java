package com.ixrovio.library.stackcards;

/**
 * Stand-in for the vendored stack-cards library's config: the default card size.
 */
public class StackCardConfig {

    private static final StackCardConfig INSTANCE = new StackCardConfig();

    private int defaultItemWidth;
    private int defaultItemHeight;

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
}
