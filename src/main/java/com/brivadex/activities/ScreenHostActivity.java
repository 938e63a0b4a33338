package com.brivadex.activities;

import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.Fragment;

import com.brivadex.R;
import com.brivadex.cart.WebPageFragment;

/**
 * An activity that shows one screen (a fragment) under the toolbar. The subclasses give the screen
 * and the title; Back goes back inside a web page first.
 */
public abstract class ScreenHostActivity extends BaseActivity {

    /** The screen to show. */
    protected abstract Fragment createScreen();

    /** The toolbar title. */
    protected abstract String screenTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_host);
        setScreenTitle(Html.fromHtml(screenTitle()));
        if (getSupportFragmentManager().findFragmentById(R.id.screen_host_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.screen_host_container, createScreen())
                    .commit();
        }
    }

    /** The screen shown. */
    public Fragment getScreen() {
        return getSupportFragmentManager().findFragmentById(R.id.screen_host_container);
    }

    @Override
    public void onBackPressed() {
        Fragment screen = getScreen();
        if (screen instanceof WebPageFragment && ((WebPageFragment) screen).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
