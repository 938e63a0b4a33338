/*
 * Shows the shop's contact page inside ScreenHostActivity: createScreen gives a URL-page fragment
 * for the shop URL joined with "/pages/contact", and screenTitle gives the contact-us string.
 */
package com.brivadex.activities;

import androidx.fragment.app.Fragment;

import com.brivadex.R;
import com.brivadex.cart.UrlPageFragment;
import com.brivadex.cart.WebPageFragment;

import ecommerce.plobalapps.shopify.common.Utility;

/** The shop's contact page. */
public class ContactUsActivity extends ScreenHostActivity {

    @Override
    protected Fragment createScreen() {
        return UrlPageFragment.newInstance(WebPageFragment.shopUrl(Utility.getInstance(this).getShop_url(), "/pages/contact"));
    }

    @Override
    protected String screenTitle() {
        return getString(R.string.contact_us);
    }
}
