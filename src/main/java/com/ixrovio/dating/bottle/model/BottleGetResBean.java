/*
 * Response of the bottle list call; the page's bottles arrive in the confessions field.
 */
package com.ixrovio.dating.bottle.model;

import java.util.List;

/**
 * One page of the user's bottles.
 */
public class BottleGetResBean {

    private List<BottleBean> confessions;

    public List<BottleBean> getConfessions() {
        return confessions;
    }
}
