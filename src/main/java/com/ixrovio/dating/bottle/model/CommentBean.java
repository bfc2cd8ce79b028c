/*
 * A reply as the server sends it. It is Serializable so that it can travel inside a BottleBean in
 * a Bundle.
 */
package com.ixrovio.dating.bottle.model;

import com.ixrovio.library.model.ProfileBean;

import java.io.Serializable;

/**
 * A reply to a bottle, with the profile of the user who wrote it.
 */
public class CommentBean implements Serializable {

    private ProfileBean user;
    private String comment;

    public ProfileBean getUser() {
        return user;
    }

    public String getComment() {
        return comment;
    }
}
