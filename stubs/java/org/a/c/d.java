// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.c;

import android.graphics.Color;
import android.graphics.Paint;

/** The XY chart's renderer: axis ranges, labels and bars on top of the chart-wide settings. */
public class d extends b {
  /** {minX, maxX, minY, maxY}; NaN = the data's own. */
  public double[] range = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
  /** The bounds the ranges keep to when panned or zoomed, like range; null = none. */
  public double[] limits;
  public double barSpacing;
  public int xLabels = 5, yLabels = 5, marginsColor, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
  public Paint.Align xAlign = Paint.Align.CENTER, yAlign = Paint.Align.CENTER;
  public String yTitle = "";
  public float titleSize = 12;

  public void a(double min) { range[0] = min; }
  public void b(double max) { range[1] = max; }
  public void c(double min) { range[2] = min; }
  public void d(double max) { range[3] = max; }
  public void e(double spacing) { barSpacing = spacing; }
  public void a(double[] limits) { this.limits = limits; }
  public void p(int count) { xLabels = count; }
  public void r(int count) { yLabels = count; }
  public void s(int color) { marginsColor = color; }
  public void w(int color) { xLabelsColor = color; }
  public void a(int scale, int color) { yLabelsColor = color; }
  public void a(Paint.Align align) { xAlign = align; }
  public void b(Paint.Align align) { yAlign = align; }
  public void a(String title) { yTitle = title; }
  public void e(float size) { titleSize = size; }
}
