package com.brivadex.logging.callbacks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The search screens registered per activity, so that the code that loads a search integration's
 * filters can tell them when the custom filters are ready.
 */
public final class CallbackRegistry {

    public static final CallbackRegistry INSTANCE = new CallbackRegistry();

    private static final class Entry {
        final Activity activity;
        final SearchCallback callback;

        Entry(Activity activity, SearchCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }
    }

    private final ArrayList<Entry> entries = new ArrayList<>();

    private CallbackRegistry() {
    }

    public synchronized void register(Activity activity, SearchCallback callback) {
        unregister(callback);
        entries.add(new Entry(activity, callback));
    }

    public synchronized void unregister(SearchCallback callback) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).callback == callback) {
                entries.remove(i);
            }
        }
    }

    /** Tells the searches of that activity (all, when null) that the custom filters are ready; finished activities are dropped. */
    public void notifyCustomFiltersReady(Activity activity, boolean enabled) {
        List<SearchCallback> targets = new ArrayList<>();
        synchronized (this) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry entry = entries.get(i);
                if (entry.activity != null && entry.activity.isFinishing()) {
                    entries.remove(i);
                } else if (activity == null || entry.activity == activity) {
                    targets.add(0, entry.callback);
                }
            }
        }
        for (SearchCallback callback : targets) {
            callback.onCustomFiltersReady(enabled);
        }
    }
}
