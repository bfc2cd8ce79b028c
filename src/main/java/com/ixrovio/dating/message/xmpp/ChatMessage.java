/*
 * A plain holder that Gson writes and reads field by field, so the field names are the JSON keys
 * both ends of a chat must share.
 */
package com.ixrovio.dating.message.xmpp;

/**
 * One chat message as it travels (JSON body of an XMPP chat message) and as it is stored: its
 * kind, text or file URL, voice length in seconds, sending time and the sender's name and photo.
 */
public class ChatMessage {

    public MessageType type;
    public String content;
    public int duration;
    public long time;
    public String name;
    public String photo;
    /** Sent by the own user; not sent over the wire. */
    public transient boolean outgoing;
}
