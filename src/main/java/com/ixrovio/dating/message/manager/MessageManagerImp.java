/*
 * Keeps one static XMPP connection that every entry point reaches through a single daemon
 * executor, so connect, disconnect and send never run at the same time. connect() reuses the
 * connection when it belongs to the current profile and is still authenticated; otherwise it drops
 * it and builds a new one, registering the incoming listener before login. Incoming bodies are
 * parsed as ChatMessage JSON and moved to the main thread, where they are saved, handed to the
 * open chat if it shows that peer, and followed by a fresh unread count. send() connects first and
 * reports its outcome on the main thread.
 */
package com.ixrovio.dating.message.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixrovio.dating.message.db.MessageDBService;
import com.ixrovio.dating.message.xmpp.ChatMessage;
import com.ixrovio.library.R;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.manager.IMessageManager;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.MessageUnreadChangeEvent;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat's XMPP connection (Smack), routed as "MessageManagerImp": signs the own user in to the
 * XMPP server (localpart = user id, password = the profile's password hash, domain = imDomain),
 * creating the account in-band on first use; sends chat messages and stores those that arrive.
 * One connection for the app; network work runs on one background thread, results on the main one.
 */
public class MessageManagerImp implements IMessageManager {

    private static final String TAG = "MessageManagerImp";

    /** The open chat page: its partner's messages arrive read and are handed to it. */
    public interface OnMessageListener {
        /**
         * Compared with the sender's localpart parsed as a long; only a match makes an incoming
         * message count as read and be delivered here.
         */
        long getPeerId();

        void onMessage(ChatMessage message);
    }

    /** The result of a send, on the main thread. */
    public interface OnSendListener {
        /**
         * Called once per send(), with false when connecting failed, no connection exists or
         * sending threw.
         */
        void onSent(boolean ok);
    }

    /**
     * One thread serializes all connection work, so the static fields below are only written from
     * it; daemon so it never keeps the process alive on its own.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "xmpp");
        thread.setDaemon(true);
        return thread;
    });
    private static final Gson GSON = new Gson();
    /**
     * volatile because isConnectedServer and other threads read these while the xmpp thread writes
     * them.
     */
    private static volatile XMPPTCPConnection connection;
    /**
     * Profile id this connection logged in as; compared with the current profile to detect an
     * account switch.
     */
    private static volatile long connectedUser;
    /**
     * Set by the visible chat page and read on the main thread each time a message arrives.
     */
    private static volatile OnMessageListener openChat;

    public static void setOpenChat(OnMessageListener listener) {
        openChat = listener;
    }

    public static OnMessageListener getOpenChat() {
        return openChat;
    }

    /** Connects as the signed-in user (if not yet), then posts the unread count. */
    @Override
    public void connectServer() {
        // Returns at once; the connect runs on the xmpp thread and the unread count is posted
        // later on the main thread.
        EXECUTOR.execute(MessageManagerImp::connect);
    }

    @Override
    public boolean isConnectedServer() {
        XMPPTCPConnection c = connection;
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        // True only when authenticated as the profile signed in now; after an account switch this
        // is false until connect runs again.
        return c != null && c.isAuthenticated() && me != null && me.getId() == connectedUser;
    }

    @Override
    public void disconnectServer() {
        EXECUTOR.execute(MessageManagerImp::disconnect);
    }

    /** Sends the message to the user, connecting first when needed. */
    public static void send(long peer, ChatMessage message, OnSendListener listener) {
        EXECUTOR.execute(() -> {
            boolean ok = false;
            try {
                // connect() returns quietly on failure and leaves connection null, which ends as
                // onSent(false).
                connect();
                // Read once into a local so the null check and the send use the same connection
                // even if disconnect runs meanwhile.
                XMPPTCPConnection c = connection;
                if (c != null) {
                    // The peer's JID is its numeric id at the connection's domain, e.g. peer 42 on
                    // domain d gives 42@d; receive() reverses this by parsing the localpart.
                    EntityBareJid to = JidCreate.entityBareFrom(peer + "@" + c.getXMPPServiceDomain());
                    // The body is the whole ChatMessage as JSON; outgoing is transient and so not
                    // sent.
                    ChatManager.getInstanceFor(c).chatWith(to).send(GSON.toJson(message));
                    ok = true;
                }
            } catch (Exception e) {
                Log.w(TAG, "send failed", e);
            }
            // Copied into an effectively final local so the lambda can capture it.
            boolean sent = ok;
            runOnMainThread(() -> listener.onSent(sent));
        });
    }

    /** Posts the signed-in user's number of unread messages. */
    public static void postUnreadCount() {
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        if (me != null) {
            // Queries the database on the calling thread; connect posts this to the main thread.
            BusProvider.getInstance().post(new MessageUnreadChangeEvent(MessageDBService.getInstance().getUnreadCount(me.getId())));
        }
    }

    /**
     * Runs only on the xmpp thread. Does nothing when no profile is signed in.
     */
    private static void connect() {
        ProfileBean me = BaseApp.getInstance().getMyProfile();
        if (me == null) return;
        // A connection for another user, or one that lost authentication, is dropped so the block
        // below builds a fresh one.
        if (connection != null && (connectedUser != me.getId() || !connection.isAuthenticated())) disconnect();
        if (connection == null) {
            String user = String.valueOf(me.getId());
            XMPPTCPConnection c = null;
            try {
                c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                        .setHostAddress(InetAddress.getByName(BaseApp.getInstance().getString(R.string.xmpp_host)))
                        .setPort(BaseApp.getInstance().getResources().getInteger(R.integer.xmpp_port))
                        .setXmppDomain(me.getImDomain())
                        .setUsernameAndPassword(user, me.getPassword())
                        .setResource("app")
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .setConnectTimeout(5000)
                        .build());
                // Bounds each wait for a server reply, such as login or account creation, to 5000
                // ms.
                c.setReplyTimeout(5000);
                // Captured so messages arriving on this connection are saved under the user it
                // belongs to, even after the profile changes.
                long owner = me.getId();
                // Registered before login so messages delivered right after login already reach
                // receive().
                ChatManager.getInstanceFor(c).addIncomingListener((from, message, chat) -> receive(owner, from, message));
                c.connect();
                try {
                    c.login();
                } catch (SASLErrorException e) {
                    // first use on this server: create the account in-band
                    AccountManager accounts = AccountManager.getInstance(c);
                    accounts.sensitiveOperationOverInsecureConnection(true);
                    // Account name is the user id and password the profile's, the same values the
                    // retried login below uses.
                    accounts.createAccount(Localpart.from(user), me.getPassword());
                    c.login();
                }
                // Published only after a successful login, so other methods never see a
                // half-set-up connection.
                connection = c;
                connectedUser = owner;
            } catch (Exception e) {
                Log.w(TAG, "connect failed", e);
                // Closes the partly opened connection; connection is still null here, so later
                // calls try again from scratch.
                if (c != null) c.disconnect();
                return;
            }
        }
        // Reached both for a new connection and a reused one, so every connectServer and send
        // refreshes the unread badge.
        runOnMainThread(MessageManagerImp::postUnreadCount);
    }

    /**
     * The field is cleared before closing so other threads see null rather than a closing
     * connection; connectedUser only matters alongside a non-null connection.
     */
    private static void disconnect() {
        XMPPTCPConnection c = connection;
        connection = null;
        if (c != null) c.disconnect();
    }

    /**
     * Called from Smack's incoming listener, not on the main thread.
     */
    private static void receive(long owner, EntityBareJid from, Message message) {
        ChatMessage msg;
        long peer;
        try {
            msg = GSON.fromJson(message.getBody(), ChatMessage.class);
            peer = Long.parseLong(from.getLocalpart().toString());
        } catch (JsonParseException | NumberFormatException e) {
            // Bodies that are not ChatMessage JSON, or senders whose localpart is not a number,
            // are dropped without a trace.
            return;
        }
        // Gson gives null for an empty body and a null type for a missing or unknown one; both are
        // ignored.
        if (msg == null || msg.type == null) return;
        // The open-chat check, the save and the delivery run together on the main thread, so the
        // page cannot change between the check and onMessage.
        runOnMainThread(() -> {
            OnMessageListener chat = openChat;
            boolean open = chat != null && chat.getPeerId() == peer;
            // Last argument marks the message unread, false when the open chat shows this peer;
            // the message's name and photo are stored as the sender's.
            MessageDBService.getInstance().save(owner, peer, msg, msg.name, msg.photo, !open);
            if (open) chat.onMessage(msg);
            postUnreadCount();
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        // Posting to the main looper runs the task after the main thread's current work, even when
        // called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
