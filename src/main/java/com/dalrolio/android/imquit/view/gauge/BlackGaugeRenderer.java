/*
 * Draws a dark two-ring dial in a unit square that is scaled to the view's pixel size. The outer
 * primary ring carries numbered ticks, the inner secondary ring carries plain ticks, and each ring
 * has a red needle and an orange wedge that sweeps from the dial start. The constructor fixes all
 * ring bounds, paints and needle paths once. rebuildBackground bakes the rings and inner ticks
 * into a bitmap, and drawValues repaints the numbered ticks, needles and wedges for each animation
 * frame or for the cached foreground. Values map to 0–70 units of 3.6 degrees each, so the dial
 * covers 252 degrees centred on the top.
 */
package com.dalrolio.android.imquit.view.gauge;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.dalrolio.android.imquit.R;

public final class BlackGaugeRenderer extends GaugeRenderer {
    /**
     * Labels start empty rather than null. The setters replace them, and drawLabels stacks them
     * from top to bottom.
     */
    private String topLabel = "";
    private String centerLabel = "";
    private String lowerLabel = "";
    private String bottomLabel = "";
    private String footerLabel1 = "";
    private String footerLabel2 = "";

    /**
     * Secondary ring view bounds
     */
    private RectF secondaryRing;

    /**
     * Primary ring view bounds
     */
    private RectF primaryRing;

    /**
     * Text sizes are fractions of the dial side, and enlargeText multiplies them in place, so each
     * call compounds. scaleTextSizeIn also widens the gap to the inner ring, but only when the
     * constructor runs.
     */
    private float mainTextSizeIn = 0.07f;
    private float scaleTextSizeIn = 0.04f;
    /**
     * Needle shape in unit coordinates: ARROW_LENGTH is the distance from base to tip, and
     * BROAD_LENGTH is how far above the base the widest point sits (0.02 wide, x 0.49 to 0.51).
     */
    private static final float ARROW_LENGTH = 0.12f;
    private static final float BROAD_LENGTH = 0.007f;

    private Paint ringOutlinePaint;
    private Paint tickPaint;
    private Paint centerTextPaint;
    private Paint smallTextPaint;
    private Paint needlePaint;

    private Path primaryValueArrow;
    private Path secondaryValueArrow;

    private Paint primaryValuePaintIn;
    private Paint secondaryValuePaintIn;
    private Paint primaryRingPaint;
    private Paint secondaryRingPaint;

    private RectF innerRing;
    private RectF outerRing;

    /**
     * Current values converted to dial units (0 at the start, 70 at the end). drawValues sets them
     * and the gauge helpers read them within the same call.
     */
    private float primaryValueUnits;
    private float secondaryValueUnits;

    /**
     * Ring spacing in unit coordinates. FREE_SPACE separates the outer outline from the primary
     * ring. MARGIN plus MARGIN_FOR_NUMERIC plus the scale text size leaves room for ticks and
     * numbers between the primary and inner rings.
     */
    private static final float FREE_SPACE = 0.01f;
    private static final float MARGIN = 0.05f;
    private static final float MARGIN_FOR_NUMERIC = 0.06f;


