/*
 * Keeps chat messages and one conversation row per owner and peer in the messages.db SQLite file,
 * all keyed by the own user's id. save writes both tables in one transaction. The read methods
 * build plain ChatMessage and Conversation objects, and unread counts build up on conversations
 * until markRead resets them. A single shared instance lives on the app context.
 */
package com.ixrovio.dating.message.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrovio.dating.message.xmpp.ChatMessage;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.app.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's store of chat messages and conversations (SQLite), kept per own user ("owner").
 */
public class MessageDBService extends SQLiteOpenHelper {

    private static MessageDBService instance;
    private final Context context;

    private MessageDBService(Context context) {
        // Schema version 1 of the messages.db file.
        super(context, "messages.db", null, 1);
        this.context = context;
    }

    public static synchronized MessageDBService getInstance() {
        // A new helper is made when the app instance differs from the one it was built on.
        if (instance == null || instance.context != BaseApp.getInstance()) {
            instance = new MessageDBService(BaseApp.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each message keeps the owner, so several own accounts on one device see only their own
        // messages.
        db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner INTEGER, peer INTEGER,"
                + " outgoing INTEGER, type TEXT, content TEXT, duration INTEGER, time INTEGER)");
        // The primary key (owner, peer) allows only one conversation row per partner.
        db.execSQL("CREATE TABLE conversation (owner INTEGER, peer INTEGER, name TEXT, photo TEXT, type TEXT,"
                + " content TEXT, time INTEGER, unread INTEGER, PRIMARY KEY (owner, peer))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a message and makes it the conversation's last one, with the partner's name and photo. */
    public void save(long owner, long peer, ChatMessage msg, String name, String photo, boolean unread) {
        SQLiteDatabase db = getWritableDatabase();
        // Both tables change together or not at all, so the conversation's last message matches
        // the message table.
        db.beginTransaction();
        try {
            // The type is stored by enum name, so getMessages can restore it with valueOf.
            db.execSQL("INSERT INTO message (owner, peer, outgoing, type, content, duration, time) VALUES (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{owner, peer, msg.outgoing ? 1 : 0, msg.type.name(), msg.content, msg.duration, msg.time});
            // Creates the row with zero unread only if it is missing and leaves an existing row
            // alone, so the update below always has a row to change.
            db.execSQL("INSERT OR IGNORE INTO conversation (owner, peer, unread) VALUES (?, ?, 0)", new Object[]{owner, peer});
            // Adds one per unread message. Two unread messages from a peer give unread 2 until
            // markRead sets it back to 0.
            db.execSQL("UPDATE conversation SET name = ?, photo = ?, type = ?, content = ?, time = ?, unread = unread + ?"
                            + " WHERE owner = ? AND peer = ?",
                    new Object[]{name, photo, msg.type.name(), msg.content, msg.time, unread ? 1 : 0, owner, peer});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<ChatMessage> getMessages(long owner, long peer) {
        List<ChatMessage> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT outgoing, type, content, duration, time FROM message"
                + " WHERE owner = ? AND peer = ? ORDER BY _id", args(owner, peer))) {
            while (c.moveToNext()) {
                ChatMessage msg = new ChatMessage();
                msg.outgoing = c.getInt(0) == 1;
                msg.type = MessageType.valueOf(c.getString(1));
                msg.content = c.getString(2);
                msg.duration = c.getInt(3);
                msg.time = c.getLong(4);
                list.add(msg);
            }
        }
        return list;
    }

    /** The owner's conversations, latest first. */
    public List<Conversation> getConversations(long owner) {
        List<Conversation> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT peer, name, photo, type, content, unread"
                + " FROM conversation WHERE owner = ? ORDER BY time DESC", args(owner))) {
            while (c.moveToNext()) {
                Conversation conversation = new Conversation();
                conversation.peer = c.getLong(0);
                conversation.name = c.getString(1);
                conversation.photo = c.getString(2);
                // Never null here, because save sets type in the same transaction that creates the
                // row.
                conversation.type = MessageType.valueOf(c.getString(3));
                conversation.content = c.getString(4);
                conversation.unread = c.getInt(5);
                list.add(conversation);
            }
        }
        return list;
    }

    public int getUnreadCount(long owner) {
        // TOTAL over no rows still returns one row with 0.0, and getInt turns it into an int.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT TOTAL(unread) FROM conversation WHERE owner = ?", args(owner))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void markRead(long owner, long peer) {
        getWritableDatabase().execSQL("UPDATE conversation SET unread = 0 WHERE owner = ? AND peer = ?", new Object[]{owner, peer});
    }

    /**
     * Turns the ids into strings for the ? placeholders of rawQuery.
     */
    private static String[] args(long... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
        return args;
    }
}
