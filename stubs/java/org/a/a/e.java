// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a.a;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

/** An XY chart drawing series i as types[i]: "Bar" or "Line". */
public class e extends q {
  private final String[] types;
  private double[] v;

  public e(org.a.b.d data, org.a.c.d r, String[] types) {
    super(data, r);
    for (String type : types) {
      if (!"Bar".equals(type) && !"Line".equals(type)) {
        throw new IllegalArgumentException("Unknown chart type " + type);
      }
    }
    this.types = types;
  }

  private float px(double x) {
    return plot.left + (float) ((x - v[0]) / (v[1] - v[0]) * plot.width());
  }

  private float py(double y) {
    return plot.bottom - (float) ((y - v[2]) / (v[3] - v[2]) * plot.height());
  }

  @Override
  public void a(Canvas canvas, int x, int y, int width, int height, Paint p) {
    int[] m = r.margins;
    plot.set(x + m[1], y + m[0], x + width - m[3], y + height - m[2] - legendHeight(r));
    v = range();
    p.setShader(null);
    p.setStyle(Paint.Style.FILL);
    p.setColor(r.marginsColor);
    canvas.drawRect(x, y, x + width, y + height, p);
    p.setColor(r.axesColor);
    canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, p);
    canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, p);
    if (r.showLabels) {
      p.setTextSize(r.labelsSize);
      p.setColor(r.xLabelsColor);
      p.setTextAlign(r.xAlign);
      for (int i = 0; r.xLabels > 0 && i <= r.xLabels; i++) {
        double value = v[0] + i * (v[1] - v[0]) / r.xLabels;
        canvas.drawText(format(null, value), px(value), plot.bottom + r.labelsSize * 1.2f, p);
      }
      p.setColor(r.yLabelsColor);
      p.setTextAlign(r.yAlign);
      for (int i = 0; r.yLabels > 0 && i <= r.yLabels; i++) {
        double value = v[2] + i * (v[3] - v[2]) / r.yLabels;
        canvas.drawText(format(null, value), plot.left + (r.yAlign == Paint.Align.LEFT ? 2 : -2), py(value) - 2, p);
      }
      p.setColor(r.labelsColor);
      p.setTextSize(r.titleSize);
      p.setTextAlign(Paint.Align.CENTER);
      canvas.save();
      canvas.rotate(-90, x + r.titleSize, plot.centerY());
      canvas.drawText(r.yTitle, x + r.titleSize, plot.centerY(), p);
      canvas.restore();
    }
    String[] titles = new String[data.series.size()];
    int[] colors = new int[titles.length];
    canvas.save();
    canvas.clipRect(plot);
    for (int i = 0; i < titles.length; i++) {
      org.a.b.e s = data.series.get(i);
      org.a.c.c sr = r.renderers.get(i);
      titles[i] = s.title;
      colors[i] = sr.color;
      p.setColor(sr.color);
      if ("Bar".equals(types[i])) {
        float half = (float) (plot.width() / (v[1] - v[0]) / (1 + r.barSpacing) / 2);
        float zero = py(0);
        p.setShader(sr.gradient ? new LinearGradient(0, py(sr.gradientStart), 0, py(sr.gradientStop),
            sr.gradientStartColor, sr.gradientStopColor, Shader.TileMode.CLAMP) : null);
        for (int k = 0; k < s.x.size(); k++) {
          float top = py(s.y.get(k));
          canvas.drawRect(px(s.x.get(k)) - half, Math.min(top, zero), px(s.x.get(k)) + half, Math.max(top, zero), p);
        }
        p.setShader(null);
      } else if (s.x.size() > 0) {
        Path path = new Path();
        path.moveTo(px(s.x.get(0)), py(s.y.get(0)));
        for (int k = 1; k < s.x.size(); k++) {
          path.lineTo(px(s.x.get(k)), py(s.y.get(k)));
        }
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(sr.lineWidth);
        canvas.drawPath(path, p);
        p.setStyle(Paint.Style.FILL);
      }
      if (sr.displayValues) {
        p.setTextSize(sr.valuesSize);
        p.setTextAlign(Paint.Align.CENTER);
        for (int k = 0; k < s.x.size(); k++) {
          canvas.drawText(format(sr.format, s.y.get(k)), px(s.x.get(k)), py(s.y.get(k)) - 4, p);
        }
      }
    }
    canvas.restore();
    if (r.showLegend) {
      legend(canvas, titles, colors, types, plot.left, plot.bottom + (r.showLabels ? r.labelsSize * 1.5f : 0),
          plot.right, r.legendSize, p);
    }
  }
}