    public BlackGaugeRenderer(GaugeView view) {
        super(view);
        // The 0.006 inset matches ringOutlinePaint's 0.006 stroke. Half the stroke falls outside the oval,
        // so the edge stays inside the bitmap.
        outerRing = new RectF(0.006f, 0.006f, 1 - 0.006f, 1 - 0.006f);
        // An inset of 0.01 gives primaryRing the range 0.016 to 0.984, a radius of 0.484.
        primaryRing = new RectF(outerRing.left + FREE_SPACE,
                outerRing.top + FREE_SPACE,
                outerRing.right - FREE_SPACE,
                outerRing.bottom - FREE_SPACE);
        // An inset of 0.05 + 0.06 + 0.04 = 0.15 from primaryRing gives 0.166 to 0.834, a radius of
        // 0.334.
        innerRing = new RectF(primaryRing.left + MARGIN + MARGIN_FOR_NUMERIC + scaleTextSizeIn,
                primaryRing.top + MARGIN + MARGIN_FOR_NUMERIC + scaleTextSizeIn,
                primaryRing.right - MARGIN - MARGIN_FOR_NUMERIC - scaleTextSizeIn,
                primaryRing.bottom - MARGIN - MARGIN_FOR_NUMERIC - scaleTextSizeIn);
        // Both names refer to the same RectF, so in drawBackground the outline and the gradient
        // fill cover the same oval. The fill, drawn second, covers the inner half of the outline
        // stroke.
        secondaryRing = innerRing;
        Resources resources = view.getContext().getResources();


        ringOutlinePaint = new Paint();
        ringOutlinePaint.setColor(Color.BLACK);
        ringOutlinePaint.setAntiAlias(true);
        ringOutlinePaint.setStyle(Paint.Style.STROKE);
        ringOutlinePaint.setStrokeWidth(0.006f);

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStrokeWidth(0.004f);
        tickPaint.setAntiAlias(true);

        // paint for the center labels
        centerTextPaint = new Paint();
        centerTextPaint.setColor(Color.WHITE);
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(mainTextSizeIn);

        // paint for the small labels and the scale numbers
        smallTextPaint = new Paint();
        smallTextPaint.setColor(Color.WHITE);
        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setTextSize(scaleTextSizeIn);

        needlePaint = new Paint();
        needlePaint.setAntiAlias(true);
        needlePaint.setColor(resources.getColor(R.color.Red));
        needlePaint.setStyle(Paint.Style.FILL);

        // Gradient over radius 0.968 (the primaryRing width): transparent out to about 0.31 from
        // the centre, fully orange from about 0.41 outward. The filled wedge in drawPrimaryGauge
        // therefore shows only as a band near the ring, and alpha 70 of 255 keeps that band
        // translucent.
        this.primaryValuePaintIn = new Paint();
        this.primaryValuePaintIn.setShader(new RadialGradient(0.5f, 0.5f, this.primaryRing.width(),
                new int[]{Color.TRANSPARENT, resources.getColor(R.color.Orange)},
                new float[]{0.32f, 0.42f},
                Shader.TileMode.CLAMP));
        this.primaryValuePaintIn.setAlpha(70);

        // Same stops over radius 0.668: transparent to about 0.21 and orange from about 0.28,
        // which lies inside the secondary ring's 0.334 radius.
        this.secondaryValuePaintIn = new Paint();
        this.secondaryValuePaintIn.setShader(new RadialGradient(0.5f, 0.5f, this.secondaryRing.width(),
                new int[]{Color.TRANSPARENT, resources.getColor(R.color.Orange)},
                new float[]{0.32f, 0.42f},
                Shader.TileMode.CLAMP));
        this.secondaryValuePaintIn.setAlpha(50);

        this.primaryRingPaint = new Paint();
        this.primaryRingPaint.setAntiAlias(true);
        // Radius 0.984 puts the black-to-blue blend between about 0.39 and 0.51. The ring ends at
        // 0.484, so its edge is still part way through the blend.
        this.primaryRingPaint.setShader(new RadialGradient(0.5f, 0.5f, this.primaryRing.right,
                new int[]{Color.BLACK, resources.getColor(R.color.Blue)},
                new float[]{0.4f, 0.52f},
                Shader.TileMode.CLAMP));

        this.secondaryRingPaint = new Paint();
        this.secondaryRingPaint.setAntiAlias(true);
        // Radius 0.834: black out to about 0.27 and full blue from about 0.35, so at the ring's
        // 0.334 edge the colour is mostly blue.
        this.secondaryRingPaint.setShader(new RadialGradient(0.5f, 0.5f, this.secondaryRing.right,
                new int[]{Color.BLACK, resources.getColor(R.color.Blue)},
                new float[]{0.32f, 0.42f},
                Shader.TileMode.CLAMP));

        // Needles are built pointing straight up, which is unit 35 or angle 0, and drawNeedle
        // rotates them into place. The primary needle's base sits 0.01 above the inner ring at y
        // 0.156, and its tip reaches y 0.036, across the primary tick band.
        float arrowBase = this.secondaryRing.top - 0.01f;
        this.primaryValueArrow = new Path();
        this.primaryValueArrow.moveTo(0.5f, arrowBase);
        this.primaryValueArrow.lineTo(0.49f, arrowBase - BROAD_LENGTH);
        this.primaryValueArrow.lineTo(0.498f, arrowBase - ARROW_LENGTH);
        this.primaryValueArrow.lineTo(0.502f, arrowBase - ARROW_LENGTH);
        this.primaryValueArrow.lineTo(0.51f, arrowBase - BROAD_LENGTH);
        this.primaryValueArrow.lineTo(0.5f, arrowBase);

        this.secondaryValueArrow = new Path();
        // The secondary needle lies inside the inner ring, running from y 0.32 up to 0.20.
        this.secondaryValueArrow.moveTo(0.5f, 0.32f);
        this.secondaryValueArrow.lineTo(0.49f, 0.32f - BROAD_LENGTH);
        this.secondaryValueArrow.lineTo(0.498f, 0.32f - ARROW_LENGTH);
        this.secondaryValueArrow.lineTo(0.502f, 0.32f - ARROW_LENGTH);
        this.secondaryValueArrow.lineTo(0.51f, 0.32f - BROAD_LENGTH);
        this.secondaryValueArrow.lineTo(0.5f, 0.32f);
    }


