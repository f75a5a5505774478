// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.a;

import android.graphics.RectF;

/** The base of XY charts: a dataset and its renderer. */
public abstract class q extends a_2 {
  protected final org.a.b.d data;
  protected final org.a.c.d r;
  /** The plot area of the last draw, in pixels. */
  public final RectF plot = new RectF();

  protected q(org.a.b.d data, org.a.c.d r) {
    this.data = data;
    this.r = r;
  }

  public org.a.c.d e() {
    return r;
  }

  /** The axis ranges {minX, maxX, minY, maxY}: the renderer's where set, else the data's. */
  public double[] range() {
    double[] v = r.range.clone();
    double[] d = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
    for (org.a.b.e s : data.series) {
      for (int k = 0; k < s.x.size(); k++) {
        d[0] = Math.min(d[0], s.x.get(k));
        d[1] = Math.max(d[1], s.x.get(k));
        d[2] = Math.min(d[2], s.y.get(k));
        d[3] = Math.max(d[3], s.y.get(k));
      }
    }
    for (int i = 0; i < 4; i++) {
      if (Double.isNaN(v[i])) {
        v[i] = d[0] > d[1] ? i % 2 : d[i];
      }
    }
    for (int i = 0; i < 4; i += 2) {
      if (!(v[i + 1] > v[i])) {
        v[i + 1] = v[i] + 1;
      }
    }
    return v;
  }
}
