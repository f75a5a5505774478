/*
 * Turns chart touch events into panning and into taps on the zoom rectangle. The last touch point,
 * kept in b and c, links the events: each move pans from that point to the new one and then
 * replaces it.
 */
package org.a;

import android.graphics.RectF;
import android.view.MotionEvent;

import org.a.a.n;
import org.a.a.q;
import org.a.c.b;
import org.a.d.c;

/**
 * The panning listener that also handles taps on the zoom rectangle.
 */
public class e_2 implements c_2 {
  private float b;
  private float c;

  private c e;

  private RectF d = new RectF();

  private b a;
  private b_2 f;

  /**
   * Creates a new pan and tap listener.
   * 
   * @param chart the chart
   * @param chartRenderer the chart renderer
   */
  public e_2(final b_2 chart,
      org.a.a.a_2 chartRenderer) {
    this.f = chart;
    d = this.f.getZoomRectangle();
    // Any renderer other than q must be an n, or this cast fails.
    if (chartRenderer instanceof q) {
      a = ((q) chartRenderer).e();
    } else {
      a = ((n) chartRenderer).a();
    }
    if (a.A()) {
      // The pan tool exists only when a.A() holds, and the same check guards its use on move.
      e = new c(chartRenderer);
    }
  }

  @Override
  public boolean a(MotionEvent event) {
    boolean moveBegin = true;
    boolean beginScaled;
    int action = event.getAction();
    if (a != null && action == MotionEvent.ACTION_MOVE) {//移动
      if (b >= 0 || c >= 0) {
        float x = event.getX();
        float y = event.getY();

        if (a.A()) {
          e.a(b, c, x, y);
        }
        b = x;
        c = y;

        f.d();
        return true;
      }
    } else if (action == MotionEvent.ACTION_DOWN) {
      b = event.getX();
      c = event.getY();
      if (a != null && a.w()) {
        // A tap picks its action by which third of the rectangle it hits along x: with left 0 and
        // width 90, x 20 calls f.a(), x 50 calls f.b() and x 70 calls f.c().
        if (d.contains(b, c)) {
          if (b < d.left + d.width() / 3) {
            f.a();
            return true;
          } else if (b < d.left + d.width() * 2 / 3) {
            f.b();
            return true;
          } else {
            f.c();
            return true;
          }
        }
      }
    } else if (action == MotionEvent.ACTION_UP) {
      b = 0;
      c = 0;
    }
    beginScaled = a.B();
    // moveBegin is always true, so this returns the negation of a.B().
    return moveBegin != beginScaled;//返回允许其它监听处理
  }
}
