package ecommerce.plobalapps.shopify.modules.limespot;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.api.limespot.LimeSpotApiRequest;
import ecommerce.plobalapps.shopify.common.AppBackend;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * Refreshes the cart's LimeSpot settings: a new LimeSpot token for the app details' limespot
 * integration (kept as AppConfig.LimespotConfig's key, its expiry as the preference
 * LIMESPOTEXPIRE_DATE), and whether LimeSpot is on. Emits {REQUEST_STATUS, token, expires}.
 */
public class LimespotConfigTask {
    private final Context context;

    public LimespotConfigTask(Context context) {
        this.context = context == null ? AppBackend.context() : context.getApplicationContext();
        AppBackend.init(this.context);
    }

    public Observable<Bundle> getObservable() {
        return Observable.fromCallable(new Callable<Bundle>() {
            @Override
            public Bundle call() throws Exception {
                Bundle bundle = LimeSpotApiRequest.token(context);
                AppConfig.LimespotConfig.enabled = bundle.getBoolean("REQUEST_STATUS");
                return bundle;
            }
        });
    }
}
