package com.ixrovio.library.route;

/**
 * Marks a page that the route table names.
 */
public interface Pages {
}
