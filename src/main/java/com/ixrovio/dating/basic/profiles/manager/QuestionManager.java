/*
 * Answers whether a profile question may be asked, and the answer is always no.
 */
package com.ixrovio.dating.basic.profiles.manager;

/**
 * The profile questions a user is asked to answer. This build asks none.
 */
public class QuestionManager {

    public static boolean canAskQuestion() {
        return false;
    }
}
