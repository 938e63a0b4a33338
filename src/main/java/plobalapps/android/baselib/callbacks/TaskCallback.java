package plobalapps.android.baselib.callbacks;

/** The result of a background task: one call on success, one on failure. */
public interface TaskCallback {
    void onTaskCompleted(Object result);

    void onTaskFailed(Object error);
}
