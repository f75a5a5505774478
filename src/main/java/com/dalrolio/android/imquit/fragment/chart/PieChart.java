/*
 * Draws a pie of the percentages a loader delivers through onResult. Construction clears the
 * container and fixes six slice colours; onResult then builds the renderer, adds one slice and one
 * slice style per map entry in the map's iteration order, puts the chart view into the container
 * and starts the shared slice animation with a total of 1. initRenderer has to run before
 * fillDataset, which hands each slice style to pieRenderer.
 */
package com.dalrolio.android.imquit.fragment.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.model.Tally;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.a.b_2;

public class PieChart implements ResultCallback<Tally> {

    private org.a.c.b pieRenderer;
    private org.a.b.a_2 pieDataset;
    private Context context;
    private RelativeLayout container;
    private b_2 chartView;

    /**
     * The last colour is reserved for the final slice; the others are picked at random for the
     * rest.
     */
    private int[] sliceColors;

    private final int smallPadding;
    private final int mediumPadding;
    private final int largePadding;

    public PieChart(RelativeLayout container, Context context) {
        this.container = container;
        this.context = context;

        Resources res = context.getResources();
        sliceColors = new int[]{
                res.getColor(R.color.Indigo_P700),
                res.getColor(R.color.Red_P700),
                res.getColor(R.color.Green_P700),
                res.getColor(R.color.Orange_P700),
                res.getColor(R.color.Purple_P700),
                res.getColor(R.color.Brown_P700)
        };

        // 10, 14 and 18 dp converted once to pixels for the renderer paddings.
        smallPadding = AppInfo.dpToPx(context, 10);
        mediumPadding = AppInfo.dpToPx(context, 14);
        largePadding = AppInfo.dpToPx(context, 18);

        container.removeAllViews();
    }

    @Override
    public void onResult(Tally result) {
        Map<String, Float> slicePercentages = result.getPercentages();

        initRenderer();
        fillDataset(slicePercentages);
        addChartView();

        // A total of 1 means the last slice starts near 1 and shrinks to its value while the
        // others grow.
        ChartFragment.animatePieSeries(pieDataset, slicePercentages, 1, chartView);
    }

    private void fillDataset(Map<String, Float> slicePercentages) {
        pieDataset = new org.a.b.a_2(context.getString(R.string.legendBeenGood));
        Iterator<Map.Entry<String, Float>> slices = slicePercentages.entrySet().iterator();
        Map.Entry<String, Float> slice;
        int previousColorIndex = -1;
        int randomColorIndex;
        int currentColorIndex;
        org.a.c.c simpleRenderer;
        while (slices.hasNext()) {
            slice = slices.next();
            // Slices keep the map's iteration order, the same order animatePieSeries walks.
            pieDataset.a(slice.getKey(), slice.getValue());

            simpleRenderer = new org.a.c.c();
            // random colour that differs from the previous slice; the last slice always takes the last colour
            if (slices.hasNext()) {
                do {
                    // nextInt(length - 1) picks 0 to 4 of the six colours, never the reserved last
                    // one; the loop draws again until the pick differs from the previous slice.
                    randomColorIndex = new Random().nextInt(sliceColors.length - 1);
                } while (randomColorIndex == previousColorIndex);

                currentColorIndex = randomColorIndex;
                previousColorIndex = currentColorIndex;
            } else {
                currentColorIndex = sliceColors.length - 1;
            }

            int color = sliceColors[currentColorIndex];
            simpleRenderer.b(true);
            // Pairs 0.0 with a lighter shade and 80.0 with the base colour.
            simpleRenderer.a(0.0, lighten(color));
            simpleRenderer.b(80.0, color);
            simpleRenderer.a(color);

            // The percent instance formats 0.25 as 25%.
            simpleRenderer.a(NumberFormat.getPercentInstance());

            pieRenderer.a(simpleRenderer);
        }

    }

    private int lighten(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Doubles the HSV value component, e.g. 0.35 becomes 0.7; hue and saturation are
        // unchanged.
        hsv[2] *= 2f;
        return Color.HSVToColor(hsv);
    }

    private void addChartView() {
        chartView = org.a.a_2.a(context, pieDataset, pieRenderer);
        // A load that finished earlier for the same container may have added its chart already.
        container.removeAllViews();
        container.addView(chartView);
    }

    private void initRenderer() {
        pieRenderer = new org.a.c.b();

        pieRenderer.a((float) mediumPadding);
        pieRenderer.b((float) mediumPadding);
        pieRenderer.d(mediumPadding * 2);
        pieRenderer.a(new int[]{largePadding, largePadding, largePadding, largePadding});

        pieRenderer.c(false);
        pieRenderer.e(false);

        pieRenderer.b(Color.DKGRAY);
        pieRenderer.c(Color.BLACK);

        pieRenderer.d(90f);

        pieRenderer.g(true);
    }
}
