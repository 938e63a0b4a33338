package com.brivadex.cart;

import android.content.Intent;
import android.os.Bundle;

import com.brivadex.R;
import com.brivadex.activities.MainActivityContainer;

import org.json.JSONObject;

/**
 * The profile page in the form the hosts refresh from outside: after a login, a profile or an
 * address change they ask it to reload the customer (request 8 through the profile page), and the
 * favourites shortcut opens the wish list.
 */
public class ProfileFragment2 extends ProfileFragment {

    public void refreshProfile() {
        requestLoginStatus();
    }

    public void refreshUserProfile() {
        requestLoginStatus();
    }

    public void refreshContent() {
        requestLoginStatus();
    }

    /** An address was added or changed: the customer is reloaded. */
    public void refreshAddresses() {
        requestLoginStatus();
    }

    /** The reply of an address change made from this page. */
    public void handleAddressUpdate(Bundle result) {
        if (result != null && result.getBoolean("REQUEST_STATUS", true)) {
            requestLoginStatus();
        }
    }

    public void onDataReceived(Bundle bundle) {
        handleAddressUpdate(bundle);
    }

    /** Opens the customer's favourites. */
    public void openFavouritesTab() {
        if (getActivity() == null) {
            return;
        }
        try {
            JSONObject feature = new JSONObject();
            feature.put("feature_name", getString(R.string.label_favorite));
            feature.put("container_id", "6");
            feature.put("favourite", true);
            Intent intent = new Intent(getActivity(), MainActivityContainer.class);
            intent.putExtra("feature_details", feature.toString());
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
