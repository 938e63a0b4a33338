package plobalapps.android.baselib.callbacks;

/** Marks an activity that its fragments may call back; the callers need no method of it. */
public interface ActivityCallback {
}