    @Override
    protected void rebuildBackground() {
        if (background != null) {
            background.recycle();
        }
        background = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        canvas.save();
        canvas.scale(size, size);
        drawBackground(canvas);
        canvas.restore();
    }

    @Override
    protected void drawLabels(Canvas canvas) {
        canvas.save();
        canvas.scale(size, size);
        drawText(canvas, topLabel, 0.5f, 0.4f, smallTextPaint);
        drawText(canvas, centerLabel, 0.5f, 0.5f, centerTextPaint);
        drawText(canvas, lowerLabel, 0.5f, 0.6f, centerTextPaint);
        drawText(canvas, bottomLabel, 0.5f, 0.75f, smallTextPaint);
        drawText(canvas, footerLabel1, 0.5f, 0.88f, smallTextPaint);
        drawText(canvas, footerLabel2, 0.5f, 0.93f, smallTextPaint);
        canvas.restore();
    }

    @Override
    protected void drawAll(Canvas canvas) {
        drawLabels(canvas);
    }


    @Override
    protected void drawValues(Canvas canvas, float primary, float secondary) {
        secondaryValueUnits = secondary / scale * 70;
        primaryValueUnits = primary / scale * 70;
        canvas.save();
        canvas.scale(size, size);
        drawTicks(canvas, primaryRing.top, true);
        drawPrimaryGauge(canvas);
        drawSecondaryGauge(canvas);
        canvas.restore();
    }

    /**
     * Order matters: each fill paints over the outline drawn before it, and the secondary ticks
     * come last so they lie on top of the inner fill.
     */
    private void drawBackground(Canvas canvas) {

        canvas.drawOval(outerRing, ringOutlinePaint);
        canvas.drawOval(primaryRing, primaryRingPaint);
        canvas.drawOval(innerRing, ringOutlinePaint);
        canvas.drawOval(secondaryRing, secondaryRingPaint);
        drawTicks(canvas, secondaryRing.top, false);
    }

    private void drawPrimaryGauge(Canvas canvas) {
        // The sweep is 3.6 degrees per unit. Subtracting 90 from toAngle(0) gives -216, which
        // moves the top-based angle to Canvas's 3 o'clock origin, i.e. the lower left. The needle
        // is drawn first, so the translucent wedge lies over it.
        final float sweepAngle = 3.6f * primaryValueUnits;
        drawNeedle(canvas, primaryValueUnits, primaryValueArrow);
        canvas.drawArc(primaryRing, toAngle(0) - 90, sweepAngle, true, primaryValuePaintIn);
    }

