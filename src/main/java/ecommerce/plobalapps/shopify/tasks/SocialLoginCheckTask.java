package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.storefront.Backends;

import io.reactivex.Observable;

/**
 * Asks the app-config backend whether a socially signed-in e-mail has an account
 * (the social-login address with the app key and e-mail) and emits its answer's text.
 */
public class SocialLoginCheckTask {
    private final String url;

    public SocialLoginCheckTask(String url, Context context) {
        this.url = url;
    }

    public Observable<String> toObservable() {
        return Backends.get(url);
    }
}
