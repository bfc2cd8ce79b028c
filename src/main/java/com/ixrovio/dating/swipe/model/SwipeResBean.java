/*
 * Filled by Gson: users holds the page's cards, and index is passed back unchanged as getMatched's
 * pageIndex to fetch the next page.
 */
package com.ixrovio.dating.swipe.model;

import com.ixrovio.library.model.BaseBean;
import com.ixrovio.library.model.ProfileBean;

import java.util.List;

/**
 * One page of the swipe deck and the index to ask the next page with.
 */
public class SwipeResBean extends BaseBean {

    private List<ProfileBean> users;
    private String index;

    public List<ProfileBean> getUsers() {
        return users;
    }

    public String getIndex() {
        return index;
    }
}
