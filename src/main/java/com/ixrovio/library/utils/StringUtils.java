/*
 * Strips characters from text with regular expressions; \p{L} and \p{N} keep letters and digits of
 * any script.
 */
package com.ixrovio.library.utils;

/**
 * Input filters for typed text.
 */
public class StringUtils {

    /** Only letters and digits stay. */
    public static String StringFilterNumAndChar(String text) {
        return text.replaceAll("[^\\p{L}\\p{N}]", "");
    }

    /** White space is dropped. */
    public static String StringFilterNameSpace(String text) {
        return text.replaceAll("\\s", "");
    }
}
