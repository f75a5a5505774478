// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/** The base of all charts. */
public abstract class a_2 {
  private static final NumberFormat LABELS = new DecimalFormat("#.#");

  /** Draws the chart into the given area. */
  public abstract void a(Canvas canvas, int x, int y, int width, int height, Paint paint);

  protected static String format(NumberFormat format, double value) {
    return (format != null ? format : LABELS).format(value);
  }

  protected static int legendHeight(org.a.c.b r) {
    return !r.showLegend ? 0 : r.legendHeight > 0 ? r.legendHeight : (int) (r.legendSize * 2);
  }

  /** Draws the legend entries in rows from (left, top): a swatch (a line for "Line") and the title in its colour. */
  protected static void legend(Canvas canvas, String[] titles, int[] colors, String[] types, float left, float top,
      float right, float size, Paint p) {
    p.setTextSize(size);
    p.setTextAlign(Paint.Align.LEFT);
    p.setStyle(Paint.Style.FILL);
    p.setShader(null);
    float x = left, y = top + size * 1.5f;
    for (int i = 0; i < titles.length; i++) {
      float w = size * 3 + p.measureText(titles[i]);
      if (x > left && x + w > right) {
        x = left;
        y += size * 1.5f;
      }
      p.setColor(colors[i]);
      boolean line = types != null && "Line".equals(types[i]);
      canvas.drawRect(x, line ? y - size / 2 - 1 : y - size, x + size * 1.5f, line ? y - size / 2 + 1 : y, p);
      canvas.drawText(titles[i], x + size * 2, y, p);
      x += w;
    }
  }
}
