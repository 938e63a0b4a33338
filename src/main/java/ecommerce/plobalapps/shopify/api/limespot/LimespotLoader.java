/*
 * Initialises AppBackend, then load builds a new LimeSpotApiRequest each call, so every
 * subscription fetches and stores a fresh token.
 */
package ecommerce.plobalapps.shopify.api.limespot;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.common.AppBackend;
import io.reactivex.Observable;

/** The home page's LimeSpot set-up: fetches LimeSpot's token (LimeSpotApiRequest). */
public class LimespotLoader {
    private final Context context;

    public LimespotLoader(Context context) {
        this.context = context;
        AppBackend.init(context);
    }

    public Observable<Bundle> load() {
        return new LimeSpotApiRequest(context).fetch();
    }
}
