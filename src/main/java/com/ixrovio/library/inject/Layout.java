/*
 * Layout is kept at run time on the class; layout holds the resource name as text, and hasToolBar
 * defaults to true.
 */
package com.ixrovio.library.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the layout of an activity or fragment; hasToolBar adds the page's action bar.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    String layout();

    boolean hasToolBar() default true;
}
