// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.d;

import org.a.a.a_2;
import org.a.a.n;
import org.a.a.q;

/** The pan tool: moves an XY chart's ranges (within the limits) or a round chart's centre by a drag. */
public class c {
  private final a_2 chart;

  public c(a_2 chart) {
    this.chart = chart;
  }

  public void a(float oldX, float oldY, float newX, float newY) {
    if (chart instanceof q) {
      q xy = (q) chart;
      double[] v = xy.range(), l = xy.e().limits;
      double dx = (oldX - newX) / xy.plot.width() * (v[1] - v[0]);
      double dy = (newY - oldY) / xy.plot.height() * (v[3] - v[2]);
      if (l != null) {
        dx = Math.max(l[0] - v[0], Math.min(l[1] - v[1], dx));
        dy = Math.max(l[2] - v[2], Math.min(l[3] - v[3], dy));
      }
      xy.e().range = new double[]{v[0] + dx, v[1] + dx, v[2] + dy, v[3] + dy};
    } else {
      ((n) chart).panX += newX - oldX;
      ((n) chart).panY += newY - oldY;
    }
  }
}
