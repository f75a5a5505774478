// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import org.a.a.n;
import org.a.a.q;

/** The chart view: draws its chart and hands touches to the touch handler while pan or zoom is on. */
public class b_2 extends View {
  private final org.a.a.a_2 chart;
  private final org.a.c.b renderer;
  private final double[] initialRange;
  private final RectF zoomRectangle = new RectF();
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final c_2 handler;
  private boolean drawn;

  public b_2(Context context, org.a.a.a_2 chart) {
    super(context);
    this.chart = chart;
    renderer = chart instanceof q ? ((q) chart).e() : ((n) chart).a();
    initialRange = chart instanceof q ? ((q) chart).e().range.clone() : null;
    handler = Build.VERSION.SDK_INT < 7 ? new e_2(this, chart) : new d_2(this, chart);
  }

  /** Where zoom buttons would be tapped; none are drawn, so it stays empty. */
  public RectF getZoomRectangle() {
    return zoomRectangle;
  }

  /** Zooms in. */
  public void a() {
    new org.a.d.e(chart, true, 1.5f).b(0);
    d();
  }

  /** Zooms out. */
  public void b() {
    new org.a.d.e(chart, false, 1.5f).b(0);
    d();
  }

  /** Resets pan and zoom. */
  public void c() {
    if (initialRange != null) {
      ((q) chart).e().range = initialRange.clone();
    } else {
      ((n) chart).panX = ((n) chart).panY = 0;
      ((n) chart).scale = 1;
    }
    d();
  }

  /** Repaints. */
  public void d() {
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    chart.a(canvas, 0, 0, getWidth(), getHeight(), paint);
    drawn = true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (drawn && (renderer.A() || renderer.w()) && handler.a(event)) {
      return true;
    }
    return super.onTouchEvent(event);
  }
}
