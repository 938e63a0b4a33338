/*
 * Wraps the shop's Storefront checkout queries and mutations, and keeps the checkout each one
 * returns as the ShopSession's checkout. Most mutations go through mutate and keep, which map the
 * returned checkout and store it in the session. Every later call reads its checkout id from there
 * through id(), so a checkout must be created or loaded first. ensure reconciles a cart with the
 * current checkout by sending only the updates whose parts differ. shippingRates and paymentStatus
 * poll the shop with a fixed pause between reads.
 */
package ecommerce.plobalapps.shopify.storefront;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.data.cart.CartState;
import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.data.model.ShopifyCheckout;
import ecommerce.plobalapps.shopify.data.models.CartDetailsModel;
import ecommerce.plobalapps.shopify.data.models.CartItemModel;
import ecommerce.plobalapps.shopify.data.models.Checkout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The checkout operations against the shop's Storefront API. Each one keeps the checkout that the
 * shop returns as the session's current checkout. Blocking: call them off the main thread.
 */
public class CheckoutService {
    /**
     * Poll limits: shippingRates makes at most 21 reads with 20 pauses of 250 ms (about 5 s of
     * waiting), and paymentStatus runs at most 21 rounds.
     */
    private static final int POLLS = 20;
    private static final long POLL_DELAY_MS = 250;

    protected final Context context;
    protected final ShopSession session;

    public CheckoutService(Context context) {
        this.context = context;
        this.session = ShopSession.get(context);
    }

    /**
     * A completed checkout counts as none here, so ensure creates a new checkout after an order is
     * placed instead of updating the finished one.
     */
    public Checkout current() {
        Checkout checkout = session.getCheckout();
        return checkout == null || checkout.isCompleted() ? null : checkout;
    }

    /** Reads the current checkout again (none: null). */
    public Checkout refresh() throws StorefrontException {
        // Unlike current(), this also reloads a completed checkout, which paymentStatus-style
        // callers can still read.
        Checkout checkout = session.getCheckout();
        if (checkout == null) {
            return null;
        }
        return reload(checkout.id);
    }

    /** Reads a checkout by id and keeps it as the current one. */
    public Checkout reload(String id) throws StorefrontException {
        // The loaded checkout replaces the session's checkout, even when the id differs from the
        // current one.
        JSONObject node = Json.obj(StorefrontClient.query(StorefrontQueries.CHECKOUT, Json.of("id", id)), "node");
        if (node == null) {
            throw new StorefrontException("NOT_FOUND", "checkoutId", "Checkout does not exist");
        }
        return keep(node);
    }

    /**
     * The checkout of the given lines: the current one brought up to date (lines, address, e-mail,
     * attributes and note), or a new one. Null values leave a part as it is.
     */
    public Checkout ensure(List<CartItemModel> lines, Checkout.Address address, String email,
                           Map<String, String> attributes, String note) throws StorefrontException {
        // The flag is raised for the whole reconciliation and cleared in finally, so it also drops
        // when a request throws.
        CartState.getInstance().pending = true;
        try {
            Checkout checkout = current();
            if (checkout == null) {
                checkout = create(lines, address, email, attributes, note);
            } else {
                // Each step runs only when its part is given and differs, and reassigns checkout
                // to the shop's answer so later comparisons see the latest state; e.g. changed
                // lines with the same address send only the line replacement.
                if (lines != null && !CartLines.same(checkout.lineItems, lines)) {
                    checkout = replaceLines(lines);
                }
                if (address != null && !Addresses.same(checkout.shippingAddress, address)) {
                    checkout = updateAddress(address);
                }
                // The e-mail is compared ignoring case, and an empty e-mail never clears the
                // checkout's e-mail.
                if (!TextUtils.isEmpty(email) && !email.equalsIgnoreCase(checkout.email)) {
                    checkout = updateEmail(email);
                }
                // Attributes and note share one mutation, so a null side is filled from the
                // checkout to send it unchanged while the other side changes.
                if ((attributes != null && !attributes.equals(checkout.customAttributes))
                        || (note != null && !note.equals(checkout.note))) {
                    checkout = updateAttributes(attributes == null ? checkout.customAttributes : attributes,
                            note == null ? checkout.note : note);
                }
            }
            // Covers a guest checkout that a signed-in customer now uses; a checkout made by
            // create was already associated there, so this repeats only if its e-mail is still
            // empty.
            if (session.isSignedIn() && TextUtils.isEmpty(checkout.email)) {
                checkout = associateCustomer();
            }
            return checkout;
        } finally {
            CartState.getInstance().pending = false;
        }
    }

