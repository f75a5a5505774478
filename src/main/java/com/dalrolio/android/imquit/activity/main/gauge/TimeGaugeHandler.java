/*
 * Receives the elapsed-second ticks posted by HoldTimeGauge's timer and, on the main thread,
 * rewrites the gauge title with the same label, day text and two-digit clock as the first draw,
 * then asks the view to refresh. A tick that arrives while the view reports it is rendering is
 * dropped, and the next tick a second later redraws.
 */
package com.dalrolio.android.imquit.activity.main.gauge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrolio.android.common.time.Duration;
import com.dalrolio.android.common.time.TimeUtils;
import com.dalrolio.android.imquit.R;
import com.dalrolio.android.imquit.addiction.TimeFormat;
import com.dalrolio.android.imquit.view.gauge.GaugeView;

import java.util.Locale;

public class TimeGaugeHandler extends Handler {

    private Context context;
    private GaugeView view;

    public TimeGaugeHandler(Context context, GaugeView view) {
        // The main looper makes handleMessage run on the UI thread whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.context = context;
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!this.view.isRendering()) {
            // obj must be a Long; any other type throws ClassCastException.
            final Duration duration = TimeUtils.toDuration((Long) msg.obj);
            view.setTitleLabels(
                    context.getString(R.string.holdTime),
                    TimeFormat.formatToDays(context, duration),
                    String.format(Locale.getDefault(), "%02d:%02d:%02d",
                            duration.getHours(),
                            duration.getMinutes(),
                            duration.getSeconds()
                    )
            );
            view.refresh();
        }
    }

}
