// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.c;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The chart-wide renderer settings and the per-series renderers. */
public class b {
  public final List<c> renderers = new ArrayList<c>();
  public float labelsSize = 10, legendSize = 12, startAngle;
  /** {top, left, bottom, right} */
  public int[] margins = {20, 30, 10, 20};
  public int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, legendHeight;
  public boolean showLabels = true, showLegend = true, zoom = true, pan = true, click, displayValues;

  public void a(c renderer) { renderers.add(renderer); }
  public int c() { return renderers.size(); }
  public void a(float size) { labelsSize = size; }
  public void b(float size) { legendSize = size; }
  public void d(float angle) { startAngle = angle; }
  public void a(int[] margins) { this.margins = margins; }
  public void b(int color) { axesColor = color; }
  public void c(int color) { labelsColor = color; }
  public void d(int height) { legendHeight = height; }
  public void a(boolean show) { showLabels = show; }
  public void b(boolean show) { showLegend = show; }
  public void c(boolean enabled) { zoom = enabled; }
  /** Zoom buttons: none are drawn here, so hiding them changes nothing. */
  public void d(boolean visible) { }
  public void e(boolean enabled) { pan = enabled; }
  public void f(boolean enabled) { click = enabled; }
  public void g(boolean display) { displayValues = display; }
  public boolean w() { return zoom; }
  public boolean A() { return pan; }
  public boolean B() { return click; }
}