    /** The checkout of the local cart (the current checkout when the local cart is empty). */
    public Checkout ensureForCart() throws StorefrontException {
        // An empty local cart never creates an empty checkout: the current one is returned, or
        // EMPTY is thrown. Otherwise only the lines are reconciled, and nulls leave address,
        // e-mail, attributes and note alone.
        ArrayList<CartItemModel> lines = CartLines.read(context);
        if (lines.isEmpty()) {
            Checkout checkout = current();
            if (checkout == null) {
                throw new StorefrontException("EMPTY", "lineItems", "The cart is empty");
            }
            return checkout;
        }
        return ensure(lines, null, null, null, null);
    }

    public Checkout create(List<CartItemModel> lines, Checkout.Address address, String email,
                           Map<String, String> attributes, String note) throws StorefrontException {
        // Null lines become an empty lineItems list.
        JSONObject input = Json.of("lineItems", CartLines.input(lines == null ? new ArrayList<CartItemModel>() : lines));
        try {
            if (address != null) {
                input.put("shippingAddress", CheckoutMapper.addressInput(address));
            }
            // E-mail priority: the argument, then the signed-in customer's e-mail, otherwise none
            // is sent.
            CustomerModel customer = session.getCustomer();
            if (!TextUtils.isEmpty(email)) {
                input.put("email", email);
            } else if (customer != null && !TextUtils.isEmpty(customer.email)) {
                input.put("email", customer.email);
            }
            if (note != null) {
                input.put("note", note);
            }
            if (attributes != null && !attributes.isEmpty()) {
                input.put("customAttributes", Json.attributes(attributes));
            }
        } catch (Exception e) {
            // A failed put on the JSON input surfaces as INVALID before any request is made.
            throw new StorefrontException("INVALID", null, e.getMessage());
        }
        JSONObject payload = StorefrontClient.mutate(StorefrontQueries.CHECKOUT_CREATE, Json.of("input", input), "checkoutCreate");
        // The new checkout must be stored before associateCustomer, because that call takes its id
        // from the session through id(); otherwise it would use the previous checkout's id or
        // throw.
        Checkout checkout = keep(payload.optJSONObject("checkout"));
        if (session.isSignedIn()) {
            checkout = associateCustomer();
        }
        return checkout;
    }

    public Checkout replaceLines(List<CartItemModel> lines) throws StorefrontException {
        // Sends the full list, which replaces all of the checkout's lines rather than adding to
        // them.
        return mutate(StorefrontQueries.CHECKOUT_LINE_ITEMS_REPLACE, "checkoutLineItemsReplace",
                Json.of("checkoutId", id(), "lineItems", CartLines.input(lines)));
    }

    public Checkout updateAddress(Checkout.Address address) throws StorefrontException {
        return mutate(StorefrontQueries.CHECKOUT_SHIPPING_ADDRESS_UPDATE, "checkoutShippingAddressUpdateV2",
                Json.of("checkoutId", id(), "shippingAddress", CheckoutMapper.addressInput(address)));
    }

    public Checkout updateEmail(String email) throws StorefrontException {
        return mutate(StorefrontQueries.CHECKOUT_EMAIL_UPDATE, "checkoutEmailUpdateV2",
                Json.of("checkoutId", id(), "email", email));
    }

