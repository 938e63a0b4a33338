package ecommerce.plobalapps.shopify.requests;

import android.content.Context;

import ecommerce.plobalapps.shopify.api.model.checkout.AppliedGiftCard;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.Discounts;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Checks a gift card by applying it to the cart's checkout: emits the card's code when the shop
 * takes it, an error when the shop doesn't know it or nothing is left on it.
 */
public class GiftCardValidator {
    private final Context context;

    public GiftCardValidator(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public Observable<String> validate(final String code) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Checkout checkout = Discounts.applyGiftCard(context, code);
                String normalized = code.trim().replace(" ", "");
                for (AppliedGiftCard card : checkout.appliedGiftCards) {
                    if (normalized.toLowerCase().endsWith(card.lastCharacters.toLowerCase())) {
                        return normalized;
                    }
                }
                throw new IllegalStateException("Gift card was not applied");
            }
        });
    }
}
