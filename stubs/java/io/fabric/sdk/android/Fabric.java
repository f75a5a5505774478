// Stand-in for Fabric (crash-reporting SDK setup), which no registry serves and whose service is gone: it only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
  public static Fabric with(Context context, Object... kits) {
    Log.i("Fabric", "with " + kits.length + " kit(s)");
    return new Fabric();
  }
}
