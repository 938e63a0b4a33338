package plobalapps.android.baselib.interfaces;

import android.os.Bundle;

/**
 * Lets a fragment ask its host to send a request to the request service. The host overrides one
 * of the two names (requestService is the main one); each leads to the other.
 */
public interface RequestCallback {
    default void requestService(int serviceId, Bundle bundle) {
        sendServiceMessage(serviceId, bundle);
    }

    default void sendServiceMessage(int serviceId, Bundle bundle) {
        requestService(serviceId, bundle);
    }
}
