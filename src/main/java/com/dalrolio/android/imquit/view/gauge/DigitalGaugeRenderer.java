/*
 * Draws a light dial from a background image, two coloured stroke arcs and text, with the value
 * shown in a digital-style font. The arc bounds and stroke widths are converted to pixels once in
 * setSize, so drawValues draws without scaling the canvas. The labels use a unit canvas scaled by
 * size, and the background image is scaled by size/600, so a 600-pixel image fills the dial. Each
 * arc starts at the lower-left end of a 252-degree dial and sweeps 3.6 degrees per unit, with a
 * sweep gradient running between two colours along it.
 */
package com.dalrolio.android.imquit.view.gauge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;

import com.dalrolio.android.imquit.R;

import java.io.IOException;
import java.io.InputStream;

public class DigitalGaugeRenderer extends GaugeRenderer {
    private String topLabel;
    private String valueLabel;
    private String lineLabel;
    private String footerLabel1;
    private String footerLabel2;

    private RectF primaryArcBounds;
    private RectF secondaryArcBounds;

    /**
     * Text sizes are fractions of the dial side; on a 600-pixel dial they give 40, 80 and 25
     * pixels. enlargeText changes them in place, so each call compounds.
     */
    private float largeTextSize = 0.06666667f;
    private float digitTextSize = 0.13333334f;
    private float smallTextSize = 0.041666668f;

    private Paint outerArcPaint;
    private Paint secondaryArcPaint;
    private Paint largeTextPaint;
    private Paint digitPaint;
    private Paint smallTextPaint;
    private Paint backgroundPaint;

    /**
     * Kept so that each background rebuild can open the image from assets.
     */
    private final Context context;

    public DigitalGaugeRenderer(Context context, GaugeView view) {
        super(view);
        topLabel = "";
        valueLabel = "";
        lineLabel = "";
        footerLabel1 = "";
        footerLabel2 = "";

        this.context = context;

        Resources res = context.getResources();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        outerArcPaint = new Paint();
        outerArcPaint.setColor(Color.BLACK);
        outerArcPaint.setStyle(Paint.Style.STROKE);
        outerArcPaint.setAntiAlias(true);
        // The outer arc runs from yellow at the dial start to deep orange at the end, and the
        // inner arc uses the reverse order.
        outerArcPaint.setShader(createSweepGradient(res.getColor(R.color.Yellow), res.getColor(R.color.Deep_Orange_A400)));
        // These bounds stay as unit fractions until setSize turns them into pixels. The radius is
        // 0.375 here and 0.325 for the inner arc.
        primaryArcBounds = new RectF(0.125f, 0.125f, 0.875f, 0.875f);

        secondaryArcPaint = new Paint();
        secondaryArcPaint.setColor(Color.RED);
        secondaryArcPaint.setStyle(Paint.Style.STROKE);
        secondaryArcPaint.setAntiAlias(true);
        secondaryArcPaint.setShader(createSweepGradient(res.getColor(R.color.Deep_Orange_A400), res.getColor(R.color.Yellow)));
        secondaryArcBounds = new RectF(0.17500001f, 0.17500001f, 0.825f, 0.825f);

        largeTextPaint = new Paint();
        largeTextPaint.setColor(Color.BLACK);
        largeTextPaint.setAntiAlias(true);
        largeTextPaint.setTextAlign(Paint.Align.CENTER);
        largeTextPaint.setTextSize(largeTextSize);

        digitPaint = new Paint();
        digitPaint.setColor(Color.BLACK);
        digitPaint.setAntiAlias(true);
        digitPaint.setTextAlign(Paint.Align.CENTER);
        digitPaint.setTextSize(digitTextSize);
        // The digital typeface is loaded from assets, and enlargeText switches back to the
        // default.
        digitPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/letsGoDigitalRegular.ttf"));

        smallTextPaint = new Paint();
        smallTextPaint.setColor(0xff666666);
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setTextSize(smallTextSize);
    }


    /**
     * Builds a colour ramp aligned with the drawn sweep, using the same angle helpers as drawArc
     * so the gradient's start and end match the arc's ends.
     */
    private SweepGradient createSweepGradient(int color1, int color2) {
        // SweepGradient positions run clockwise from 3 o'clock. The dial start gives startPosition = 144/360
        // = 0.4 and the end gives endPosition = 36/360 = 0.1. Along the drawn arc the colour goes from
        // color1 at the start to color2 at the end. The blend between 0.1 and 0.4 lies in the gap
        // at the bottom, and the positions stay increasing: 0, 0.1, 0.4, 1.
        float startPosition = toArcStart(toAngle(0)) / 360;
        float endPosition = toArcStart(toAngle(70)) / 360;
        return new SweepGradient(0.5f, 0.5f,
                new int[]{color2, color2, color1, color2},
                new float[]{0.0f, endPosition, startPosition, 1.0f});

    }


