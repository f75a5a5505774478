// Stand-in for the charting library (an AChartEngine-like library under shrunk names) that no registry serves.
package org.a;

import android.view.MotionEvent;

/** Handles the touches a chart view hands on. */
public interface c_2 {
  /** Returns true when the touch is consumed. */
  boolean a(MotionEvent event);
}
