package plobalapps.android.baselib.c;

import android.os.Bundle;

/** Actions that a screen's fragments report to the menu activity that hosts them. */
public interface ActionCallback {
    default void onUserEvent(String event, Object data) {
    }

    default void onFeatureEvent(String event, Bundle bundle) {
    }

    default void onHeaderActionClicked() {
    }
}
