// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.c;

import android.graphics.Color;

import java.text.NumberFormat;

/** One series' style: colour, gradient, values display. */
public class c {
  public int color = Color.BLUE, gradientStartColor, gradientStopColor;
  public boolean displayValues, gradient;
  public float valuesSize = 10, lineWidth = 1;
  public double gradientStart, gradientStop;
  public NumberFormat format;

  public void a(int color) { this.color = color; }
  public void a(boolean display) { displayValues = display; }
  public void a(float size) { valuesSize = size; }
  public void b(boolean enabled) { gradient = enabled; }
  public void a(double value, int color) { gradientStart = value; gradientStartColor = color; }
  public void b(double value, int color) { gradientStop = value; gradientStopColor = color; }
  public void a(NumberFormat format) { this.format = format; }
}
