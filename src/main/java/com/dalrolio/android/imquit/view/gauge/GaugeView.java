/*
 * Hosts a dial on a TextureView and manages the life of the renderer thread. It stores labels,
 * values and size, and creates a renderer for the theme set in preferences, passing all of them in
 * one step. Rendering starts only once the surface texture exists and markShown has been called,
 * and never while an animation is running. After the animation ends, refresh redraws the cached
 * bitmaps with new title labels, and getSnapshotForAppWidget renders an off-screen bitmap.
 */
package com.dalrolio.android.imquit.view.gauge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.dalrolio.android.imquit.addiction.Prefs;

public class GaugeView extends TextureView implements TextureView.SurfaceTextureListener {
    private final Context context;
    /**
     * The current renderer thread, replaced on every createRenderer call.
     */
    private GaugeRenderer backgroundRenderable;
    private boolean isTextureCreated = false;
    private boolean isShown = false;
    private int width;
    private int height;
    private String topLabel;
    private String lowerLabel;
    private String centerLabel;
    private String bottomLabel;
    private String footerLabel1;
    private String footerLabel2;
    private float primaryValue;
    private float secondaryValue;

    /**
     * True from startRenderer until the renderer's run ends or stop completes. It blocks a second
     * start and any refresh during an animation.
     */
    boolean running = false;

    public GaugeView(Context context) {
        super(context);
        this.context = context;

        setSurfaceTextureListener(this);
        // Not opaque, so the areas outside the dial square, which the renderer clears, show what
        // lies behind the view.
        setOpaque(false);
    }


    /**
     * Interrupts the animation and waits for the thread to end before clearing the flag. If the
     * calling thread is itself interrupted while waiting, it returns with the flag still set.
     */
    public void stop() {
        if (isRendering()) {
            backgroundRenderable.interrupt();
            try {
                backgroundRenderable.join();
            } catch (InterruptedException e) {
                return;
            }
            clearRunning();
        }
    }

    public boolean isRendering() {
        return backgroundRenderable != null && backgroundRenderable.isAlive();
    }

    public void clearRunning() {
        running = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        setViewSize(width, height);
        isTextureCreated = true;
        startIfReady();
    }

    public void markShown() {
        isShown = true;
        startIfReady();
    }

    private void startIfReady() {
        if (isTextureCreated && isShown && !running) {
            startRenderer();
        }
    }

    /**
     * Sets running first so a repeated startIfReady cannot start a second renderer. It builds the
     * background before start because drawAnimationFrame throws without it.
     */
    private void startRenderer() {
        running = true;
        createRenderer();
        backgroundRenderable.rebuildBackground();
        backgroundRenderable.start();
    }

    /**
     * A renderer that is still animating is interrupted but not joined. The theme "black" selects
     * the black renderer, and any other value gives the digital one.
     */
    private void createRenderer() {
        if (isRendering()) {
            backgroundRenderable.interrupt();
        }
        String theme = Prefs.getGaugeTheme(context);
        switch (theme) {
            case "black":
                backgroundRenderable = new BlackGaugeRenderer(this);
                break;
            default:
                backgroundRenderable = new DigitalGaugeRenderer(context, this);
                break;
        }
        applyConfig();
    }

    /**
     * setSize comes first because the digital renderer's pixel bounds depend on it, and setValues
     * sets the scale used by all later drawing.
     */
    private void applyConfig() {
        backgroundRenderable.setSize(width, height);
        backgroundRenderable.setTitleLabels(topLabel, centerLabel, lowerLabel);
        backgroundRenderable.setFooterLabels(footerLabel1, footerLabel2);
        backgroundRenderable.setLineLabel(bottomLabel);
        backgroundRenderable.setValues(primaryValue, secondaryValue);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the surface texture, and stop first waits for
        // the renderer so no frame is drawn after that.
        isTextureCreated = false;
        stop();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**
     * Only the title labels are passed on; footer and line labels, values and size reach a
     * renderer only through applyConfig.
     */
    public void refresh() {
        if (isTextureCreated && isShown && !running) {
            backgroundRenderable.setTitleLabels(topLabel, centerLabel, lowerLabel);
            backgroundRenderable.drawToView();
        }
    }

    /**
     * Replaces the current renderer with a fresh one built from the stored size, labels and
     * values. The stored size must be non-zero, e.g. set through setViewSize, for the bitmaps to
     * be created.
     */
    public Bitmap getSnapshotForAppWidget() {
        createRenderer();
        return backgroundRenderable.snapshot();
    }

    public void setViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * These setters only store their values, which take effect on the next createRenderer.
     */
    public void setTitleLabels(String topLabel, String centerLabel, String lowerLabel) {
        this.topLabel = topLabel;
        this.centerLabel = centerLabel;
        this.lowerLabel = lowerLabel;
    }

    public void setFooterLabels(String footerLabel1, String footerLabel2) {
        this.footerLabel1 = footerLabel1;
        this.footerLabel2 = footerLabel2;
    }

    public void setBottomLabel(String bottomLabel) {
        this.bottomLabel = bottomLabel;
    }

    public void setValues(float primary, float secondary) {
        this.primaryValue = primary;
        this.secondaryValue = secondary;
    }

}
