// Stand-in for the vendored stack-cards library's StackCardsView: written from its callers, not from the library.
package com.ixrovio.library.stackcards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrovio.library.stackcards.model.BaseCardItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stack of cards from an {@link Adapter}: position 0 lies on top, the next two peek out above it,
 * smaller. The top card follows the finger; released far enough (or flung, if its item allows) in
 * a direction its item allows, it flies out and the listeners get
 * {@link OnCardSwipedListener#onCardDismiss(int)}, where the adapter is expected to drop the
 * item. While it moves they get {@link OnCardSwipedListener#onCardScrolled}. {@link #removeCover(int)}
 * sends the top card out the same way from code.
 */
public class StackCardsView extends FrameLayout {

    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_UP = 4;
    public static final int SWIPE_DOWN = 8;
    public static final int SWIPE_ALL = SWIPE_LEFT | SWIPE_RIGHT | SWIPE_UP | SWIPE_DOWN;

    private static final int VISIBLE_CARDS = 3;
    private static final long FLY_OUT_MS = 200;

    public interface OnCardSwipedListener {
        void onCardDismiss(int direction);

        void onCardScrolled(View itemView, float progress, int direction);
    }

    /** The cards of a StackCardsView; call {@link #notifyDataSetChanged()} after changing them. */
    public abstract static class Adapter {
        private StackCardsView view;

        public abstract int getCount();

        public abstract BaseCardItem getItem(int position);

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            if (view != null) {
                view.showCards();
            }
        }
    }

    private final List<OnCardSwipedListener> listeners = new ArrayList<>();
    /** Views of the shown cards by item, so a card keeps its view while it moves up the stack. */
    private final Map<BaseCardItem, View> cardViews = new IdentityHashMap<>();
    private final int touchSlop;
    private final float minFlingVelocity;
    private final float stackOffset;
    private Adapter adapter;
    private boolean allowDismiss = true;
    private boolean flying;
    private boolean dragging;
    private float downX, downY;
    private int direction;
    private float progress;
    private VelocityTracker velocityTracker;

    public StackCardsView(Context context) {
        this(context, null);
    }

    public StackCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 10f;
        stackOffset = 8 * getResources().getDisplayMetrics().density;
    }

    /** Whether the user may swipe cards away; {@link #removeCover(int)} works either way. */
    public void setAllowDismiss(boolean allowDismiss) {
        this.allowDismiss = allowDismiss;
    }

    public void addOnCardSwipedListener(OnCardSwipedListener listener) {
        listeners.add(listener);
    }

    public void removeOnCardSwipedListener(OnCardSwipedListener listener) {
        listeners.remove(listener);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.view = null;
        }
        this.adapter = adapter;
        adapter.view = this;
        cardViews.clear();
        showCards();
    }

    /** Sends the top card out in {@code direction} (one SWIPE_ flag); ignored while a card is flying. */
    public void removeCover(int direction) {
        View top = topCard();
        if (top != null && !flying) {
            flyOut(top, direction, 0f);
        }
    }

    private View topCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** Lays out the adapter's first cards, the top one added last so it is drawn in front. */
    private void showCards() {
        removeAllViews();
        int count = adapter == null ? 0 : Math.min(VISIBLE_CARDS, adapter.getCount());
        Map<BaseCardItem, View> shown = new IdentityHashMap<>();
        StackCardConfig config = StackCardConfig.getInstance();
        for (int position = count - 1; position >= 0; position--) {
            BaseCardItem item = adapter.getItem(position);
            View card = adapter.getView(position, cardViews.get(item), this);
            shown.put(item, card);
            LayoutParams params = new LayoutParams(
                    config.getDefaultItemWidth() > 0 ? config.getDefaultItemWidth() : LayoutParams.MATCH_PARENT,
                    config.getDefaultItemHeight() > 0 ? config.getDefaultItemHeight() : LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            addView(card, params);
            card.setTranslationX(0);
            card.setRotation(0);
            card.setPivotY(0);
            card.setScaleX(1 - 0.05f * position);
            card.setScaleY(1 - 0.05f * position);
            card.setTranslationY(-stackOffset * position);
        }
        cardViews.clear();
        cardViews.putAll(shown);
    }

    private boolean canDrag() {
        return allowDismiss && !flying && topCard() != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackVelocity(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && canDrag()
                && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // A DOWN was already tracked by onInterceptTouchEvent.
            trackVelocity(event);
        }
        View top = topCard();
        if (!canDrag()) {
            return false;
        }
        float dx = event.getX() - downX, dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || Math.hypot(dx, dy) > touchSlop;
                if (dragging) {
                    top.setTranslationX(dx);
                    top.setTranslationY(dy);
                    top.setRotation(15 * dx / getWidth());
                    direction = Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT) : (dy < 0 ? SWIPE_UP : SWIPE_DOWN);
                    float distance = Math.abs(dx) >= Math.abs(dy) ? Math.abs(dx) / (getWidth() / 3f) : Math.abs(dy) / (getHeight() / 4f);
                    progress = Math.min(1f, distance);
                    scrolled(top, progress, direction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release(top, event.getActionMasked() == MotionEvent.ACTION_UP);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** Flies the card out if it went far enough, or was flung, in an allowed direction; else puts it back. */
    private void release(View top, boolean up) {
        BaseCardItem item = adapter.getItem(0);
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = direction == SWIPE_LEFT || direction == SWIPE_RIGHT
                ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity();
        boolean towards = (direction == SWIPE_LEFT || direction == SWIPE_UP) ? velocity < 0 : velocity > 0;
        boolean flung = item.fastDismissAllowed && towards && Math.abs(velocity) > minFlingVelocity;
        if (up && (item.dismissDir & direction) != 0 && (progress >= 1f || flung)) {
            flyOut(top, direction, progress);
        } else {
            top.animate().translationX(0).translationY(0).rotation(0).setDuration(FLY_OUT_MS).setUpdateListener(null);
            scrolled(top, 0f, direction);
        }
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private void flyOut(final View top, final int direction, final float fromProgress) {
        flying = true;
        float x = direction == SWIPE_LEFT ? -getWidth() * 1.5f : direction == SWIPE_RIGHT ? getWidth() * 1.5f : top.getTranslationX();
        float y = direction == SWIPE_UP ? -getHeight() * 1.5f : direction == SWIPE_DOWN ? getHeight() * 1.5f : top.getTranslationY();
        top.animate().translationX(x).translationY(y).setDuration(FLY_OUT_MS)
                .setUpdateListener(animation -> scrolled(top, fromProgress + (1 - fromProgress) * animation.getAnimatedFraction(), direction))
                .withEndAction(() -> {
                    flying = false;
                    removeView(top);
                    for (OnCardSwipedListener listener : new ArrayList<>(listeners)) {
                        listener.onCardDismiss(direction);
                    }
                    showCards();
                });
    }

    private void scrolled(View card, float progress, int direction) {
        for (OnCardSwipedListener listener : new ArrayList<>(listeners)) {
            listener.onCardScrolled(card, progress, direction);
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }
}
