/*
 * Reports whether a network connection is active, using the context that AppBackend holds.
 */
package ecommerce.plobalapps.shopify.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ecommerce.plobalapps.shopify.common.AppBackend;

/** Whether the device has a network connection. */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected() {
        Context context = AppBackend.context();
        // With no context registered yet, the check answers true, so callers go ahead with their
        // requests.
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or no ConnectivityManager, gives false.
        return info != null && info.isConnected();
    }
}
