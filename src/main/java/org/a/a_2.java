package org.a;

import android.content.Context;

import org.a.a.e;
import org.a.a.h;
import org.a.b.d;
import org.a.c.b;

/**
 * Factory class for creating chart views.
 */
public class a_2 {
  /**
   * Builds a chart view from a dataset, a renderer and the renderer types.
   * 
   * @param context the context
   * @param dataset the dataset
   * @param renderer the renderer
   * @param types the renderer types
   * @return the built view
   */
  public static final b_2 a(Context context,d dataset, org.a.c.d renderer,
      String[] types) {
    // types is checked here because the shared check only sees dataset and renderer. dataset is
    // null-checked before dataset.a() is called. Combined with the shared check, dataset.a(),
    // types.length and renderer.c() must all agree, e.g. 3, 3 and 3.
    if (dataset == null || renderer == null || types == null || dataset.a() != types.length) {
      throw new IllegalArgumentException(
          "Dataset, renderer and types should be not null and the datasets series count should be equal to the types length");
    }
    // Validation runs before any renderer is built, so mismatched input fails with
    // IllegalArgumentException instead of during construction.
    a(dataset, renderer);
    e chartRenderer = new e(dataset, renderer, types);
    b_2 view = new b_2(context, chartRenderer);
    return view;
  }

  /**
   * Builds a chart view from a dataset whose number of items matches the renderer's number of
   * series renderers.
   * 
   * @param context the context
   * @param dataset the dataset
   * @param renderer the renderer
   * @return the built view
   */
  public static final b_2 a(Context context, org.a.b.a_2 dataset, b renderer) {
    // Overload resolution picks the org.a.b.a_2 and b check, which compares dataset.a() with
    // renderer.c().
    a(dataset, renderer);
    h chartRenderer = new h(dataset, renderer);
    b_2 view = new b_2(context, chartRenderer);

    return view;
  }

  /**
   * Checks that the dataset and renderer are not null and have the same number of series.
   * 
   * @param dataset the dataset
   * @param renderer the renderer
   */
  private static void a(d dataset, org.a.c.d renderer) {
    // Nulls are checked first, so a() and c() are never called on null.
    if (dataset == null || renderer == null || dataset.a() != renderer.c()) {
      throw new IllegalArgumentException(
          "Dataset and renderer should be not null and should have the same number of series");
    }
  }

  /**
   * Checks that the dataset and renderer are not null and that the dataset number of items equals
   * the number of series renderers.
   * 
   * @param dataset the dataset
   * @param renderer the renderer
   */
  private static void a(org.a.b.a_2 dataset, b renderer) {
    if (dataset == null || renderer == null || dataset.a() != renderer.c()) {
      throw new IllegalArgumentException(
          "Dataset and renderer should be not null and the dataset number of items should be equal "
              + "to the number of series renderers");
    }
  }
}
