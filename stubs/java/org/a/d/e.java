// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.d;

import org.a.a.a_2;
import org.a.a.n;
import org.a.a.q;

/** The zoom tool: scales an XY chart's ranges around their centre (within the limits) or a round chart's radius. */
public class e {
  private final a_2 chart;
  private final boolean zoomIn;
  private float rate;

  public e(a_2 chart, boolean zoomIn, float rate) {
    this.chart = chart;
    this.zoomIn = zoomIn;
    this.rate = rate;
  }

  public void a(float rate) {
    this.rate = rate;
  }

  /** Zooms both axes (0), X only (1) or Y only (2). */
  public void b(int axis) {
    float f = zoomIn ? rate : 1 / rate;
    if (chart instanceof q) {
      org.a.c.d r = ((q) chart).e();
      double[] v = ((q) chart).range(), l = r.limits;
      for (int i = 0; i < 4; i += 2) {
        if (axis == 0 || axis == i / 2 + 1) {
          double mid = (v[i] + v[i + 1]) / 2, half = (v[i + 1] - v[i]) / 2 / f;
          v[i] = l == null ? mid - half : Math.max(l[i], mid - half);
          v[i + 1] = l == null ? mid + half : Math.min(l[i + 1], mid + half);
        }
      }
      r.range = v;
    } else {
      ((n) chart).scale *= f;
    }
  }
}
