package com.brivadex.logging.callbacks;

/** A search screen that hears when the search integration's custom filters are ready. */
public interface SearchCallback {

    void onCustomFiltersReady(boolean isCustomFilterEnabled);
}
