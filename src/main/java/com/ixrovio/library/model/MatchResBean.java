/*
 * isMatched is a public int read directly; it is 0 until set, so an unset value reads as not
 * matched.
 */
package com.ixrovio.library.model;

/**
 * The answer to a like: isMatched is above 0 when the like was mutual.
 */
public class MatchResBean extends BaseBean {

    public int isMatched;
}
