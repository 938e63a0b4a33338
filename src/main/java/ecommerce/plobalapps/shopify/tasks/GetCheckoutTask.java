package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Reads the current checkout again from the shop (after a web checkout, a payment ...), or, with
 * create set and no checkout, makes one of the local cart. Completes with the Checkout; fails when
 * there is none.
 */
public class GetCheckoutTask extends StorefrontTask {
    protected final boolean create;

    public GetCheckoutTask(int requestCode, Object replyTo, Context context, Object unused, boolean create,
                           String email, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.create = create;
    }

    @Override
    protected Object perform() throws Exception {
        CheckoutService checkouts = new CheckoutService(context);
        try {
            Checkout checkout = checkouts.refresh();
            if (checkout == null && create) {
                checkout = checkouts.ensureForCart();
            }
            if (checkout == null) {
                throw new TaskFailure("There is no checkout");
            }
            return checkout;
        } catch (StorefrontException e) {
            throw failure(e);
        }
    }
}
