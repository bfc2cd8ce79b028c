/*
 * Holds one row of the conversation list as MessageDBService reads it: the partner's name and
 * photo, the last message and the unread count.
 */
package com.ixrovio.dating.message.db;

import com.ixrovio.dating.message.xmpp.MessageType;

/**
 * A chat partner in the conversation list: name, photo, the last message and the unread count.
 */
public class Conversation {

    /**
     * The partner's user id, which is also what the row opens a chat with.
     */
    public long peer;
    public String name;
    public String photo;
    public MessageType type;
    public String content;
    public int unread;
}
