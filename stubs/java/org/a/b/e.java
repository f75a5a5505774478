// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

/** An XY series: a title (the legend text) and its points. */
public class e {
  public final String title;
  public final List<Double> x = new ArrayList<Double>();
  public final List<Double> y = new ArrayList<Double>();

  public e(String title) {
    this.title = title;
  }

  public void add(double x, double y) {
    this.x.add(x);
    this.y.add(y);
  }
}
