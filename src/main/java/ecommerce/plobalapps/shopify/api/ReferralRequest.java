package ecommerce.plobalapps.shopify.api;

import android.content.Context;

import ecommerce.plobalapps.shopify.storefront.Backends;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Sends the referrals the app received (and the signed-in customer) to the shop's referral script;
 * emits its answer.
 */
public class ReferralRequest {
    private final JSONObject body;
    private final String url;

    public ReferralRequest(Context context, JSONObject body, String url) {
        this.body = body;
        this.url = url;
    }

    public Observable<JSONObject> send() {
        return Backends.postJson(url, body);
    }
}
