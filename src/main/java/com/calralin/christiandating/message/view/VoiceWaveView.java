/*
 * Draws nine vertical bars that scroll left every 100 ms, each taken from the microphone's peak
 * amplitude, with a text line centred under them. startRecord starts a loop posted on the view's
 * handler, and stopRecord ends it. The levels array is shared between that loop and onDraw, and it
 * keeps the last wave on screen after recording stops.
 */
package com.calralin.christiandating.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixrovio.dating.message.manager.RecordManager;

import java.util.Arrays;

/**
 * The recording dialog's wave: bars that follow the microphone's loudness while recording, with
 * the elapsed time below them.
 */
public class VoiceWaveView extends View {

    private static final int BARS = 9;
    private static final long SAMPLE_MILLIS = 100;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Oldest level first; index BARS - 1 always holds the newest sample, each in the range 0 to 1.
     */
    private final float[] levels = new float[BARS];
    private String text = "";
    private boolean recording;

    private final Runnable sample = new Runnable() {
        @Override
        public void run() {
            // Checking the flag as well as removing callbacks means a run that is already queued
            // stops the loop instead of posting itself again.
            if (!recording) return;
            System.arraycopy(levels, 1, levels, 0, BARS - 1);
            // The peak amplitude is divided by 32767 and capped at 1: a peak of 16384 gives about
            // 0.5, so that bar spans about half the wave height.
            levels[BARS - 1] = Math.min(1f, RecordManager.getInstance().getMaxAmplitude() / (float) Short.MAX_VALUE);
            invalidate();
            postDelayed(this, SAMPLE_MILLIS);
        }
    };

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        // The stroke width and text size scale with screen density: with a density of 2 the bars
        // are 8 px wide and the text is 32 px.
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void startRecord() {
        recording = true;
        Arrays.fill(levels, 0);
        // Removing any queued run before posting ensures only one sampling loop exists, even if
        // startRecord is called twice.
        removeCallbacks(sample);
        post(sample);
    }

    public void stopRecord() {
        recording = false;
        removeCallbacks(sample);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two text heights are kept free at the bottom for the time text, and the bars are centred
        // in the height that remains.
        float waveHeight = getHeight() - 2 * textPaint.getTextSize();
        // A width of 200 gives a spacing of 20, so the nine bars sit at x = 20, 40 … 180 with a
        // gap at each edge.
        float spacing = getWidth() / (float) (BARS + 1);
        for (int i = 0; i < BARS; i++) {
            // A silent level still draws a bar one stroke width long, so the wave never disappears
            // completely.
            float half = Math.max(linePaint.getStrokeWidth(), levels[i] * waveHeight) / 2;
            float x = spacing * (i + 1);
            canvas.drawLine(x, waveHeight / 2 - half, x, waveHeight / 2 + half, linePaint);
        }
        // The baseline is lifted by the descent so that letters with descenders stay inside the
        // view.
        canvas.drawText(text, getWidth() / 2f, getHeight() - textPaint.descent(), textPaint);
    }
}
