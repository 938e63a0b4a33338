package plobalapps.android.baselib.listeners;

import android.view.View;

/** A tap on an entry of a dialog's list. */
public interface OnClickedListener {
    void onClicked(View view, int position);
}
