package ecommerce.plobalapps.shopify.service.discount;

import android.content.Context;

import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import ecommerce.plobalapps.shopify.model.discount.DiscountResponse;
import ecommerce.plobalapps.shopify.storefront.Discounts;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Applies a discount code to the cart's checkout when subscribed; emits the code the shop applied
 * with its amount, or an error when the code is unknown or doesn't apply.
 */
public class DiscountCodeRequest {
    private final Context context;
    private final String code;

    public DiscountCodeRequest(Context context, String code) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.code = code;
    }

    public Observable<DiscountResponse> asObservable() {
        return Observable.fromCallable(new Callable<DiscountResponse>() {
            @Override
            public DiscountResponse call() throws Exception {
                Checkout checkout = Discounts.apply(context, code);
                return new DiscountResponse(checkout.getDiscountCode().code, DiscountManager.getInstance().amount,
                        checkout.totalPrice == null ? "0" : checkout.totalPrice.amount.toPlainString());
            }
        });
    }
}
