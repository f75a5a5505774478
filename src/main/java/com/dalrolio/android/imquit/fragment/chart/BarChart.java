/*
 * Draws a summary as two bar sets, a tendency line and a moving-average line, then overlays a text
 * label. render drives the flow: initRenderer builds BaseChart's three styles plus a fourth,
 * getDataSets adds the moving average and sizes the axes through configureAxes, buildSeries names
 * each set after its legend title, and the shared animation grows the bars in. Data sets, legend
 * titles, styles and chart types must all stay four long and in the same order.
 */
package com.dalrolio.android.imquit.fragment.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolio.android.common.AppInfo;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.TimeFormat;
import com.dalrolio.android.imquit.model.Series;
import com.dalrolio.android.imquit.model.Summary;

import java.util.ArrayList;
import java.util.List;

import org.a.b_2;
import org.a.c.e;

/**
 * Bar chart with a fourth series from Summary.getMovingAverage() and an average/cost label in the
 * top-right corner.
 */
public class BarChart extends BaseChart<Summary> {

    /**
     * Pixel sizes from 10, 14 and 18 dp, set in the constructor after super() and read only later
     * from render, via configureRenderer and createCurrentStyle.
     */
    private final int smallPadding;
    private final int mediumPadding;
    private final int largePadding;

    public BarChart(RelativeLayout container, Context context) {
        super(container, context);

        smallPadding = AppInfo.dpToPx(context, 10);
        mediumPadding = AppInfo.dpToPx(context, 14);
        largePadding = AppInfo.dpToPx(context, 18);
    }

    @Override
    public void render(Summary series) {
        // Must run first: it replaces the renderer, and getDataSets writes axis ranges into it
        // through configureAxes.
        initRenderer();

        // Uses series.isOngoing() as the current-day flag instead of the non-empty check in
        // BaseChart.
        List<double[]> dataSets = getDataSets(series, series.isOngoing());
        List<String> legend = getLegendTitles();
        org.a.b.d dataset = buildSeries(dataSets, legend);

        // One chart type per data set, by position: beenGood and current as bars, tendency and
        // moving average as lines.
        String[] types = new String[]{"Bar", "Bar", "Line", "Line"};
        b_2 chartView = addChartView(dataset, types);

        // Added after the chart view, so in the RelativeLayout it is drawn above the chart.
        addAverageLabel(series.getAverage(), series.getCost());

        ChartFragment.animateBarSeries(dataSets, legend, dataset, chartView);
    }

    @Override
    protected void initRenderer() {
        // super creates a fresh renderer and adds three styles, so the average style has to come
        // after it to be kept and to land fourth, matching the moving-average data set.
        super.initRenderer();

        renderer.a(createAverageStyle(context.getResources()));
    }

    @Override
    protected List<double[]> getDataSets(Series series, boolean currentDayCompleted) {
        List<double[]> dataSets = super.getDataSets(series, currentDayCompleted);

        // Assumes the Series is a Summary, as render supplies; values keep their index order, e.g.
        // [4, 5] becomes [4.0, 5.0].
        List<Integer> average = ((Summary) series).getMovingAverage();
        double[] averageValues = new double[average.size()];
        for (int i = 0, size = average.size(); i < size; i++) {
            averageValues[i] = average.get(i);
        }

        dataSets.add(averageValues);

        return dataSets;
    }

    @Override
    protected List<String> getLegendTitles() {
        // Same first three titles as BaseChart plus the moving-average one; AmountBarChart then
        // overwrites index 0.
        List<String> legend = new ArrayList<String>();
        legend.add(context.getString(R.string.legendBeenGood));
        legend.add(context.getString(R.string.current));
        legend.add(context.getString(R.string.tendency));
        legend.add(context.getString(R.string.recentAverage));
        return legend;
    }

    @Override
    protected void configureAxes(List<Integer> beenGood, int maxBeenGoodPercent) {
        // Same sizing as BaseChart plus renderer.p(yMax). Example: maximum 50 and 3 remaining bars
        // give xMax 70 and yMax 3, raised to 5, so the range array is {0, 10, 0, 140}.
        int xMax = (int) (maxBeenGoodPercent * 1.4);
        int yMax = (int) (beenGood.size() * 1.2);
        if (yMax < 5) {
            yMax = 5;
        }

        renderer.b((double) yMax);
        renderer.p(yMax);
        renderer.d((double) xMax);

        renderer.a(new double[]{0, yMax * 2, 0, xMax * 2});
    }

    /**
     * count is appended straight after the average string; the cost line appears only when cost is
     * above zero, with two decimals in the default locale, e.g. 3.456 shows as 3.46.
     */
    private void addAverageLabel(int count, float cost) {
        TextView label = new TextView(context);
        label.setTextColor(context.getResources().getColor(R.color.Blue));
        label.setGravity(Gravity.CENTER);
        label.setBackgroundResource(R.drawable.border_round_gray);
        // 120 by 50 dp, 20 dp in from the top and right edges of the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppInfo.dpToPx(context, 120),
                AppInfo.dpToPx(context, 50));
        params.setMargins(0, AppInfo.dpToPx(context, 20), AppInfo.dpToPx(context, 20), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(label, params);

        String text = context.getString(R.string.average) + count;
        if (cost > 0) {
            text += "\n" + context.getString(R.string.cost) + ": " + String.format("%.2f", cost);
        }
        label.setText(text);
    }

    @Override
    protected void configureRenderer(Resources res) {
        // Replaces BaseChart.configureRenderer entirely, since super is not called; only the
        // settings written here apply to bar charts.
        renderer.a((float) smallPadding);
        renderer.b((float) mediumPadding);
        renderer.e((float) mediumPadding);
        renderer.d(mediumPadding * 2);
        renderer.a(new int[]{largePadding, largePadding, largePadding, largePadding});

        renderer.a(Paint.Align.LEFT);
        renderer.b(Paint.Align.LEFT);

        renderer.e(true);
        renderer.c(true);

        renderer.e(0.5);
        renderer.a(0.0);
        renderer.c(0.0);

        renderer.r(10);

        renderer.a(TimeFormat.getUnitLabel(context));

        renderer.b(res.getColor(R.color.Grey_P700));
        renderer.c(res.getColor(R.color.Grey_P700));
        renderer.w(res.getColor(R.color.Grey));
        renderer.a(0, res.getColor(R.color.Grey));
        renderer.s(1);
    }

    @Override
    protected e createCurrentStyle(Resources res) {
        e simpleRenderer = super.createCurrentStyle(res);
        simpleRenderer.a((float) mediumPadding);
        return simpleRenderer;
    }

    private e createAverageStyle(Resources res) {
        e simpleRenderer = new e();
        simpleRenderer.a(res.getColor(R.color.Orange));
        simpleRenderer.b(5f);
        return simpleRenderer;
    }

}
