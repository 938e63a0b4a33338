package plobalapps.android.baselib.listeners;

import android.os.Bundle;

/** Receives the reply Bundle of a request sent for a hosted fragment. */
public interface RequestResultListener {
    void onRequestResult(Bundle result);
}
