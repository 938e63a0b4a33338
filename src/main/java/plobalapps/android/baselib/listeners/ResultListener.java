package plobalapps.android.baselib.listeners;

import android.os.Bundle;

/** Receives the reply Bundle of a request. */
public interface ResultListener {
    void onResult(Bundle result);
}
