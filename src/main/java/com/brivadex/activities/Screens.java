package com.brivadex.activities;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The first-commit screens that the screens written for them open, by class name: they are
 * started and created through their names, so that these screens build on their own.
 */
public final class Screens {

    public static final String MAIN_MENU = "com.brivadex.MainMenuTypeThree";
    public static final String CONTAINER = "com.brivadex.activities.MainActivityContainer";
    public static final String SINGLE_PAGE_CHECKOUT = "com.brivadex.activities.SinglePageCheckoutActivity";
    public static final String LOGIN_REGISTER = "com.brivadex.activities.LoginRegisterActivity";
    public static final String VARIANT_CHOOSER = "com.brivadex.cart.VariantChooserFragment";
    public static final String SETTINGS = "com.brivadex.cart.SettingsFragment";

    private Screens() {
    }

    /** An intent for the activity of that class name. */
    public static Intent intent(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    /** A new fragment of that class name, made by the manager's fragment factory. */
    public static Fragment fragment(FragmentManager manager, Context context, String className) {
        return manager.getFragmentFactory().instantiate(context.getClassLoader(), className);
    }
}
