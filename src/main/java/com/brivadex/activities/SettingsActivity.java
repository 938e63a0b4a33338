/*
 * Hosts the settings screen, built from its class name by the fragment factory, under a toolbar
 * titled with the settings string.
 */
package com.brivadex.activities;

import androidx.fragment.app.Fragment;

import com.brivadex.R;

/** The app's settings (the push-notification switch of SettingsFragment). */
public class SettingsActivity extends ScreenHostActivity {

    @Override
    protected Fragment createScreen() {
        return Screens.fragment(getSupportFragmentManager(), this, Screens.SETTINGS);
    }

    @Override
    protected String screenTitle() {
        return getString(R.string.settings);
    }
}
