// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

/** A category series: a title and parallel lists of categories and values. */
public class a_2 {
  public final String title;
  public final List<String> categories = new ArrayList<String>();
  public final List<Double> values = new ArrayList<Double>();

  public a_2(String title) {
    this.title = title;
  }

  /** Adds a value whose category is its index. */
  public void a(double value) {
    a(String.valueOf(categories.size()), value);
  }

  public void a(String category, double value) {
    categories.add(category);
    values.add(value);
  }

  public void a(int index) {
    categories.remove(index);
    values.remove(index);
  }

  public int a() {
    return values.size();
  }

  /** The values as an XY series with points (k, value), k = 1..n. */
  public e b() {
    e s = new e(title);
    for (int k = 0; k < values.size(); k++) {
      s.add(k + 1, values.get(k));
    }
    return s;
  }
}
