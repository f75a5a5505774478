// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of XY series, read by the chart each time it draws. */
public class d {
  public final List<e> series = new ArrayList<e>();

  public void a(e s) {
    series.add(s);
  }

  public void a(int index) {
    series.remove(index);
  }

  public int a() {
    return series.size();
  }
}
