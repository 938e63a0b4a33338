package plobalapps.android.baselib.listeners;

import android.view.View;

/** A tap on an item of a list. */
public interface ItemClickListener {
    void onClicked(View view, int position);
}
