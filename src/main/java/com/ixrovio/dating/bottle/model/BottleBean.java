/*
 * Model of one bottle as the server sends it. It is Serializable so that a whole bottle, replies
 * included, can be put in a Bundle.
 */
package com.ixrovio.dating.bottle.model;

import java.io.Serializable;
import java.util.List;

/**
 * A drift bottle: its text, when it was posted (milliseconds) and the replies to it.
 */
public class BottleBean implements Serializable {

    private long id;
    private String content;
    public long createTime;
    private List<CommentBean> comments;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public List<CommentBean> getComments() {
        return comments;
    }
}