    public Checkout updateAttributes(Map<String, String> attributes, String note) throws StorefrontException {
        // Null attributes are sent as an empty set; if adding the note fails, the mutation goes
        // without it.
        JSONObject input = Json.of("customAttributes", Json.attributes(attributes == null ? new HashMap<String, String>() : attributes));
        try {
            if (note != null) {
                input.put("note", note);
            }
        } catch (Exception ignored) {
        }
        return mutate(StorefrontQueries.CHECKOUT_ATTRIBUTES_UPDATE, "checkoutAttributesUpdateV2",
                Json.of("checkoutId", id(), "input", input));
    }

    /** Gives the checkout to the signed-in customer (its e-mail and orders). */
    public Checkout associateCustomer() throws StorefrontException {
        // Needs a signed-in session: it reads the access token from the session without a null
        // check.
        return mutate(StorefrontQueries.CHECKOUT_CUSTOMER_ASSOCIATE, "checkoutCustomerAssociateV2",
                Json.of("checkoutId", id(), "customerAccessToken", session.getAccessToken().accessToken));
    }

    /** The shipping rates for the checkout's address, once the shop has computed them. */
    public ArrayList<Checkout.ShippingRate> shippingRates() throws StorefrontException {
        // Reads once, then rereads after a pause while rates are not ready. A missing checkout
        // ends the loop and gives NOT_FOUND; rates still not ready after 20 rereads give
        // NOT_READY.
        Checkout checkout = refresh();
        for (int i = 0; checkout != null && !checkout.shippingRates.ready && i < POLLS; i++) {
            pause();
            checkout = refresh();
        }
        if (checkout == null) {
            throw new StorefrontException("NOT_FOUND", "checkoutId", "There is no checkout");
        }
        if (!checkout.shippingRates.ready) {
            throw new StorefrontException("NOT_READY", "availableShippingRates", "Shipping rates are not ready");
        }
        return checkout.shippingRates.shippingRates;
    }

    public Checkout setShippingLine(String handle) throws StorefrontException {
        return mutate(StorefrontQueries.CHECKOUT_SHIPPING_LINE_UPDATE, "checkoutShippingLineUpdate",
                Json.of("checkoutId", id(), "shippingRateHandle", handle));
    }

    /**
     * Applies a discount code. Refused (StorefrontException) when the shop doesn't know it or it
     * doesn't apply to the checkout; the shop then keeps the checkout without it.
     */
    public Checkout applyDiscountCode(String code) throws StorefrontException {
        // Sent through query and read by hand, so that both the shop's user error and the returned
        // checkout are available.
        JSONObject payload = StorefrontClient.query(StorefrontQueries.CHECKOUT_DISCOUNT_CODE_APPLY,
                Json.of("checkoutId", id(), "discountCode", code)).optJSONObject("checkoutDiscountCodeApplyV2");
        // With no payload, the prepared NOT_FOUND error is what ends up thrown, since there is
        // then no checkout to accept.
        StorefrontException error = payload == null ? new StorefrontException("NOT_FOUND", null, "No checkout")
                : StorefrontClient.userError(payload);
        // The session's checkout is replaced only when the payload carries one.
        Checkout checkout = payload == null || Json.obj(payload, "checkout") == null ? null : keep(payload.optJSONObject("checkout"));
        CartDetailsModel.DiscountApplication applied = checkout == null ? null : checkout.getDiscountCode();
        // Success needs an applicable discount whose code matches ignoring case; e.g. entering
        // "save10" when the shop returns an applicable "SAVE10" returns the checkout.
        if (applied != null && applied.applicable && applied.code.equalsIgnoreCase(code)) {
            return checkout;
        }
        if (applied != null && !applied.applicable) {
            // A code the shop attached but marks not applicable is removed again before the
            // refusal is thrown; a failure of that removal propagates instead of the refusal.
            removeDiscountCode();
        }
        if (error != null) {
            throw error;
        }
        throw new StorefrontException("DISCOUNT_NOT_FOUND", "discountCode",
                "Unable to find a valid discount matching the code entered");
    }

