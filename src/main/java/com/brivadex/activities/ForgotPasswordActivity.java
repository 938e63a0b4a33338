package com.brivadex.activities;

import androidx.fragment.app.Fragment;

import com.brivadex.R;
import com.brivadex.cart.UrlPageFragment;
import com.brivadex.cart.WebPageFragment;

import ecommerce.plobalapps.shopify.common.Utility;

/** The shop's password recovery page, where the customer asks for a reset link. */
public class ForgotPasswordActivity extends ScreenHostActivity {

    @Override
    protected Fragment createScreen() {
        return UrlPageFragment.newInstance(WebPageFragment.shopUrl(Utility.getInstance(this).getShop_url(), "/account/login#recover"));
    }

    @Override
    protected String screenTitle() {
        return getString(R.string.screens_forgot_password);
    }
}
