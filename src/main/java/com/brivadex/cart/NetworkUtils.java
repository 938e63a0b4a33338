package com.brivadex.cart;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivadex.MyApplication;

/** Whether the device is online: statically for the app, or through a Checker held by a screen. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** Whether the app's context has an active, connected network. */
    public static boolean isConnected() {
        MyApplication app = MyApplication.getInstance();
        return app != null && isConnected(app);
    }

    static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The connectivity check that the base screens hand their subclasses. */
    public static final class Checker {
        private final Context context;

        public Checker(Context context) {
            this.context = context.getApplicationContext();
        }

        public boolean isConnected() {
            return NetworkUtils.isConnected(context);
        }

        public boolean isNetworkAvailable() {
            return isConnected();
        }

        public boolean isOnline() {
            return isConnected();
        }
    }
}
