package com.brivadex.cart;

import android.os.Bundle;

import plobalapps.android.baselib.model.ConfigModel;

/**
 * The home page of the home feature's grid layout: the configured home sections, which a feature
 * link can open with extra arguments (a Bundle in the config's object1), and which receive the
 * replies of their requests through onDataReceived.
 */
public class HomeGridFragment extends HomeFragment2 {

    /** Takes the arguments a feature link passes (object1, a Bundle) into the page's arguments. */
    public void applyConfig(ConfigModel config) {
        if (config == null || !(config.object1 instanceof Bundle)) {
            return;
        }
        Bundle args = getArguments();
        if (args != null) {
            args.putAll((Bundle) config.object1);
        }
    }

    public void onDataReceived(Bundle bundle) {
        if (bundle != null) {
            handleResult(bundle);
        }
    }
}