    public Checkout removeDiscountCode() throws StorefrontException {
        return mutate(StorefrontQueries.CHECKOUT_DISCOUNT_CODE_REMOVE, "checkoutDiscountCodeRemove",
                Json.of("checkoutId", id()));
    }

    public Checkout appendGiftCard(String code) throws StorefrontException {
        // The mutation takes a list of codes, so the single code is wrapped in an array.
        JSONArray codes = new JSONArray();
        codes.put(code);
        return mutate(StorefrontQueries.CHECKOUT_GIFT_CARDS_APPEND, "checkoutGiftCardsAppend",
                Json.of("checkoutId", id(), "giftCardCodes", codes));
    }

    public Checkout removeGiftCard(String appliedGiftCardId) throws StorefrontException {
        return mutate(StorefrontQueries.CHECKOUT_GIFT_CARD_REMOVE, "checkoutGiftCardRemoveV2",
                Json.of("checkoutId", id(), "appliedGiftCardId", appliedGiftCardId));
    }

    /** Completes a checkout that its gift cards and discounts pay in full (checkoutCompleteFree). */
    public Checkout completeFree() throws StorefrontException {
        return mutate(StorefrontQueries.CHECKOUT_COMPLETE_FREE, "checkoutCompleteFree", Json.of("checkoutId", id()));
    }

    /** Waits until the checkout's payment is done (or refused) and tells how it ended. */
    public ShopifyCheckout paymentStatus(String checkoutId, String paymentId) throws StorefrontException {
        ShopifyCheckout status = new ShopifyCheckout(checkoutId);
        status.paymentId = paymentId;
        // Each round reads the payment, if an id is given, and returns at once on an error
        // message. It then reloads the checkout and returns with the order id and name once it is
        // completed. With a payment id it gives up after 21 rounds, returning with completed still
        // false.
        for (int i = 0; i <= POLLS; i++) {
            if (paymentId != null) {
                JSONObject payment = Json.obj(StorefrontClient.query(StorefrontQueries.PAYMENT, Json.of("id", paymentId)), "node");
                if (payment != null) {
                    status.paymentReady = payment.optBoolean("ready");
                    status.errorMessage = Json.str(payment, "errorMessage");
                    if (status.errorMessage != null) {
                        return status;
                    }
                }
            }
            // reload also makes this checkout the session's checkout.
            Checkout checkout = reload(checkoutId);
            if (checkout.isCompleted()) {
                status.completed = true;
                status.orderId = checkout.orderId;
                status.orderName = checkout.orderName;
                return status;
            }
            // Without a payment id, only two reads are made: round 0 pauses, and round 1 returns
            // if still not completed.
            if (paymentId == null && i > 0) {
                return status;
            }
            pause();
        }
        return status;
    }

    protected Checkout mutate(String document, String field, JSONObject variables) throws StorefrontException {
        // field names the payload key of the mutation; its "checkout" object is what gets stored.
        JSONObject payload = StorefrontClient.mutate(document, variables, field);
        return keep(payload.optJSONObject("checkout"));
    }

    /**
     * Every stored checkout passes through here: a missing checkout object becomes NOT_FOUND, and
     * otherwise the mapped checkout replaces the session's.
     */
    protected Checkout keep(JSONObject json) throws StorefrontException {
        if (json == null) {
            throw new StorefrontException("NOT_FOUND", "checkoutId", "Checkout does not exist");
        }
        PaymentSettings.load();
        Checkout checkout = CheckoutMapper.checkout(json);
        session.setCheckout(checkout);
        return checkout;
    }

    /**
     * Unlike current(), this returns the id of a completed checkout too.
     */
    protected String id() throws StorefrontException {
        Checkout checkout = session.getCheckout();
        if (checkout == null) {
            throw new StorefrontException("NOT_FOUND", "checkoutId", "There is no checkout");
        }
        return checkout.id;
    }

    private static void pause() {
        try {
            Thread.sleep(POLL_DELAY_MS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller; while it is set, later sleeps throw
            // at once, so a polling loop then goes on without waiting.
            Thread.currentThread().interrupt();
        }
    }
}
