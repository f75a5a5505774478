/*
 * Base for bar charts: it clears the container, then render builds a renderer with three styles,
 * splits the series into a past-values bar set, a current-value bar set and a tendency line, sizes
 * the axes from them, names each set after its legend title and hands the result to the shared
 * grow-in animation. Subclasses change any step by overriding the protected methods, which render
 * calls in a fixed order.
 */
package com.dalrolio.android.imquit.fragment.chart;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.model.Series;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.a.b_2;
import org.a.c.e;

public class BaseChart<T extends Series> {

    protected org.a.c.d renderer;
    protected RelativeLayout container;
    protected Context context;

    public BaseChart(RelativeLayout container, Context context) {
        this.container = container;
        this.context = context;

        // Any chart view or label from an earlier render in this container is removed first.
        container.removeAllViews();
    }

    public void render(T series) {
        // Must precede getDataSets, which writes axis settings into the renderer via
        // configureAxes.
        initRenderer();

        // Any non-empty first list counts as having a current value, so its last element is split
        // off into the current series.
        List<double[]> dataSets = getDataSets(series, series.getFirst().size() > 0);
        List<String> legend = getLegendTitles();
        org.a.b.d dataset = buildSeries(dataSets, legend);

        String[] types = new String[]{"Bar", "Bar", "Line"};
        b_2 chartView = addChartView(dataset, types);

        ChartFragment.animateBarSeries(dataSets, legend, dataset, chartView);
    }

    protected b_2 addChartView(org.a.b.d dataset, String[] types) {
        b_2 chartView = org.a.a_2.a(context, dataset, renderer, types);
        container.addView(chartView);
        return chartView;
    }

    protected List<String> getLegendTitles() {
        List<String> legend = new ArrayList<String>();
        legend.add(context.getString(R.string.legendBeenGood));
        legend.add(context.getString(R.string.current));
        legend.add(context.getString(R.string.tendency));
        return legend;
    }

    protected List<double[]> getDataSets(Series series, boolean currentDayCompleted) {
        List<Integer> beenGood = series.getFirst();
        List<Integer> tendency = series.getSecond();

        // Sized before the removal below, so current is one longer than the remaining values and
        // only its last slot is set. Example: [3, 5, 2] with the flag gives current [0, 0, 2],
        // remaining [3, 5] and a maximum of 5.
        double[] current = new double[beenGood.size()];
        Arrays.fill(current, 0);
        int maxBeenGoodPercent = 0;
        // the last value moves into its own "current" series
        if (currentDayCompleted) {
            // Removes from the list getFirst() returned; configureAxes then counts the shorter
            // list.
            int actualBeenGood = beenGood.remove(beenGood.size() - 1);
            current[current.length - 1] = actualBeenGood;
            maxBeenGoodPercent = actualBeenGood;
        }
        double[] nowBeenGood;
        // A single remaining value is padded to two slots with a trailing 0, matching current's
        // length: [4, 6] with the flag gives [4, 0] and [0, 6].
        if (beenGood.size() == 1) {
            nowBeenGood = new double[2];
            nowBeenGood[1] = 0;
        } else {
            nowBeenGood = new double[beenGood.size()];
        }

        int currentBeenGoodVert;
        for (int i = 0, size = beenGood.size(); i < size; i++) {
            currentBeenGoodVert = beenGood.get(i);
            nowBeenGood[i] = currentBeenGoodVert;

            if (currentBeenGoodVert > maxBeenGoodPercent) {
                maxBeenGoodPercent = currentBeenGoodVert;
            }
        }

        // Tendency is copied as is; its length is independent of the bar sets.
        double[] tendency2 = new double[tendency.size()];
        for (int i = 0, size = tendency.size(); i < size; i++) {
            tendency2[i] = tendency.get(i);
        }

        // Receives the trimmed list, so the bar count excludes the current value.
        configureAxes(beenGood, maxBeenGoodPercent);

        List<double[]> dataSets = new ArrayList<double[]>();
        dataSets.add(nowBeenGood);
        dataSets.add(current);
        dataSets.add(tendency2);
        return dataSets;
    }

    protected void configureAxes(List<Integer> beenGood, int maxBeenGoodPercent) {
        // The x limit follows the largest value and the y limit the number of bars, scaled by 1.4
        // and 1.2 and truncated; y never drops below 5, and the range array doubles both.
        int xMax = (int) (maxBeenGoodPercent * 1.4);
        int yMax = (int) (beenGood.size() * 1.2);
        if (yMax < 5) {
            yMax = 5;
        }

        renderer.b((double) yMax);
        renderer.d((double) xMax);

        renderer.a(new double[]{0, yMax * 2, 0, xMax * 2});
    }

    protected org.a.b.d buildSeries(List<double[]> dataSets, List<String> legend) {
        org.a.b.a_2 beenGoodSeries;
        org.a.b.d dataset = new org.a.b.d();
        // Loops over the legend, so dataSets needs at least as many entries in the same order;
        // each series carries its legend title.
        for (int i = 0, size = legend.size(); i < size; i++) {
            beenGoodSeries = new org.a.b.a_2(legend.get(i));
            double[] minutesPassed = dataSets.get(i);
            for (double time : minutesPassed) {
                beenGoodSeries.a(time);
            }
            dataset.a(beenGoodSeries.b());
        }
        return dataset;
    }

    protected void initRenderer() {
        renderer = new org.a.c.d();
        Resources res = context.getResources();

        // The styles are added in the order of the data sets and legend. configureRenderer runs
        // last, so subclass overrides apply after them.
        renderer.a(createBeenGoodStyle(res));
        renderer.a(createCurrentStyle(res));
        renderer.a(createTendencyStyle(res));

        configureRenderer(res);
    }

    /**
     * BarChart and its subclass override this without calling super, so these values apply only to
     * charts that keep it.
     */
    protected void configureRenderer(Resources res) {
        renderer.b(false);
        renderer.a(false);
        renderer.p(0);
        renderer.r(0);
        renderer.e(false);
        renderer.c(false);
        renderer.f(false);
        renderer.d(false);
        renderer.e(0.5);
        renderer.a(0.0);
        renderer.c(0.0);
        renderer.c(res.getColor(R.color.Grey_P700));
        renderer.s(1);
    }

    protected e createTendencyStyle(Resources res) {
        e purpleRenderer = new e();
        purpleRenderer.a(res.getColor(R.color.Purple));
        purpleRenderer.b(5f);
        return purpleRenderer;
    }

    protected e createBeenGoodStyle(Resources res) {
        e beenGoodRenderer = new e();
        beenGoodRenderer.b(true);

        beenGoodRenderer.a(0.0, res.getColor(R.color.Green));
        beenGoodRenderer.b(100.0, res.getColor(R.color.Green_P700));
        beenGoodRenderer.a(res.getColor(R.color.Green));
        beenGoodRenderer.a(false);

        return beenGoodRenderer;
    }

    protected e createCurrentStyle(Resources res) {
        e simpleRenderer;
        simpleRenderer = new e();
        simpleRenderer.b(true);
        simpleRenderer.a(0.0, res.getColor(R.color.Blue));
        simpleRenderer.b(100.0, res.getColor(R.color.Blue_P700));
        simpleRenderer.a(res.getColor(R.color.Blue));
        simpleRenderer.a(false);
        return simpleRenderer;
    }
}
