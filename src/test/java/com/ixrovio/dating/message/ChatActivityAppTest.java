/*
 * Drives two real chat accounts against a local XMPP server from one Robolectric device by
 * switching the signed-in profile between them. signIn creates a backend account and hands it to
 * use, which caches it as the current profile and spins the main looper until the manager reports
 * a connection. openChat then starts the chat screen for a peer, and stored reads what the message
 * database keeps for an owner and peer pair. Tests act through the screen's own views, then wait
 * with Backend.idleUntil until the store, badge or billing flag reaches the expected state.
 */
package com.ixrovio.dating.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calralin.christiandating.R;
import com.calralin.christiandating.basic.main.MainActivityApp;
import com.calralin.christiandating.message.ChatActivityApp;
import com.google.gson.JsonObject;
import com.ixrovio.dating.message.db.MessageDBService;
import com.ixrovio.dating.message.manager.MessageManagerImp;
import com.ixrovio.dating.message.manager.RecordManager;
import com.ixrovio.dating.message.xmpp.ChatMessage;
import com.ixrovio.dating.message.xmpp.MessageType;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.utils.Md5Utils;
import com.ixrovio.library.utils.ViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import testsupport.Backend;

/**
 * The chat between two registered users over the real XMPP server (Prosody on 127.0.0.1:5222):
 * both are signed in on this device in turn, as on two phones.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityAppTest {

    /**
     * Plain password given to the backend; the chat profile carries its MD5 instead.
     */
    private static final String PASSWORD = "secret7";
    /**
     * One manager per test instance, reused for every user a test signs in, so tearDown closes
     * whatever connection the test left open.
     */
    private final MessageManagerImp manager = new MessageManagerImp();

    @Before
    public void setUp() {
        // Obtains the shared test backend before any sign-in in the test.
        Backend.get();
    }

    @After
    public void tearDown() {
        // Closes the connection that use() opened so it does not carry into the next test.
        manager.disconnectServer();
    }

    private ProfileBean signIn(String name) {
        JsonObject fields = new JsonObject();
        fields.addProperty("nickname", name);
        // The nanoTime part makes every address new, so the two users of one test, or reruns
        // against the same backend, never share an account.
        ProfileBean me = Backend.signIn(name + System.nanoTime() + "@example.com", PASSWORD, fields);
        // Points the profile at the local chat domain and stores the hashed password before use()
        // caches it and connects with it.
        me.setImDomain("localhost");
        me.setPassword(Md5Utils.getMD5(PASSWORD));
        return use(me);
    }

    /** The user is the one signed in on this device, connected to the chat server. */
    private ProfileBean use(ProfileBean me) {
        BaseApp.getInstance().cacheMyProfile(me);
        // Connects as whichever profile was just cached, so caching must come first.
        manager.connectServer();
        long end = System.currentTimeMillis() + 20000;   // the first connection loads Smack
        // Idling the main looper on each pass lets callbacks posted by the connection run; the
        // assertion fails the test once the 20-second deadline passes without a connection.
        while (!manager.isConnectedServer()) {
            assertTrue("no XMPP server at 127.0.0.1:5222", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return me;
    }

    private ActivityController<ChatActivityApp> openChat(ProfileBean peer) {
        // The peer travels as the serializable extra_profile_bean extra; setup() runs the screen
        // through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivityApp.class)
                .putExtra("extra_profile_bean", peer);
        return Robolectric.buildActivity(ChatActivityApp.class, intent).setup();
    }

    private List<ChatMessage> stored(ProfileBean owner, ProfileBean peer) {
        // Messages are stored per owner, so stored(abe, bea) is Abe's copy of his chat with Bea
        // and stored(bea, abe) is Bea's.
        return MessageDBService.getInstance().getMessages(owner.getId(), peer.getId());
    }

    private void sendText(ChatActivityApp chat, String text) {
        // Moves the clock a second forward before each click, so consecutive sends are spaced as a
        // user's taps would be.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        chat.inputEditText.setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    private void voiceMode(ChatActivityApp chat) {
        // The audio permission is granted up front; the assertion below checks that the voice
        // button then shows the talk bar.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        chat.findViewById(R.id.btnVoice).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tvTypeVoiced).getVisibility());
    }

    /** Holds the talk bar for the time (the recorder's timer runs in real time), then releases it. */
    private File record(ChatActivityApp chat, long millis, boolean moveOntoCancel) throws Exception {
        View bar = chat.findViewById(R.id.tvTypeVoiced);
        File dir = new File(BaseApp.getInstance().getExternalCacheDir(), "audio_cache");
        // The cache folder is listed before the press, so the file the recorder creates on
        // ACTION_DOWN can be found as the one name not in this list.
        List<String> before = dir.exists() ? Arrays.asList(dir.list()) : Arrays.asList();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        File file = null;
        for (File f : dir.listFiles()) if (!before.contains(f.getName())) file = f;
        // Replaces the recorder's output with known bytes, which the first test later compares
        // with what the receiver downloads.
        Files.write(file.toPath(), "#!AMR\nvoice".getBytes());
        long end = System.currentTimeMillis() + millis;
        // Advances the looper's clock and real time together in 10 ms steps, so both delayed
        // callbacks and the timer see the hold; with millis 0 the loop is skipped and the release
        // follows the press at once.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (moveOntoCancel) {
            // Moves the finger to the centre of the cancel icon in the recording dialog, taken
            // from its on-screen position, so the release lands there.
            View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.ivCancel);
            int[] xy = new int[2];
            cancel.getLocationOnScreen(xy);
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                    xy[0] + cancel.getWidth() / 2f, xy[1] + cancel.getHeight() / 2f, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs whatever the release posted, such as the send or the too-short toast, before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    @Test
    public void textAndVoiceReachTheOtherUsersStoreListAndBadge() throws Exception {
        // Abe is signed in last, so he is the current user and the chat opened with Bea's profile
        // sends from Abe to Bea.
        ProfileBean bea = signIn("Bea");
        ProfileBean abe = signIn("Abe");
        ActivityController<ChatActivityApp> controller = openChat(bea);
        ChatActivityApp chat = controller.get();
        sendText(chat, "Hello Bea");
        // Each send is waited for in Abe's store before the next, so the text comes before the
        // voice message.
        Backend.idleUntil(() -> stored(abe, bea).size() == 1);
        voiceMode(chat);
        // A 1300 ms hold is long enough to send; the assertions below expect it stored with
        // duration 2.
        record(chat, 1300, false);
        Backend.idleUntil(() -> stored(abe, bea).size() == 2);
        // Closes the chat screen before the device switches to Bea.
        controller.pause().stop().destroy();

        // Bea's phone: the main page is open when she comes online and the messages arrive
        BaseApp.getInstance().cacheMyProfile(bea);
        // Bea is cached before the main page is built so the page belongs to her; only then does
        // use(bea) connect, so the messages arrive with the page already open.
        MainActivityApp main = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        use(bea);
        Backend.idleUntil(() -> stored(bea, abe).size() == 2);
        List<ChatMessage> received = stored(bea, abe);
        assertEquals("Hello Bea", received.get(0).content);
        assertEquals(MessageType.AUDIO, received.get(1).type);
        assertEquals(2, received.get(1).duration);
        // The audio message's content is a URL; downloading it must give back exactly the bytes
        // record() wrote.
        try (InputStream in = new URL(received.get(1).content).openStream()) {
            assertArrayEquals("#!AMR\nvoice".getBytes(), in.readAllBytes());
        }
        View icon = main.findViewById(R.id.tvMessagesIcon);
        // The badge is the view in the icon's parent whose tag is the icon view itself; the wait
        // holds until it is visible and shows 2, one per unread message.
        Backend.idleUntil(() -> {
            TextView badge = ((View) icon.getParent()).findViewWithTag(icon);
            return badge != null && "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE;
        });

        main.findViewById(R.id.tabMessages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list lives in the fragment tagged MessagesFragment, shown after the tab click and
        // the idle.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("MessagesFragment")
                .getView().findViewById(R.id.mRecyclerView);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Abe", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tvUnread)).getText().toString());
        // Tapping the conversation row must start the chat screen with Abe's profile as the peer.
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivityApp.class.getName(), next.getComponent().getClassName());
        assertEquals(abe.getId(), ((ProfileBean) next.getSerializableExtra("extra_profile_bean")).getId());
    }

    @Test
    public void shortOrCancelledRecordingSendsNothing() throws Exception {
        ProfileBean bea = signIn("Bea");
        ProfileBean abe = signIn("Abe");
        ChatActivityApp chat = openChat(bea).get();
        voiceMode(chat);

        // Releasing straight after the press is too short to send and shows the too-short toast.
        record(chat, 0, false);
        assertEquals(ViewUtils.getString(R.string.tips_msg_too_short), ShadowToast.getTextOfLatestToast());

        // Toasts are reset so the null check below sees only what the cancelled recording does.
        ShadowToast.reset();
        File file = record(chat, 1300, true);
        // Releasing on the cancel icon deletes the recorded file and shows no toast.
        assertFalse(file.exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The short sleep and idle give any send that was started time to reach the store before
        // it is checked for emptiness.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored(abe, bea).isEmpty());
    }

    @Test
    public void backKeepsTheRecordingUntilReleaseAndAClosedScreenStillStopsIt() throws Exception {
        ProfileBean bea = signIn("Bea");
        signIn("Abe");
        ChatActivityApp chat = openChat(bea).get();
        voiceMode(chat);
        View bar = chat.findViewById(R.id.tvTypeVoiced);

        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The recording dialog shown by the press must survive a full back key press; only the
        // release ends the recording.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The release right after the press counts as too short, as in the test above.
        assertEquals(ViewUtils.getString(R.string.tips_msg_too_short), ShadowToast.getTextOfLatestToast());

        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The screen is finished while the finger is still down; after the release, the
        // RecordManager singleton's private recorder field, read by reflection, must be null.
        chat.finish();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Field recorder = RecordManager.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        assertNull(recorder.get(RecordManager.getInstance()));
    }

    @Test
    public void nonGoldSenderPastTheLimitGoesToPaymentThenGetsOneFreeMessage() {
        ProfileBean bea = signIn("Bea");
        ProfileBean abe = signIn("Abe");
        ActivityController<ChatActivityApp> controller = openChat(bea);
        ChatActivityApp chat = controller.get();
        // Three texts each reach Abe's store; the count is copied to an effectively final local
        // for the lambda.
        for (int i = 1; i <= 3; i++) {
            sendText(chat, "Hi " + i);
            int count = i;
            Backend.idleUntil(() -> stored(abe, bea).size() == count);
        }
        sendText(chat, "Hi 4");
        // The fourth text passes the limit for a sender without gold: the screen sets
        // isOpenBilling, records ERROR_MSG_LIMIT and starts the payment screen found through
        // RouteM.
        Backend.idleUntil(() -> chat.isOpenBilling);
        assertEquals(ChatActivity.ERROR_MSG_LIMIT, chat.errorCode);
        assertEquals(RouteM.find("PaymentActivity").getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        // back from payment without gold: the free message is offered and can be sent, once
        ACache.get(BaseApp.getInstance()).put("cache_key_rate", "1");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = chat.getSupportFragmentManager().findFragmentByTag("FreeMsgDialog").getView();
        dialog.findViewById(R.id.btnFreeMsg).performClick();
        sendText(chat, "Hi 4");
        Backend.idleUntil(() -> stored(abe, bea).size() == 4);
        // The flag is cleared by hand so the wait below sees the screen set it again for Hi 5,
        // which must not reach the store.
        chat.isOpenBilling = false;
        sendText(chat, "Hi 5");
        Backend.idleUntil(() -> chat.isOpenBilling);
        assertEquals(4, stored(abe, bea).size());
    }

    @Test
    public void goldSenderHasNoLimit() {
        ProfileBean bea = signIn("Bea");
        ProfileBean abe = signIn("Abe");
        // Gold 1 is set on Abe, the sender, so all four texts arrive and billing never opens.
        Backend.get().setGold(abe.getId(), 1);
        ChatActivityApp chat = openChat(bea).get();
        for (int i = 1; i <= 4; i++) {
            sendText(chat, "Hi " + i);
            int count = i;
            Backend.idleUntil(() -> stored(abe, bea).size() == count);
        }
        assertFalse(chat.isOpenBilling);
    }
}
