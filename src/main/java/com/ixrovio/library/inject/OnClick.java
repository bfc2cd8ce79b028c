/*
 * XInject reads ids at run time and looks each name up as an id resource; names with no view are
 * skipped.
 */
package com.ixrovio.library.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method (taking one View) becomes the click listener of the views with these id names.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    String[] ids();
}
