/*
 * Reuses BarChart unchanged except for the amount title, which replaces the first legend entry and
 * is passed to the renderer after BarChart's configuration.
 */
package com.dalrolio.android.imquit.fragment.chart;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RelativeLayout;

import com.dalrolio.android.imquit.R;

import java.util.List;

public class AmountBarChart extends BarChart {

    public AmountBarChart(RelativeLayout container, Context context) {
        super(container, context);
    }

    @Override
    protected List<String> getLegendTitles() {
        List<String> legendTitles = super.getLegendTitles();

        legendTitles.set(0, context.getString(R.string.prefTitleAmount));

        return legendTitles;
    }

    @Override
    protected void configureRenderer(Resources res) {
        super.configureRenderer(res);

        // Called after super, so it follows BarChart's own a(String) call with the time-unit
        // label.
        renderer.a(context.getString(R.string.prefTitleAmount));
    }
}
