package plobalapps.android.baselib.interfaces;

/** Marks a screen whose start-up time is measured from onCreate; it asks for no method. */
public interface TimerOnCreate {
}
