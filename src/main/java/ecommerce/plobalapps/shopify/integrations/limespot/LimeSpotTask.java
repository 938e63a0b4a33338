/*
 * Wraps LimeSpotApiRequest: each execute builds a new request from the stored context and returns
 * the Observable of its fetch.
 */
package ecommerce.plobalapps.shopify.integrations.limespot;

import android.os.Bundle;

import ecommerce.plobalapps.shopify.api.limespot.LimeSpotApiRequest;
import io.reactivex.Observable;

/** The cart's LimeSpot set-up: fetches LimeSpot's token (LimeSpotApiRequest). */
public class LimeSpotTask {
    private final Object context;

    public LimeSpotTask(Object context) {
        this.context = context;
    }

    public Observable<Bundle> execute() {
        return new LimeSpotApiRequest(context).fetch();
    }
}
