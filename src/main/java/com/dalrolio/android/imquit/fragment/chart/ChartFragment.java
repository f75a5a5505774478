/*
 * Shows one chart at a time inside three cycling layouts, choosing among two bar charts and two
 * pie charts through the pie and amount menu toggles. Every page event, menu toggle and onStart
 * ends in reloadChart, which starts the matching loader for the selected date. Pie charts are
 * created at once and receive the result themselves; bar charts are created in the result callback
 * and drawn into whichever layout is current then. The static animation helpers are shared with
 * the chart classes and redraw their series scaled by an animated value from 1 to 100 over 800 ms.
 */
package com.dalrolio.android.imquit.fragment.chart;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolio.android.common.container.StorageApplication;
import com.dalrolio.android.common.animation.CallbackFragment;
import com.dalrolio.android.common.animation.ThreeViewCycler;
import com.dalrolio.android.common.task.ResultCallback;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.activity.Refreshable;
import com.dalrolio.android.imquit.addiction.Prefs;
import com.dalrolio.android.imquit.calendar.loader.DayDetailLoader;
import com.dalrolio.android.imquit.calendar.loader.DayStatsLoader;
import com.dalrolio.android.imquit.calendar.loader.DetailedMonthStatsLoader;
import com.dalrolio.android.imquit.calendar.loader.MonthStatsLoader;
import com.dalrolio.android.imquit.model.Summary;
import com.dalrolio.android.imquit.view.pageSelector.PageLifecycleListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.a.b_2;
import org.a.b.a_2;
import org.a.b.d;

public class ChartFragment extends CallbackFragment implements Refreshable, PageLifecycleListener {

    private TextView dateText;
    /**
     * Both flags start false, so the first draw is the detailed bar chart; they live only in
     * fields and start over with a new fragment instance.
     */
    private boolean showPie = false;
    private boolean showAmount = false;
    private StorageApplication app;
    /**
     * Holds the three chart layouts; getCurrent() is the target of every new chart.
     */
    private ThreeViewCycler<RelativeLayout> chartHolder;

