/*
 * Intercepts a downward drag once the first child can scroll no further up. On release, it starts
 * a refresh if the finger travelled far enough. Load-more comes from a scroll listener on a
 * RecyclerView first child. The refreshing and loadingMore flags block repeats until
 * finishRefreshing or finishLoadmore clears them, and a load-more never starts during a refresh.
 */
package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pull-to-refresh around one scrolling child: pulling down from the top asks for a refresh,
 * scrolling a RecyclerView child to its end asks for the next page. Each request waits for its
 * finish call before another of its kind starts.
 */
public class DataRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final int touchSlop;
    private final int pullDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public DataRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels; at density 3 the finger must travel more than 192 px before lifting to
        // refresh.
        pullDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        // Ignored while a refresh is pending or no listener is set, so repeated pulls or calls do
        // not stack.
        if (refreshing || listener == null) return;
        refreshing = true;
        listener.onRefresh();
    }

    public void finishRefreshing() {
        refreshing = false;
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only a RecyclerView first child gets load-more; any other child gets pull-to-refresh
        // alone.
        if (getChildAt(0) instanceof RecyclerView) {
            ((RecyclerView) getChildAt(0)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // dy > 0 limits this to downward scrolls; canScrollVertically(1) being false
                    // means the list has reached its end.
                    if (dy > 0 && !view.canScrollVertically(1) && !loadingMore && !refreshing && listener != null) {
                        loadingMore = true;
                        listener.onLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down event always passes through here, even when it is not intercepted, so downY is
        // stored before any move is judged.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        View child = getChildAt(0);
        // Intercepts only a downward move beyond touch slop while the child is at its top or
        // missing; after that, the rest of the gesture goes to onTouchEvent.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > touchSlop
                && (child == null || !child.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - downY > pullDistance) startRefresh();
        // Returning true keeps the gesture coming here through ACTION_UP.
        return true;
    }
}
