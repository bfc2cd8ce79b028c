// Stand-in for the wx WheelView library's WheelView: written from its callers, not from the library.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a list of {@code wheelSize} rows whose middle row is the selection. Scrolling
 * settles on a whole row and reports the item in the middle; a tap on a row (when clickable) moves
 * it to the middle; {@link #setSelection(int)} moves an item to the middle and reports it too. A
 * looping wheel repeats its items in both directions.
 */
public class WheelView<T> extends FrameLayout {

    /** Look of the wheel; Holo draws two lines around the middle row. */
    public enum Skin { Holo }

    /** Colours of the wheel. */
    public static class WheelViewStyle {
        /**
         * The library's style also holds text sizes, but this stub has colours only.
         */
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int holoBorderColor = Color.GRAY;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    /** How often a looping wheel repeats its items; it starts in the middle copy. */
    private static final int LOOP_COPIES = 1000;

    private final ListView list;
    private final Rows rows = new Rows();
    private final int itemHeight;
    private final Paint borderPaint = new Paint();

    private ArrayWheelAdapter<T> adapter;
    private List<T> data = new ArrayList<>();
    private int wheelSize = 3;
    private boolean loop;
    private boolean clickable;
    private Skin skin;
    private WheelViewStyle style = new WheelViewStyle();
    private int selected = -1;
    private OnWheelItemSelectedListener<T> listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        list = new ListView(context);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setVerticalScrollBarEnabled(false);
        list.setOverScrollMode(OVER_SCROLL_NEVER);
        list.setSelector(android.R.color.transparent);
        list.setAdapter(rows);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && list.getChildCount() > 0) {
                    int top = list.getFirstVisiblePosition();
                    if (-list.getChildAt(0).getTop() > itemHeight / 2) {
                        top++;
                    }
                    settle(top);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                recolor();
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (clickable && rows.dataIndex(position) >= 0) {
                settle(Math.max(0, position - wheelSize / 2));
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        adapter.setData(data);
        rows.notifyDataSetChanged();
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        rows.notifyDataSetChanged();
        requestLayout();
    }

    public void setWheelData(List<T> data) {
        this.data = data;
        if (adapter != null) {
            adapter.setData(data);
        }
        rows.notifyDataSetChanged();
    }

    /**
     * This stub's Skin has only Holo, while the library's also offers Common and None.
     */
    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        rows.notifyDataSetChanged();
    }

    public void setWheelClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        rows.notifyDataSetChanged();
        invalidate();
    }

    /**
     * Moves item {@code position} (clamped to the data) to the middle row and reports it to the
     * listener.
     */
    public void setSelection(int position) {
        int n = data.size();
        if (n == 0) {
            return;
        }
        int index = Math.max(0, Math.min(n - 1, position));
        int top = loop ? n * (LOOP_COPIES / 2) + index - wheelSize / 2 : index;
        list.setSelectionFromTop(top, 0);
        select(index);
    }

    /** Aligns row {@code top} with the top edge and reports the item that lands in the middle. */
    private void settle(int top) {
        list.setSelectionFromTop(top, 0);
        int index = rows.dataIndex(top + wheelSize / 2);
        if (index >= 0 && index != selected) {
            select(index);
        }
    }

    private void select(int index) {
        selected = index;
        if (listener != null) {
            listener.onItemSelected(index, data.get(index));
        }
    }

    /** Gives the row in the middle band the selected text colour and the others the plain one. */
    private void recolor() {
        int middleTop = wheelSize / 2 * itemHeight;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView) {
                int centre = (child.getTop() + child.getBottom()) / 2;
                boolean inMiddle = centre >= middleTop && centre < middleTop + itemHeight;
                ((TextView) child).setTextColor(inMiddle ? style.selectedTextColor : style.textColor);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = wheelSize * itemHeight + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo) {
            borderPaint.setColor(style.holoBorderColor);
            float top = getPaddingTop() + wheelSize / 2 * itemHeight;
            canvas.drawLine(0, top, getWidth(), top, borderPaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, borderPaint);
        }
    }

    /**
     * The rows of the list: the adapter's items, repeated when looping, otherwise padded with
     * blank rows so that the first and last item can reach the middle.
     */
    private class Rows extends BaseAdapter {

        int dataIndex(int row) {
            int n = data.size();
            if (loop) {
                return n == 0 ? -1 : row % n;
            }
            int index = row - wheelSize / 2;
            return index >= 0 && index < n ? index : -1;
        }

        @Override
        public int getCount() {
            int n = adapter == null ? 0 : data.size();
            if (n == 0) {
                return 0;
            }
            return loop ? n * LOOP_COPIES : n + wheelSize / 2 * 2;
        }

        @Override
        public Object getItem(int row) {
            int index = dataIndex(row);
            return index < 0 ? null : data.get(index);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int row) {
            return dataIndex(row) < 0 ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int row) {
            return dataIndex(row) >= 0;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            int index = dataIndex(row);
            View view = index < 0
                    ? (convertView != null ? convertView : new View(getContext()))
                    : adapter.getView(index, convertView, parent);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(style.textColor);
            }
            return view;
        }
    }
}
