/*
 * Response body of the boost call; boostTimes has no setter and is filled only from the parsed
 * response.
 */
package com.calralin.christiandating.module;

/**
 * The answer to a boost: how many boosts the user has made.
 */
public class BoostResBean {

    private int boostTimes;

    public int getBoostTimes() {
        return boostTimes;
    }
}
