/*
 * BindRes keeps its type at run time, where RInject passes it to getIdentifier as the resource
 * kind; it defaults to layout.
 */
package com.ixrovio.library.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The int field gets the id of the resource named by the field in snake_case.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindRes {
    String type() default "layout";
}
