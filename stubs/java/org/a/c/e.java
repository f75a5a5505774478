// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.c;

/** An XY series' style. */
public class e extends c {
  public void b(float width) { lineWidth = width; }
}
