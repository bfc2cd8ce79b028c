/*
 * Drives the swipe page, a fragment taken from RouteM under "SwipeFragment", inside a bare
 * FragmentActivity with Adam signed in. The deck holds Eve, Mary and Ann in that order; Bob is
 * left out as a man. Tests act through the buttons, touch events, bus events or the card layout,
 * then read the outcome from Adam's server record: the likedIds and passedIds arrays, or the next
 * started activity. top() reads the title of the top card to follow the deck.
 */
package com.calralin.christiandating.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calralin.christiandating.R;
import com.calralin.christiandating.browse.BrowseKit;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixrovio.dating.swipe.widget.CardLayout;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.BlockChangedEvent;
import com.ixrovio.library.stackcards.StackCardsView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class SwipeFragmentAppTest {

    private final BrowseKit kit = new BrowseKit();
    private FragmentActivity host;
    /**
     * Ids from add, used to look for each woman in Adam's stored arrays and in started intents.
     */
    private long eve, mary, ann;

    @After
    public void tearDown() {
        kit.close();
    }

    /** Adam, with a photo, hosts the swipe page; the deck holds the women his filter matches. */
    private void open() {
        kit.signIn();
        BaseApp.getInstance().cacheMyProfile("mainPhoto", "photo.jpg");
        eve = kit.add("Eve", "2", 25);
        kit.add("Bob", "1", 30);
        mary = kit.add("Mary", "2", 35);
        ann = kit.add("Ann", "2", 28);
        host = kit.start(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, (Fragment) RouteM.get("SwipeFragment")).commitNow();
        Backend.idleUntil(() -> "Eve | 25".equals(top()));
    }

    private String top() {
        StackCardsView cards = host.findViewById(R.id.mCardsView);
        // Null when the deck is empty.
        if (cards.getChildCount() == 0) return null;
        // The top card is the last child, drawn over the others.
        return ((TextView) cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.tvTitle)).getText().toString();
    }

    private void tap(int id) {
        BrowseKit.click(host.findViewById(id));
        // Also runs main-looper tasks due within the next second, so delayed steps after the tap
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private JsonArray store(String field) {
        JsonObject me = kit.server.users.get(kit.me.getId());
        // A record without the field gives an empty array, so contains and size work before the
        // first like or pass.
        return me.has(field) ? me.getAsJsonArray(field) : new JsonArray();
    }

    private void assertStarted(String route, long userId) {
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RouteM.find(route).getName(), next.getComponent().getClassName());
        // The started page gets the whole profile, serialized under extra_profile_bean, and the
        // test checks its id.
        assertEquals(userId, ((ProfileBean) next.getSerializableExtra("extra_profile_bean")).getId());
    }

    @Test
    public void buttonsAndFlingSendLikeAndPassAndMutualLikeOpensTheMatch() {
        open();
        JsonArray likesAdam = new JsonArray();
        likesAdam.add(kit.me.getId());
        // Eve already likes Adam, so Adam's like on her card is mutual.
        kit.server.users.get(eve).add("likedIds", likesAdam);

        tap(R.id.btnLike);
        // Waits for the like to be stored and for an activity to be started; peek leaves the
        // intent for assertStarted to take.
        Backend.idleUntil(() -> store("likedIds").contains(new JsonPrimitive(eve)) && shadowOf(host).peekNextStartedActivity() != null);
        assertStarted("SwipeMatchActivity", eve);

        assertEquals("Mary | 35", top());
        tap(R.id.btnDislike);
        Backend.idleUntil(() -> store("passedIds").contains(new JsonPrimitive(mary)));

        StackCardsView cards = host.findViewById(R.id.mCardsView);
        float x = cards.getWidth() / 2f, y = cards.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A drag on Ann's card: DOWN at the centre, MOVEs at 150 and 300 px left, UP at 450 px
        // left, 10 ms apart, counted as a pass.
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x - 150 * i, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.idleUntil(() -> store("passedIds").contains(new JsonPrimitive(ann)));
        // Only Eve's like was stored; Ann's fling added a pass, not a like.
        assertEquals(1, store("likedIds").size());
    }

    /** A like's card ends its flight out after the page is gone; the like is sent all the same. */
    @Test
    public void aLikeThatLandsAfterThePageIsRemovedIsStillSent() {
        open();
        // The card layout is found while the page is still attached, because after removal
        // host.findViewById no longer reaches it.
        CardLayout cardLayout = host.findViewById(R.id.mCardLayout);
        Fragment page = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        cardLayout.onCardDismiss(StackCardsView.SWIPE_RIGHT);
        Backend.idleUntil(() -> store("likedIds").contains(new JsonPrimitive(eve)));
    }

    @Test
    public void rewindNeedsGoldThenBringsTheCardBackAndMessageOpensItsChat() {
        open();
        // Passing Eve makes Mary the top card and shows the rewind button.
        tap(R.id.btnDislike);
        Backend.idleUntil(() -> store("passedIds").contains(new JsonPrimitive(eve)));
        assertEquals("Mary | 35", top());
        View rewind = host.findViewById(R.id.btnRewind);
        assertTrue(rewind.isShown());

        tap(R.id.btnRewind);
        Intent payment = shadowOf(host).getNextStartedActivity();
        assertEquals(RouteM.find("PaymentActivity").getName(), payment.getComponent().getClassName());
        // A non-gold rewind opens payment and leaves the deck as it is.
        assertEquals(7, payment.getIntExtra("extra_ad_index", 0));

        kit.server.setGold(kit.me.getId(), 1);
        BaseApp.getInstance().cacheMyProfile("gold", "1");
        tap(R.id.btnRewind);
        // With gold, the rewind brings Eve back on top and hides the button.
        assertEquals("Eve | 25", top());
        assertEquals(View.GONE, rewind.getVisibility());

        tap(R.id.btnMessage);
        // Message opens the chat for the top card, Eve.
        assertStarted("ChatActivity", eve);

        BusProvider.getInstance().post(new BlockChangedEvent(mary, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Blocking Mary takes her card out, leaving Eve and Ann of the three.
        assertEquals(2, ((StackCardsView) host.findViewById(R.id.mCardsView)).getChildCount());
    }

    @Test
    public void theDailyLimitShowsTheLimitedLayout() {
        open();
        JsonObject me = kit.server.users.get(kit.me.getId());
        // With today's date in swipeDay and swipeCount at 50, the next like is refused: the
        // limited layout appears, the bottom buttons go and nothing is stored in likedIds.
        me.addProperty("swipeDay", LocalDate.now().toString());
        me.addProperty("swipeCount", 50);

        tap(R.id.btnLike);
        Backend.idleUntil(() -> host.findViewById(R.id.mLimitedLayout).isShown());
        assertEquals("You have used today's swipes. Subscribe for more.", ((TextView) host.findViewById(R.id.tvDesc)).getText().toString());
        assertEquals(View.GONE, host.findViewById(R.id.mBottomLayout).getVisibility());
        assertEquals(0, store("likedIds").size());
    }
}
