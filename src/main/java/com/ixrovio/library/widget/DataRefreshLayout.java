package com.ixrovio.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a list: pulling down at its top refreshes it, scrolling to its end loads more. A spinner
 * shows while refreshing; the listener is told once per gesture until the owner reports the load
 * finished.
 */
public class DataRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final ProgressBar progressBar;
    private final int touchSlop;
    private final int pullDistance;
    private OnRefreshListener listener;
    private RecyclerView target;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public DataRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = touchSlop * 8;
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!(child instanceof RecyclerView)) return;
        target = (RecyclerView) child;
        target.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !loadingMore && !refreshing && listener != null) {
                    loadingMore = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows the refresh spinner; the caller loads. */
    public void startRefresh() {
        refreshing = true;
        progressBar.setVisibility(VISIBLE);
    }

    public void finishRefreshing() {
        refreshing = false;
        progressBar.setVisibility(GONE);
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    private boolean atTop() {
        return target == null || !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && atTop() && event.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && event.getY() - downY > pullDistance && listener != null) {
            startRefresh();
            listener.onRefresh();
        }
        return true;
    }
}
