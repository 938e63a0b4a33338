/*
 * Gets the service's current checkout and switches to the checkout with the given id if that
 * differs. It then has ensure apply the cart lines, email, attributes and note. Finally, for a
 * signed-in customer, it attaches the customer when the checkout has no email. The reload must
 * come before ensure, so the updates land on the named checkout. The association check uses the
 * checkout that ensure returned.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.data.models.Checkout;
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
 * Brings a checkout up to date with the local cart ("Y": its lines too; else only the attributes
 * and note), the order attributes and the customer's access token. Completes with the Checkout.
 */
public class UpdateCheckoutTask extends StorefrontTask {
    /**
     * Only tested for emptiness; this method does not pass the token's value on.
     */
    private final String accessToken;
    private final String email;
    private final ArrayList<IntegrationsModel> integrations;
    private final HashMap<String, String> attributes;
    private final String checkoutId;
    private final String updateLines;

    public UpdateCheckoutTask(int requestCode, Object replyTo, Context context, String accessToken, String email,
                              ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes,
                              String checkoutId, String updateLines, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.accessToken = accessToken;
        this.email = email;
        this.integrations = integrations;
        this.attributes = attributes;
        this.checkoutId = checkoutId;
        this.updateLines = updateLines;
    }

    @Override
    protected Object perform() throws Exception {
        CheckoutService checkouts = new CheckoutService(context);
        try {
            Checkout current = checkouts.current();
            // Reloads only when an id is given and either no checkout is current or the current
            // one differs. For example, with current "A" and id "B", reload("B") is called; with
            // id "A", nothing is called. An empty id keeps the current checkout.
            if (!TextUtils.isEmpty(checkoutId) && (current == null || !checkoutId.equals(current.id))) {
                checkouts.reload(checkoutId);
            }
            // "Y" in either case sends the local cart's lines. Any other value, null included,
            // passes null lines, so only attributes and note change. An empty email is passed as
            // null.
            Checkout checkout = checkouts.ensure("Y".equalsIgnoreCase(updateLines) ? CartLines.read(context) : null, null,
                    TextUtils.isEmpty(email) ? null : email, Tags.attributes(attributes), Tags.note(integrations));
            // Associates only when all three hold: a token was given, the session says signed in,
            // and the checkout has no email yet. A checkout that already carries an email is
            // returned as ensure left it.
            if (!TextUtils.isEmpty(accessToken) && session().isSignedIn() && TextUtils.isEmpty(checkout.email)) {
                checkout = checkouts.associateCustomer();
            }
            return checkout;
        } catch (StorefrontException e) {
            throw failure(e);
        }
    }
}
