package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.api.model.CheckoutError;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.CardPayment;
import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.Tags;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;

import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Pays the checkout with the card in the bundle (TAG add, the card's JSON under tag_model_json) and
 * the billing address: the card is vaulted, the amount due paid, and the shop completes the checkout
 * into an order. Completes with the ShopifyCheckout (its order); fails with a CheckoutError, whose
 * threeDSecureInfo is set when the card's issuer asks the buyer to confirm.
 */
public class ApiTask extends StorefrontTask {
    private final Bundle bundle;
    private final Checkout.Address billingAddress;

    public ApiTask(int requestCode, Object replyTo, Context context, Bundle bundle, Checkout.Address billingAddress,
                   TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.bundle = bundle;
        this.billingAddress = billingAddress;
    }

    @Override
    protected Object perform() throws Exception {
        try {
            Object result = CardPayment.pay(new CheckoutService(context), Tags.string(context, bundle, "tag_model_json"),
                    billingAddress);
            session().setLocalDiscount(null);
            return result;
        } catch (CardPayment.ConfirmationNeeded e) {
            CheckoutError error = new CheckoutError(e.code, e.field, e.getMessage());
            error.threeDSecureInfo = e.info;
            throw new TaskFailure(error);
        } catch (StorefrontException e) {
            throw new TaskFailure(new CheckoutError(e.code, e.field, e.getMessage()));
        }
    }
}
