// Stand-in for the SimpleCropView library's CropImageView: written from its callers, not from the library.
package com.isseiaoki.simplecropview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap (fitted and centred) under a crop frame of the mode's shape, as large as the
 * image allows. The frame is dragged with a finger; {@link #getCroppedBitmap()} cuts the part of
 * the bitmap under the frame. The frame is kept in bitmap pixels, so cropping does not depend on
 * the view having been laid out.
 */
public class CropImageView extends ImageView {

    /** Shape of the frame. CIRCLE_SQUARE shows a circle and crops its square. */
    public enum CropMode { SQUARE, RATIO_4_3, CIRCLE_SQUARE }

    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final Path shade = new Path();
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.SQUARE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetFrame();
    }

    /**
     * Only SQUARE, RATIO_4_3 and CIRCLE_SQUARE exist in this stub; SimpleCropView's CropMode
     * offers more, such as FREE and CIRCLE.
     */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    /** The part of the bitmap under the frame, or null when no bitmap is set. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** The largest centred frame of the mode's aspect ratio inside the bitmap. */
    private void resetFrame() {
        if (bitmap != null) {
            float ratio = cropMode == CropMode.RATIO_4_3 ? 4f / 3f : 1f;
            float width = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratio);
            float height = width / ratio;
            float left = (bitmap.getWidth() - width) / 2;
            float top = (bitmap.getHeight() - height) / 2;
            frame.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    /** View pixels per bitmap pixel, as FIT_CENTER draws the bitmap. */
    private float scale() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = scale();
        float imageLeft = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - bitmap.getWidth() * scale) / 2;
        float imageTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - bitmap.getHeight() * scale) / 2;
        RectF onScreen = new RectF(imageLeft + frame.left * scale, imageTop + frame.top * scale,
                imageLeft + frame.right * scale, imageTop + frame.bottom * scale);
        shade.reset();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageLeft, imageTop, imageLeft + bitmap.getWidth() * scale,
                imageTop + bitmap.getHeight() * scale, Path.Direction.CW);
        if (cropMode == CropMode.CIRCLE_SQUARE) {
            shade.addOval(onScreen, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawOval(onScreen, framePaint);
        } else {
            shade.addRect(onScreen, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawRect(onScreen, framePaint);
        }
    }

    /** Dragging moves the frame, which stays inside the bitmap. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        // Here the frame only moves, from a drag that may start anywhere on the view;
        // SimpleCropView also resizes it by its corner handles and moves it only from a touch
        // inside it.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float scale = scale();
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
            dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
            frame.offset(dx, dy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
