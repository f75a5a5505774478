/*
 * Shared base for dial renderers. It runs as a thread that animates the values up from zero and
 * composites cached bitmaps onto the view's canvas. Subclasses supply the background bitmap and
 * draw values and labels. run draws 46 frames over the background, then bakes the final values
 * into the foreground bitmap so drawToView can redraw without animating. setSize and setValues
 * must run before rebuildBackground and start, since they fix the square size, the centring
 * offsets and the scale.
 */
package com.dalrolio.android.imquit.view.gauge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.dalrolio.android.common.AppInfo;

public abstract class GaugeRenderer extends Thread {
    protected final GaugeView view;
    protected Paint paint;
    protected Bitmap background;
    protected Bitmap foreground;
    /**
     * Values start at -1 and scale at -1 until setValues runs.
     */
    protected float primaryValue = -1;
    protected float secondaryValue = -1;
    protected int scale = -1;
    protected int width;
    protected int height;
    /**
     * size is the side of the square dial in pixels, and offsetX and offsetY centre that square in
     * the view.
     */
    protected int size;
    protected float offsetX;
    protected float offsetY;

    public GaugeRenderer(GaugeView view) {
        this.view = view;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void run() {
        final Interpolator animationInterpolator = new DecelerateInterpolator();
        for (int i = 0; i <= 45; i++) {
            long beginTime = System.currentTimeMillis();
            float progress = 1f * (i + 1) / 46;
            progress = animationInterpolator.getInterpolation(progress);
            drawAnimationFrame(progress);
            try {
                long inactiveTime = 33 - (System.currentTimeMillis() - beginTime);
                if (inactiveTime > 0) {
                    sleep(inactiveTime);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
        rebuildForeground();
        view.clearRunning();
    }

    /**
     * Builds a view-sized bitmap off screen: enlarges the text, rebuilds both cached bitmaps at
     * the current size, draws them centred by the offsets, then lets drawAll add the labels.
     */
    public Bitmap snapshot() {
        enlargeText();
        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        rebuildBackground();
        canvas.drawBitmap(background, offsetX, offsetY, paint);
        rebuildForeground();
        canvas.drawBitmap(foreground, offsetX, offsetY, paint);
        drawAll(canvas);
        return snapshot;
    }

    /**
     * Does nothing until both cached bitmaps exist, for example before the first animation ends.
     * CLEAR mode wipes the previous frame because the view is not opaque, and the lock on the view
     * is shared with drawAnimationFrame.
     */
    public void drawToView() {
        if (background == null || background.isRecycled()
                || foreground == null || foreground.isRecycled()) {
            return;
        }
        Canvas canvas = null;
        try {
            canvas = view.lockCanvas();
            synchronized (view) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.save();
                canvas.translate(offsetX, offsetY);
                canvas.drawBitmap(background, 0, 0, paint);
                canvas.drawBitmap(foreground, 0, 0, paint);
                drawLabels(canvas);
                canvas.restore();
            }
        } finally {
            if (canvas != null) {
                view.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Example 1080 × 1500: size 1080, offsetX 0, offsetY 210.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.size = Math.min(width, height);
        if (size == width) {
            offsetX = 0;
            offsetY = (height - size) / 2f;
        } else {
            offsetX = (width - size) / 2f;
            offsetY = 0;
        }
    }

    public void setValues(float primary, float secondary) {
        primaryValue = primary;
        secondaryValue = secondary;
        updateScale();
    }

    /**
     * Picks a multiple of 70 above the larger value. A max of 68.9 gives (1 + 68) / 70 + 1 = 1, so
     * 70; a max of 69 gives 2, so 140. For any max of 0 or more the result is a positive multiple
     * of 70, so the divisions in drawValues have a non-zero divisor.
     */
    private void updateScale() {
        scale = (1 + (int) Math.max(primaryValue, secondaryValue)) / 70 + 1;
        scale *= 70;
    }

    protected void drawText(Canvas canvas, String text, float x, float y, Paint textPaint) {
        // On API 17 and later, text is drawn at 500 times its size on a canvas shrunk by 1/500, so
        // the net size is unchanged: 0.04 becomes 20 under a 1/500 scale. The paint's size is
        // restored afterwards because the same Paint is reused for other labels.
        if (AppInfo.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            // enlarge the text size and shrink the canvas by the same factor
            float oldTextSize = textPaint.getTextSize();
            textPaint.setTextSize(oldTextSize * 500f);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.scale(1 / 500f, 1 / 500f);
            canvas.drawText(text, x * 500f, y * 500f, textPaint);
            canvas.restore();
            textPaint.setTextSize(oldTextSize);
        } else {
            canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * Needs rebuildBackground to have run first, which GaugeView.startRenderer ensures before
     * start; without it this throws. Values are scaled by progress, so progress 0.5 with primary
     * 80 draws 40.
     */
    protected void drawAnimationFrame(float progress) {
        Canvas canvas = null;
        try {
            canvas = view.lockCanvas();
            synchronized (view) {
                if (background == null || background.isRecycled()) {
                    throw new IllegalStateException("cacheBackground is null or recycled.");
                }
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.save();
                canvas.translate(offsetX, offsetY);
                canvas.drawBitmap(background, 0, 0, paint);
                drawValues(canvas, progress * primaryValue,
                        progress * secondaryValue);
                drawLabels(canvas);
                canvas.restore();
            }
        } finally {
            if (canvas != null) {
                view.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Draws the full values onto an unscaled size×size bitmap, so each subclass's drawValues
     * supplies its own scaling.
     */
    public void rebuildForeground() {
        if (foreground != null) {
            foreground.recycle();
        }
        foreground = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(foreground);
        drawValues(canvas, primaryValue, secondaryValue);
    }

    /**
     * drawLabels runs on every on-screen frame, drawAll only in snapshot, and enlargeText just
     * before snapshot's rebuilds.
     */
    protected abstract void drawLabels(Canvas canvas);

    protected abstract void drawValues(Canvas canvas, float primary, float secondary);

    protected abstract void setLineLabel(String lineLabel);

    protected abstract void setFooterLabels(String footerLabel1, String footerLabel2);

    protected abstract void setTitleLabels(String topLabel, String centerLabel, String lowerLabel);

    protected abstract void drawAll(Canvas canvas);

    protected abstract void rebuildBackground();

    protected abstract void enlargeText();
}
