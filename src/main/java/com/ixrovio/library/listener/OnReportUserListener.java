/*
 * beginBlockUser marks the start, and the other two each report one outcome.
 */
package com.ixrovio.library.listener;

/**
 * Follows a block (or unblock) request.
 */
public interface OnReportUserListener {

    void beginBlockUser();

    void blockUserSuccessful();

    void blockUserFailed();
}
