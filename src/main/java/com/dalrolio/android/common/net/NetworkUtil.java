/*
 * Reports whether the device currently has a connected active network.
 */
package com.dalrolio.android.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    // Needs the ACCESS_NETWORK_STATE permission
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that is still
        // connecting.
        return info != null && info.isConnected();
    }
}
