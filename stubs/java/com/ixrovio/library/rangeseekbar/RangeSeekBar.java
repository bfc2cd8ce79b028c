// Stand-in for the vendored range seek bar widget: written from its callers, not from the library.
package com.ixrovio.library.rangeseekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovio.library.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * A bar with two thumbs selecting a range of whole numbers between a minimum and a maximum, the
 * thumbs at least {@code gap} apart. The setters only store; {@link #apply()} puts the thumbs on
 * the start values. The listener gets the selected range (as Integers) when it is set, on
 * {@link #apply()} and whenever a drag changes it.
 */
public class RangeSeekBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    private float minValue = 0, maxValue = 100, minStartValue = 0, maxStartValue = 100, gap = 0;
    private int selectedMin = 0, selectedMax = 100;
    /** The thumb being dragged: -1 none, 0 the minimum, 1 the maximum. */
    private int dragged = -1;
    private OnRangeSeekbarChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        TypedValue accent = new TypedValue();
        boolean hasAccent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        rangePaint.setColor(hasAccent ? accent.data : Color.DKGRAY);
        rangePaint.setStrokeWidth(4 * density);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
    }

    public RangeSeekBar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public RangeSeekBar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public RangeSeekBar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public RangeSeekBar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    public RangeSeekBar setGap(float gap) {
        this.gap = gap;
        return this;
    }

    /** Puts the thumbs on the start values (kept inside the range and the gap apart) and reports them. */
    public void apply() {
        int low = Math.round(minValue), high = Math.round(maxValue), minGap = Math.round(gap);
        selectedMax = clamp(Math.round(maxStartValue), low + minGap, high);
        selectedMin = clamp(Math.round(minStartValue), low, selectedMax - minGap);
        invalidate();
        report();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        report();
    }

    private void report() {
        if (listener != null) {
            listener.valueChanged(selectedMin, selectedMax);
        }
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    private float xOf(int value) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        float span = maxValue - minValue;
        return getPaddingLeft() + thumbRadius + (span <= 0 ? 0 : (value - minValue) / span * width);
    }

    private int valueAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        float fraction = width <= 0 ? 0 : (x - getPaddingLeft() - thumbRadius) / width;
        return Math.round(minValue + fraction * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = xOf(selectedMin), right = xOf(selectedMax);
        canvas.drawLine(xOf(Math.round(minValue)), y, xOf(Math.round(maxValue)), y, trackPaint);
        canvas.drawLine(left, y, right, y, rangePaint);
        canvas.drawCircle(left, y, thumbRadius, rangePaint);
        canvas.drawCircle(right, y, thumbRadius, rangePaint);
    }

    /** A touch takes the nearer thumb; moving it keeps it inside the range and the gap from the other. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On equal distance the thumb that can still move that way is taken.
                float toMin = Math.abs(x - xOf(selectedMin)), toMax = Math.abs(x - xOf(selectedMax));
                dragged = toMin < toMax || (toMin == toMax && x < xOf(selectedMin)) ? 0 : 1;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point already moves the thumb
            case MotionEvent.ACTION_MOVE:
                int minGap = Math.round(gap);
                int oldMin = selectedMin, oldMax = selectedMax;
                if (dragged == 0) {
                    selectedMin = clamp(valueAt(x), Math.round(minValue), selectedMax - minGap);
                } else if (dragged == 1) {
                    selectedMax = clamp(valueAt(x), selectedMin + minGap, Math.round(maxValue));
                }
                if (oldMin != selectedMin || oldMax != selectedMax) {
                    invalidate();
                    report();
                }
                return true;
            default:
                dragged = -1;
                return true;
        }
    }
}
