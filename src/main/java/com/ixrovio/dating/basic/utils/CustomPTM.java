/*
 * Replaces the platform's masking with a live view over the typed text. The view's length follows
 * the source, and every character reads as '*'.
 */
package com.ixrovio.dating.basic.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows a password as asterisks.
 */
public class CustomPTM extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // The "." pattern does not match line breaks, so a sub-sequence keeps any newline
                // while every other character becomes '*'; for example, "ab\nc" gives "**\n*".
                return source.subSequence(start, end).toString().replaceAll(".", "*");
            }

            @Override
            public String toString() {
                return subSequence(0, length()).toString();
            }
        };
    }
}
