/*
 * Both counters have getters only and read 0 until filled.
 */
package com.ixrovio.library.model;

/**
 * New-activity counts for the signed-in user.
 */
public class NoticeBean extends BaseBean {

    private int matchLikeNewCount;
    private int matchNewCount;

    public int getMatchLikeNewCount() {
        return matchLikeNewCount;
    }

    public int getMatchNewCount() {
        return matchNewCount;
    }
}