    private void drawSecondaryGauge(Canvas canvas) {
        // Same steps as the primary gauge, but on the inner ring with the shorter needle.
        final float sweepAngle = 3.6f * secondaryValueUnits;
        drawNeedle(canvas, secondaryValueUnits, secondaryValueArrow);
        canvas.drawArc(secondaryRing, toAngle(0) - 90, sweepAngle, true, secondaryValuePaintIn);
    }

    private void drawNeedle(Canvas canvas, float value, Path needle) {
        // Rotates the canvas about the dial centre by the value's angle, so the upward-built path
        // turns to point at the value. save and restore keep the rotation from affecting later
        // drawing.
        canvas.save();
        canvas.rotate(toAngle(value), 0.5f, 0.5f);
        canvas.drawPath(needle, needlePaint);
        canvas.restore();
    }

    /**
     * Walks all 100 positions of 3.6 degrees, rotating the canvas after each, and draws each tick
     * at the top. Position n lies n × 3.6 degrees clockwise from the top and maps to unit i = (n +
     * 35) mod 100, matching toAngle; for example n = 65 gives i = 0 at -126 degrees. Only units 0
     * to 70 get ticks (71 in all), with a long tick every 5 units. With showMeasurements, each
     * long tick is labelled i / 70 × scale, e.g. 70 at i = 35 when scale is 140.
     */
    private void drawTicks(Canvas canvas, float ovalTop, boolean showMeasurements) {
        canvas.save();
        final int lowestUnit = 0;
        final int itemScale = 70;

        for (int n = 0; n < 100; n++) {
            int i = n + 35;
            if (i >= 100) {
                i -= 100;
            }
            boolean bigTick = (i % 5 == 0);

            if (i >= lowestUnit && i <= itemScale) {
                if (bigTick) {
                    float bigTickLength = 0.05f;
                    canvas.drawLine(0.5f, ovalTop, 0.5f, ovalTop + bigTickLength, tickPaint);
                    if (showMeasurements) {
                        final String measurement = Integer.toString(
                                (int) (1f * i / itemScale * this.scale));
                        canvas.save();
                        // Turns back the n × 3.6 degrees accumulated so far so the number stays
                        // upright. The pivot sits half a text size above the baseline, near the
                        // middle of the digits.
                        canvas.rotate(-n * 3.6f, 0.5f, ovalTop + MARGIN + MARGIN_FOR_NUMERIC - scaleTextSizeIn / 2);
                        drawText(canvas, measurement, 0.5f, ovalTop + MARGIN + MARGIN_FOR_NUMERIC, smallTextPaint);
                        canvas.restore();
                    }
                } else {
                    float smallTickLength = 0.03f;
                    canvas.drawLine(0.5f, ovalTop, 0.5f, ovalTop + smallTickLength, tickPaint);
                }
            }
            // Rotations accumulate through the loop, and the outer save/restore removes the full
            // 360 degrees.
            canvas.rotate(3.6f, 0.5f, 0.5f);
        }
        canvas.restore();
    }

    private float toAngle(float measurement) {
        // Gives degrees clockwise from the top: unit 35 points straight up, 0 gives -126 and 70
        // gives +126.
        return (measurement - 35) * 3.6f;
    }

    @Override
    public void setTitleLabels(String topLabel, String centerLabel, String lowerLabel) {
        // Only stores the labels; they appear on the next drawLabels.
        this.topLabel = topLabel;
        this.centerLabel = centerLabel;
        this.lowerLabel = lowerLabel;
    }

    @Override
    public void setLineLabel(String lineLabel) {
        this.bottomLabel = lineLabel;
    }

    @Override
    public void setFooterLabels(String footerLabel1, String footerLabel2) {
        this.footerLabel1 = footerLabel1;
        this.footerLabel2 = footerLabel2;
    }

    @Override
    public void enlargeText() {
        // Called by snapshot: doubles the large text and multiplies the small text by 1.7 in
        // place. The ring bounds, computed from scaleTextSizeIn in the constructor, do not move.
        mainTextSizeIn *= 2;
        centerTextPaint.setTextSize(mainTextSizeIn);
        scaleTextSizeIn *= 1.7f;
        smallTextPaint.setTextSize(scaleTextSizeIn);
    }
}
