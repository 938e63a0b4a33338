package plobalapps.android.baselib.listeners;

import plobalapps.android.baselib.callbacks.TaskCallback;

/** The same contract as {@link TaskCallback}, under the name some callers use. */
public interface TaskListener extends TaskCallback {
}