    @Override
    protected void drawLabels(Canvas canvas) {
        canvas.save();
        canvas.scale(size, size);

        drawText(canvas, topLabel, 0.5f, 0.43f, largeTextPaint);
        drawText(canvas, valueLabel, 0.5f, 0.55f, digitPaint);
        drawText(canvas, footerLabel1, 0.5f, 0.7f, smallTextPaint);
        drawText(canvas, footerLabel2, 0.5f, 0.75f, smallTextPaint);

        canvas.restore();
    }

    @Override
    protected void drawAll(Canvas canvas) {
        canvas.save();
        canvas.scale(size, size);

        drawText(canvas, topLabel, 0.5f, 0.43f, largeTextPaint);
        drawText(canvas, valueLabel, 0.5f, 0.55f, digitPaint);
        drawText(canvas, lineLabel, 0.5f, 0.65f, smallTextPaint);
        drawText(canvas, footerLabel1, 0.5f, 0.73f, smallTextPaint);
        drawText(canvas, footerLabel2, 0.5f, 0.8f, smallTextPaint);
        canvas.restore();
    }

    @Override
    protected void rebuildBackground() {
        if (background != null) {
            background.recycle();
        }
        background = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        canvas.save();
        canvas.scale(size / 600f, size / 600f);
        drawBackgroundImage(canvas);
        canvas.restore();
    }

    private void drawBackgroundImage(Canvas canvas) {
        // On an IOException the trace is printed and the background stays transparent. The stream
        // is closed in finally either way.
        InputStream is = null;
        try {
            is = context.getAssets().open("gaugebk/white.png");
            Bitmap image = BitmapFactory.decodeStream(is);
            canvas.drawBitmap(image, 0, 0, backgroundPaint);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        primaryArcBounds = new RectF(
                primaryArcBounds.left * size,
                primaryArcBounds.top * size,
                primaryArcBounds.right * size,
                primaryArcBounds.bottom * size);
        secondaryArcBounds = new RectF(
                secondaryArcBounds.left * size,
                secondaryArcBounds.top * size,
                secondaryArcBounds.right * size,
                secondaryArcBounds.bottom * size);

        outerArcPaint.setStrokeWidth(0.05f * size);
        secondaryArcPaint.setStrokeWidth(0.033333335f * size);
        // The gradients are centred at (0.5, 0.5); scaling them by size centres them on the dial.
        Matrix shaderScale = new Matrix();
        shaderScale.setScale(size, size);
        outerArcPaint.getShader().setLocalMatrix(shaderScale);
        secondaryArcPaint.getShader().setLocalMatrix(shaderScale);
    }

    @Override
    protected void drawValues(Canvas canvas, float primary, float secondary) {
        drawArc(canvas, primaryArcBounds, secondary / scale * 70, outerArcPaint);
        drawArc(canvas, secondaryArcBounds, primary / scale * 70, secondaryArcPaint);
    }

    private void drawArc(Canvas canvas, RectF bounds, float measurement, Paint paint) {
        // Starts at toArcStart(toAngle(0)), which is 144 degrees on Canvas (the lower left), and
        // sweeps clockwise. Passing false for useCenter draws only the stroked band.
        canvas.drawArc(bounds, toArcStart(toAngle(0)), measurement * 3.6f, false, paint);
    }

    private float toArcStart(float angle) {
        // Moves a top-based angle to Canvas's 3 o'clock origin, adding 360 to negative angles
        // first: -126 becomes 144 and 126 becomes 36.
        if (angle < 0) {
            angle += 360;
        }
        return angle - 90;
    }

    private float toAngle(float measurement) {
        // Same mapping as the black renderer: 35 units points straight up, and 0 and 70 lie 126
        // degrees to either side.
        return (measurement - 35) * 3.6f;
    }

    @Override
    public void setTitleLabels(String title, String topLabel, String valueLabel) {
        this.topLabel = topLabel;
        this.valueLabel = valueLabel;
    }

    @Override
    public void setLineLabel(String lineLabel) {
        this.lineLabel = lineLabel;
    }

    @Override
    public void setFooterLabels(String footerLabel1, String footerLabel2) {
        this.footerLabel1 = footerLabel1;
        this.footerLabel2 = footerLabel2;
    }

    @Override
    public void enlargeText() {
        largeTextSize *= 2;
        largeTextPaint.setTextSize(largeTextSize);

        digitTextSize *= 0.9f;
        digitPaint.setTextSize(digitTextSize);
        digitPaint.setTypeface(null);

        smallTextSize *= 1.4f;
        smallTextPaint.setTextSize(smallTextSize);
    }
}
