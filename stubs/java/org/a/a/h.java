// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

/** A pie chart: one slice per category, in proportion to its value. */
public class h extends n {
  public h(org.a.b.a_2 series, org.a.c.b r) {
    super(series, r);
  }

  @Override
  public void a(Canvas canvas, int x, int y, int width, int height, Paint p) {
    int[] m = r.margins;
    float left = x + m[1], right = x + width - m[3], bottom = y + height - m[2] - legendHeight(r);
    float radius = Math.min(right - left, bottom - y - m[0]) * 0.35f * scale;
    float cx = (left + right) / 2 + panX, cy = (y + m[0] + bottom) / 2 + panY;
    RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    double total = 0;
    for (double value : series.values) {
      total += value;
    }
    String[] titles = series.categories.toArray(new String[0]);
    int[] colors = new int[titles.length];
    float angle = r.startAngle;
    p.setStyle(Paint.Style.FILL);
    for (int i = 0; i < titles.length; i++) {
      org.a.c.c sr = r.renderers.get(i);
      double value = series.values.get(i);
      float sweep = total > 0 ? (float) (value / total * 360) : 0;
      colors[i] = sr.color;
      p.setColor(sr.color);
      p.setShader(sr.gradient ? new RadialGradient(cx, cy, radius, new int[]{sr.gradientStartColor, sr.gradientStopColor},
          new float[]{(float) sr.gradientStart / 100, (float) sr.gradientStop / 100}, Shader.TileMode.CLAMP) : null);
      canvas.drawArc(oval, angle, sweep, true, p);
      p.setShader(null);
      double mid = Math.toRadians(angle + sweep / 2);
      float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
      p.setTextSize(r.labelsSize);
      if (r.showLabels) {
        p.setColor(r.labelsColor);
        p.setTextAlign(cos < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        canvas.drawText(titles[i], cx + cos * (radius + 10), cy + sin * (radius + 10), p);
      }
      if (r.displayValues) {
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(format(sr.format, value), cx + cos * radius * 0.6f, cy + sin * radius * 0.6f, p);
      }
      angle += sweep;
    }
    if (r.showLegend) {
      legend(canvas, titles, colors, null, left, bottom, right, r.legendSize, p);
    }
  }
}
