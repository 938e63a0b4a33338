package plobalapps.android.baselib.c;

/**
 * Marks a screen that talks to the request service. The connection itself is reported through
 * the base activity's onServiceConnected, so the interface asks for no method.
 */
public interface ServiceConnectionListener {
}
