/*
 * Sent by constant name in JSON, so the names are part of the message format.
 */
package com.ixrovio.dating.message.xmpp;

/**
 * Kind of a chat message: its content is the text, or the URL of an uploaded voice recording or photo.
 */
public enum MessageType {
    TEXT, AUDIO, IMAGE
}
