/*
 * Builds or updates the one-page checkout through CheckoutService. It first works out the shipping
 * address, the guest e-mail and the note from the integrations. Without a checkout id it creates a
 * new checkout from the cart. With one, it makes sure the service holds that checkout, then sends
 * only the part the mode names.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.Addresses;
import ecommerce.plobalapps.shopify.storefront.CartLines;
import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.Tags;

import java.util.ArrayList;
import java.util.HashMap;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * The one-page checkout's checkout: created from the local cart with the shipping address, the
 * guest's e-mail, the order attributes and the note; or, for a checkout id, brought up to date in
 * the part that changed (mode "Y" cart and address, "N" address, "ON" attributes and note,
 * "orderCustom" attributes, "note" note). Completes with the Checkout.
 */
public class CheckoutTask extends StorefrontTask {
    private final AddressModel address;
    private final String email;
    private final ArrayList<IntegrationsModel> integrations;
    private final HashMap<String, String> attributes;
    private final String checkoutId;
    private final String mode;

    public CheckoutTask(int requestCode, Object replyTo, Context context, AddressModel address, String email,
                        ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes,
                        String checkoutId, String mode, TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.address = address;
        this.email = email;
        this.integrations = integrations;
        this.attributes = attributes;
        this.checkoutId = checkoutId;
        this.mode = mode;
    }

    @Override
    protected Object perform() throws Exception {
        CheckoutService checkouts = new CheckoutService(context);
        // A null address leaves the shipping address out.
        Checkout.Address shippingAddress = address == null ? null : Addresses.toCheckout(address);
        String guestEmail = TextUtils.isEmpty(email) || email.equals(Tags.res(context, "login")) ? null : email;
        if (TextUtils.isEmpty(guestEmail) && address != null && !TextUtils.isEmpty(address.getEmail())) {
            guestEmail = address.getEmail();
        }
        String note = Tags.note(integrations);
        try {
            if (TextUtils.isEmpty(checkoutId)) {
                return checkouts.create(CartLines.read(context), shippingAddress, guestEmail, attributes, note);
            }
            // Reloads when the service holds no checkout or a different one, so the updates below
            // act on checkoutId.
            if (checkouts.current() == null || !checkoutId.equals(checkouts.current().id)) {
                checkouts.reload(checkoutId);
            }
            if ("Y".equals(mode)) {
                return checkouts.ensure(CartLines.read(context), shippingAddress, guestEmail, null, null);
            } else if ("N".equals(mode)) {
                return checkouts.ensure(null, shippingAddress, guestEmail, null, null);
            } else if ("ON".equals(mode)) {
                // A missing note is sent as an empty string, not null.
                return checkouts.updateAttributes(attributes, note == null ? "" : note);
            } else if ("orderCustom".equals(mode)) {
                // Keeps the checkout's current note while replacing the attributes; "note" below
                // does the reverse.
                return checkouts.updateAttributes(attributes, checkouts.current().note);
            } else if ("note".equals(mode)) {
                return checkouts.updateAttributes(checkouts.current().customAttributes, note == null ? "" : note);
            }
            // A null or unknown mode sends everything: cart, address, e-mail, attributes and note.
            return checkouts.ensure(CartLines.read(context), shippingAddress, guestEmail, attributes, note);
        } catch (StorefrontException e) {
            throw failure(e);
        }
    }
}
