// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.a;

/** The base of round charts: a category series and its renderer. */
public abstract class n extends a_2 {
  protected final org.a.b.a_2 series;
  protected final org.a.c.b r;
  /** The centre's offset in pixels (pan) and the radius scale (zoom). */
  public float panX, panY, scale = 1;

  protected n(org.a.b.a_2 series, org.a.c.b r) {
    this.series = series;
    this.r = r;
  }

  public org.a.c.b a() {
    return r;
  }
}
