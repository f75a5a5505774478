package org.a;

import android.graphics.RectF;
import android.view.MotionEvent;

import org.a.a.n;
import org.a.a.q;
import org.a.c.b;
import org.a.d.c;
import org.a.d.e;

/**
 * The zooming and panning listener.
 */
public class d_2 implements c_2 {
  private float b;//最后一点X坐标
  private float c;//最后一点Y坐标

  private float d;//第二个手指点的X坐标
  private float e;//第二个手指点的Y坐标

  private c g;//拖动工具
  private e h;//放大工具

  private b a;
  private b_2 i;
  private RectF f = new RectF();//缩放区域

  /**
   * Creates a new zoom listener.
   * 
   * @param chart the chart
   * @param chartRenderer the chart renderer
   */
  public d_2(final b_2 chart, org.a.a.a_2 chartRenderer) {
    this.i = chart;
    f = this.i.getZoomRectangle();
    if (chartRenderer instanceof q) {
      a = ((q) chartRenderer).e();
    } else {
      a = ((n) chartRenderer).a();
    }
    if (a.A()) {
      g = new c(chartRenderer);
    }
    if (a.w()) {
      h = new e(chartRenderer, true, 1f);
    }
  }

  @Override
  public boolean a(MotionEvent event) {
    int action = event.getAction();
    if (a != null && action == MotionEvent.ACTION_MOVE) {
      // After ACTION_POINTER_UP both last coordinates are -1, so moves are ignored until the next
      // ACTION_DOWN.
      if (b >= 0 || c >= 0) {
        float x = event.getX(0);
        float y = event.getY(0);
        if (event.getPointerCount() > 1 && (d >= 0 || e >= 0) && a.w()) {//放大
          float x2 = event.getX(1);
          float y2 = event.getY(1);
          float oldDist = Math.abs(b - d);//原x轴双指距
          float newDist = Math.abs(x - x2);
          // slope of each finger's move since the last event
          float moveRatio = Math.abs(y - c) / Math.abs(x - b);
          float moveRatio2 = Math.abs(y2 - e) / Math.abs(x2 - d);
          float scale = 0;
          // Both fingers moving flat (|dy| at most a quarter of |dx|) zoom x only. Both moving
          // steeply (|dy| at least 3.73 times |dx|) zoom y only. Any other mix zooms both axes.
          if (moveRatio <= 0.25 && moveRatio2 <= 0.25) {
            scale = newDist / oldDist;
            a(scale, 1);
          } else if (moveRatio >= 3.73 && moveRatio2 >= 3.73) {
            float oldDist2 = Math.abs(c - e);
            float newDist2 = Math.abs(y - y2);
            scale = newDist2 / oldDist2;
            a(scale, 2);
          } else {//两个方向同时放大
            float oldXDist = Math.abs(b - x);
            float oldYDist = Math.abs(c - y);
            // For a mixed pinch, the first finger's dominant direction decides whether the x gap
            // or the y gap gives the scale.
            if (oldXDist >= oldYDist) {
              scale = newDist / oldDist;
            } else {
              scale = Math.abs(y - y2) / Math.abs(c - e);
            }
            a(scale, 0);
          }
          d = x2;
          e = y2;
        } else if (a.A()) {//移动
          g.a(b, c, x, y);
          d = 0;
          e = 0;
        }
        // Stored after handling, so the next move is measured from this event.
        b = x;
        c = y;

        i.d();
        return true;
      }
    } else if (action == MotionEvent.ACTION_DOWN) {//点击了一次
      b = event.getX(0);
      c = event.getY(0);
      if (a != null && a.w()) {//缩放显示

        if (f.contains(b, c)) {//判断有效点击区域内
          // Taps are split by thirds of the rectangle's width; e.g. with left 0 and width 300: x
          // below 100, below 200, and the rest.
          if (b < f.left + f.width() / 3) {
            i.a();
          } else if (b < f.left + f.width() * 2 / 3) {
            i.b();
          } else {
            i.c();
          }

          return true;
        }
      }
    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
      // A full lift resets the coordinates to 0, which still passes the move guard.
      b = 0;
      c = 0;
      d = 0;
      e = 0;
      if (action == MotionEvent.ACTION_POINTER_UP) {
        b = -1;
        c = -1;
      }
    }
    return !a.B();//返回允许其它监听处理
  }

  /**
   * Pinch zooming.
   * 
   * @param scale the scale factor, which is over 1 if the pinch is outwards and below 1 if inwards
   *          @param zoomCtrl the pinch type flag:1.x_zoom,2.y_zoom,other x_y_zoom
   */
  private void a(float scale, int zoomCtrl) {
    // The factor is clamped to 0.9..1.1 and applied only when strictly inside, e.g. 1.05. A pinch
    // that clamps to either bound leaves the zoom unchanged.
    scale = Math.min(Math.max(scale, 0.9f), 1.1f);
    if (scale > 0.9 && scale < 1.1) {
      h.a(scale);
      h.b(zoomCtrl);
    }
  }

}
