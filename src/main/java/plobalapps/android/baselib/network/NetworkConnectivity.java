/*
 * Reports whether the device has a connected active network by asking the system
 * ConnectivityManager on every call. Nothing is cached between calls.
 */
package plobalapps.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device is online. */
public class NetworkConnectivity {
    private final Context context;

    private NetworkConnectivity(Context context) {
        this.context = context;
    }

    public static NetworkConnectivity getInstance(Context context) {
        // Prefers the application context, so an Activity passed in is not held. Each call makes a
        // new instance.
        return new NetworkConnectivity(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // Without the connectivity service the device is treated as offline.
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return info != null && info.isConnected();
    }

    /** The same as {@link #isConnected()}. */
    public boolean isNetworkAvailable() {
        return isConnected();
    }
}
