package plobalapps.android.baselib.callbacks;

import android.os.Bundle;

/**
 * Data handed from a screen to its host. Implementers override the form they need; the other
 * names lead to it: onEvent(String, Object) to onDataReceived(String, Object), and
 * onResult(Bundle) to onDataReceived(Bundle).
 */
public interface DataCallback {
    default void onDataReceived(String key, Object data) {
    }

    default void onDataReceived(Bundle bundle) {
    }

    default void onEvent(String key, Object data) {
        onDataReceived(key, data);
    }

    default void onResult(Bundle bundle) {
        onDataReceived(bundle);
    }
}
