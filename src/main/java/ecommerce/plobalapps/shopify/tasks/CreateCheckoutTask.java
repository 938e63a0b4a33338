package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.storefront.CartLines;
import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.Tags;

import java.util.ArrayList;
import java.util.HashMap;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * A checkout of the local cart for the web checkout, with the order attributes and the note of the
 * cart's integrations; the signed-in customer's when there is one. Completes with the Checkout,
 * whose webUrl the cart opens.
 */
public class CreateCheckoutTask extends StorefrontTask {
    private final ArrayList<IntegrationsModel> integrations;
    private final HashMap<String, String> attributes;
    private final String email;

    public CreateCheckoutTask(int requestCode, Object replyTo, Context context, ArrayList<IntegrationsModel> integrations,
                              HashMap<String, String> attributes, String email, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.integrations = integrations;
        this.attributes = attributes;
        this.email = email;
    }

    @Override
    protected Object perform() throws Exception {
        try {
            return new CheckoutService(context).ensure(CartLines.read(context), null,
                    TextUtils.isEmpty(email) ? null : email, Tags.attributes(attributes), Tags.note(integrations));
        } catch (StorefrontException e) {
            throw failure(e);
        }
    }
}