    private SimpleDateFormat monthFormat;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat yearFormat;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The application object must be a StorageApplication; it is passed to loaders and charts
        // as their Context.
        app = (StorageApplication) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_chart, container, false);

        dateText = (TextView) view.findViewById(R.id.chartBackgroundDateText);
        chartHolder = new ThreeViewCycler<RelativeLayout>(
                app, (RelativeLayout) view.findViewById(R.id.chart0), (RelativeLayout) view.findViewById(R.id.chart1),
                (RelativeLayout) view.findViewById(R.id.chart2), true);

        // Patterns give a four-digit year, a short month name and the unpadded day of month, e.g.
        // 5 for day 5.
        yearFormat = new SimpleDateFormat("yyyy");
        monthFormat = new SimpleDateFormat("MMM");
        dayFormat = new SimpleDateFormat("d");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        reloadChart();
    }

    @Override
    public void onPrevPage() {
        animating = true;
        // Previous cycles backward and next cycles forward. The chart is then redrawn
        // into the new current view.
        chartHolder.showPrevious(this);
        reloadChart();
    }

    @Override
    public void onNextPage() {
        animating = true;
        chartHolder.showNext(this);
        reloadChart();
    }

    private void updateDateText(Date selectedDate) {
        // The default branch sits before YEAR, but Java matches case labels by value, so YEAR
        // still reaches its own branch; any other grouping shows the all text.
        switch (Prefs.getGroupBy(app)) {
            case DAY:
                dateText.setText(dayFormat.format(selectedDate));
                break;
            case MONTH:
                dateText.setText(monthFormat.format(selectedDate));
                break;
            default:
                dateText.setText(app.getString(R.string.all));
                break;
            case YEAR:
                dateText.setText(yearFormat.format(selectedDate));
                break;
        }
    }

    @Override
    public void onFirstPage() {
        reloadChart();
    }

    @Override
    public void onPageRefresh() {
        reloadChart();
    }

    @Override
    public void onLastPage() {
        reloadChart();
    }

    @Override
    public void refresh() {
        // Only asks the activity to rebuild its options menu; the chart itself is not reloaded
        // here.
        getActivity().invalidateOptionsMenu();
    }

    private void reloadChart() {
        Calendar date = Prefs.getSelectedDate(app);

        if (showPie) {
            // The pie chart clears the current layout now and is itself the loader's callback, so
            // the load fills it when done.
            PieChart chart = new PieChart(chartHolder.getCurrent(), app);
            if (showAmount) {
                new DayStatsLoader(app, chart).execute(date);
            } else {
                new DayDetailLoader(app, chart).execute(date);
            }
            hideDateText();
        } else {
            if (showAmount) {
                // The chart is created only when the result arrives, so it goes into the layout
                // current at that moment, which may differ from the one current when the load
                // started.
                new MonthStatsLoader(app, new ResultCallback<Summary>() {
                    @Override
                    public void onResult(Summary summary) {
                        if (chartHolder != null) {
                            AmountBarChart chart = new AmountBarChart(chartHolder.getCurrent(), app);
                            chart.render(summary);
                        }
                    }
                }).execute(date);
            } else {
                new DetailedMonthStatsLoader(app, new ResultCallback<Summary>() {
                    @Override
                    public void onResult(Summary summary) {
                        if (chartHolder != null) {
                            BarChart chart = new BarChart(chartHolder.getCurrent(), app);
                            chart.render(summary);
                        }
                    }
                }).execute(date);
            }
            // The date label is updated right away, before the chart data arrives; pie mode hides
            // it instead.
            updateDateText(date.getTime());
            showDateText();
        }
    }

    private void showDateText() {
        dateText.setVisibility(View.VISIBLE);
    }

    private void hideDateText() {
        dateText.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflating only when the pie item is missing keeps repeated calls from adding the chart
        // items twice.
        if (menu.findItem(R.id.miShowPie) == null) {
            inflater.inflate(R.menu.chart, menu);
            MenuItem miShowPie = menu.findItem(R.id.miShowPie);
            MenuItem miShowAmount = menu.findItem(R.id.miShowAmount);
            // The pie item shows the icon of the mode it switches to.
            if (showPie) {
                miShowPie.setIcon(R.drawable.ic_barchart);
            } else {
                miShowPie.setIcon(R.drawable.ic_piechart);
            }

            // The amount toggle is offered only when amounts are recorded; when hidden, showAmount
            // keeps whatever value it had.
            if (Prefs.isRecordAmount(app)) {
                miShowAmount.setVisible(true);
                if (showAmount) {
                    miShowAmount.setIcon(R.drawable.ic_restore);
                } else {
                    miShowAmount.setIcon(R.drawable.ic_amount);
                }
            } else {
                miShowAmount.setVisible(false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.miShowAmount:
                // Each toggle flips its flag, swaps the icon and redraws at once.
                if (showAmount) {
                    item.setIcon(R.drawable.ic_amount);
                    showAmount = false;
                } else {
                    item.setIcon(R.drawable.ic_time);
                    showAmount = true;
                }
                reloadChart();
                break;
            case R.id.miShowPie:
                if (showPie) {
                    item.setIcon(R.drawable.ic_piechart);
                    showPie = false;
                } else {
                    item.setIcon(R.drawable.ic_barchart);
                    showPie = true;
                }
                reloadChart();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    static void animateBarSeries(final List<double[]> dataSets, final List<String> legend, final d dataset, final b_2 chartView) {
        // The animated value runs from 1 to 100 over 800 ms with deceleration; each update scales
        // every value by it over 100, e.g. 40 at value 25 becomes 10.
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.setDuration(800);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Calls dataset.a(0) once per legend entry before adding the rebuilt series,
                // keeping the two counts equal.
                for (String s : legend) {
                    dataset.a(0);
                }

                // rebuild every series scaled to the current animation progress
                for (int i = 0, size = legend.size(); i < size; i++) {
                    a_2 series = new a_2(legend.get(i));
                    double[] values = dataSets.get(i);
                    for (double value : values) {
                        // dataSets and legend are captured by reference, so any later change to
                        // them shows up in the following frames.
                        series.a(value * (Integer) animation.getAnimatedValue() / 100);
                    }
                    dataset.a(series.b());
                }

                chartView.d();
            }
        });
        animator.start();
    }

    static void animatePieSeries(final a_2 series, final Map<String, Float> slicePercentages, final int fullTotal,
                                 final b_2 chartView) {
        // Same 800 ms, 1-to-100 decelerating timing as the bar animation.
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.setDuration(800);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Calls series.a(0) as many times as the int from series.a(), then re-adds every
                // slice.
                int allSlices = series.a();
                for (int i = 0; i < allSlices; i++) {
                    series.a(0);
                }

                Set<Map.Entry<String, Float>> slices = slicePercentages.entrySet();
                int i = 0;
                for (Map.Entry<String, Float> slice : slices) {
                    // Non-last slices grow from near 0 to their own value. With fullTotal
                    // = 1 and a last value of 0.3, the last slice is 0.993 at progress 1 and 0.3
                    // at progress 100.
                    if (i < slicePercentages.size() - 1) {
                        // Example: a value of 0.2 is 0.1 at value 50 and 0.2 at 100.
                        series.a(slice.getKey(), slice.getValue() / 100 * (Integer) animation.getAnimatedValue());
                    } else {
                        // the last slice shrinks from the full total down to its own value
                        series.a(slice.getKey(), fullTotal
                                - (fullTotal - slice.getValue()) / 100 * (Integer) animation.getAnimatedValue());
                    }
                    i++;
                }

                chartView.d();
            }
        });

        animator.start();
    }
}
