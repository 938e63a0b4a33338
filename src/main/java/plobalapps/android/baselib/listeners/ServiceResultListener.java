package plobalapps.android.baselib.listeners;

/** Marks a screen that reads the request service's replies itself; it asks for no method. */
public interface ServiceResultListener {
}
