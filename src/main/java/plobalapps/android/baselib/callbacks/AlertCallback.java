package plobalapps.android.baselib.callbacks;

/** The buttons of an alert dialog. */
public interface AlertCallback {
    void onPositiveClick();

    default void onNegativeClick() {
    }
}
