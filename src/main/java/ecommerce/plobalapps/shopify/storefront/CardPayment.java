/*
 * pay drives the whole card checkout and ends with the service's payment status. Every failure
 * leaves as a StorefrontException that carries a code and a field. ConfirmationNeeded is the case
 * where the issuer's confirmation step is still to come. Card reads the buyer's card from JSON,
 * vault deposits it, and vaultError turns a vault rejection into a short message.
 */
package ecommerce.plobalapps.shopify.storefront;

import android.text.TextUtils;

import ecommerce.plobalapps.shopify.data.model.ShopifyCheckout;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.data.models.ThreeDSecureInfo;

import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

import plobalapps.android.baselib.network.Http;

/**
 * Pays a checkout with a card: the card goes to the shop's card vault (shop.paymentSettings
 * .cardVaultUrl), which answers with a vault id, then checkoutCompleteWithCreditCardV2 pays the
 * amount due with it; the shop completes the checkout into an order. A checkout with nothing due
 * (gift cards pay it all) is completed without the card (checkoutCompleteFree).
 */
public final class CardPayment {

    private CardPayment() {
    }

    /** The card as the buyer entered it. */
    public static class Card {
        public String number;
        public String firstName;
        public String lastName;
        public String month;
        public String year;
        public String verificationValue;

        /** Reads a card from its JSON (the buy3 CreditCard through Gson, or the card form's keys). */
        public static Card fromJson(String json) throws StorefrontException {
            // Null or empty JSON fails with code BLANK before any parsing.
            if (TextUtils.isEmpty(json)) {
                throw new StorefrontException("BLANK", "creditCard", "Card details are missing");
            }
            try {
                JSONObject object = new JSONObject(json);
                Card card = new Card();
                // Each field tries its alternative keys in order. Number, month, year and the
                // verification value lose their spaces, so "4242 4242" becomes "42424242"; names
                // keep theirs.
                card.number = first(object, "number", "cardNumber");
                card.firstName = name(object, "firstName", "first_name");
                card.lastName = name(object, "lastName", "last_name");
                card.month = first(object, "expireMonth", "month");
                card.year = first(object, "expireYear", "year");
                card.verificationValue = first(object, "verificationCode", "verification_value", "cvv");
                return card;
            } catch (Exception e) {
                throw new StorefrontException("INVALID", "creditCard", "Card details are not readable");
            }
        }

        private static String first(JSONObject object, String... keys) {
            String value = name(object, keys);
            return value == null ? null : value.replace(" ", "");
        }

        private static String name(JSONObject object, String... keys) {
            // Keys are tried in the given order, so when both "number" and "cardNumber" are
            // present the first wins. Returns null when no key gives a value.
            for (String key : keys) {
                String value = Json.str(object, key);
                if (value != null) {
                    return value;
                }
            }
            return null;
        }
    }

    /** The card's issuer wants the buyer to confirm the payment first. */
    public static class ConfirmationNeeded extends StorefrontException {
        public final ThreeDSecureInfo info;

        public ConfirmationNeeded(ThreeDSecureInfo info) {
            super("PAYMENT_ACTION_REQUIRED", "payment", "The card issuer asks to confirm the payment");
            this.info = info;
        }
    }

    /** Pays with the card of this JSON (see {@link Card#fromJson}); the card isn't read when nothing is due. */
    public static ShopifyCheckout pay(CheckoutService service, String cardJson, Checkout.Address billing) throws StorefrontException {
        Checkout checkout = service.refresh();
        // A missing checkout, then a completed one, stops the payment before any card data is
        // read.
        if (checkout == null) {
            throw new StorefrontException("NOT_FOUND", "checkoutId", "There is no checkout");
        }
        if (checkout.isCompleted()) {
            throw new StorefrontException("ALREADY_COMPLETED", "checkoutId", "Checkout is already completed");
        }
        // signum compares the value, not the text, so "0", "0.0" and "0.00" all mean nothing is
        // due, and the card JSON is never parsed.
        if (new java.math.BigDecimal(checkout.paymentDue).signum() == 0) {
            Checkout completed = service.completeFree();
            ShopifyCheckout status = new ShopifyCheckout(completed.id);
            status.completed = completed.isCompleted();
            status.orderId = completed.orderId;
            status.orderName = completed.orderName;
            return status;
        }
        Checkout.PaymentInfo settings = PaymentSettings.load();
        if (TextUtils.isEmpty(settings.cardVaultUrl)) {
            throw new StorefrontException("NOT_SUPPORTED", "payment", "The shop takes no card payments in the app");
        }
        // Without an explicit billing address, the checkout's shipping address is used. If that is
        // also missing, the payment stops.
        if (billing == null) {
            billing = checkout.shippingAddress;
        }
        if (billing == null) {
            throw new StorefrontException("BLANK", "billingAddress", "Billing address is missing");
        }
        // The card is parsed only here, after every check has passed. vault throws if the vault
        // reply has no id.
        String vaultId = vault(settings.cardVaultUrl, Card.fromJson(cardJson));
        // The amount is the checkout's paymentDue text. The currency is the total price's code, or
        // the settings' code when the total or its code is null. Each call of pay generates a new
        // idempotency key.
        JSONObject payment = Json.of(
                "paymentAmount", Json.of("amount", checkout.paymentDue, "currencyCode",
                        checkout.totalPrice == null || checkout.totalPrice.currencyCode == null
                                ? settings.currencyCode : checkout.totalPrice.currencyCode),
                "idempotencyKey", UUID.randomUUID().toString(),
                "billingAddress", CheckoutMapper.addressInput(billing),
                "vaultId", vaultId,
                "test", false);
        JSONObject payload = StorefrontClient.query(StorefrontQueries.CHECKOUT_COMPLETE_WITH_CREDIT_CARD,
                Json.of("checkoutId", checkout.id, "payment", payment)).optJSONObject("checkoutCompleteWithCreditCardV2");
        // A response without the mutation's payload is treated as an unknown checkout.
        if (payload == null) {
            throw new StorefrontException("NOT_FOUND", "checkoutId", "Checkout does not exist");
        }
        StorefrontException error = StorefrontClient.userError(payload);
        if (error != null) {
            throw error;
        }
        // Any checkout in the payload goes to service.keep before the payment result is examined.
        if (Json.obj(payload, "checkout") != null) {
            service.keep(payload.optJSONObject("checkout"));
        }
        JSONObject paid = Json.obj(payload, "payment");
        String paymentId = Json.str(paid, "id");
        // A nextActionUrl is checked before an error message. It is thrown as ConfirmationNeeded,
        // carrying the URL, the checkout id and the payment id.
        if (paid != null && Json.str(paid, "nextActionUrl") != null) {
            throw new ConfirmationNeeded(new ThreeDSecureInfo(Json.str(paid, "nextActionUrl"), checkout.id, paymentId));
        }
        if (paid != null && Json.str(paid, "errorMessage") != null) {
            throw new StorefrontException("PAYMENT_FAILED", "payment", Json.str(paid, "errorMessage"));
        }
        // The final outcome comes from paymentStatus. An error message means failure, an
        // incomplete status means PAYMENT_PENDING, and only a completed status is returned.
        ShopifyCheckout status = service.paymentStatus(checkout.id, paymentId);
        if (status.errorMessage != null) {
            throw new StorefrontException("PAYMENT_FAILED", "payment", status.errorMessage);
        }
        if (!status.completed) {
            throw new StorefrontException("PAYMENT_PENDING", "payment", "The payment is still being processed");
        }
        return status;
    }

    /** Deposits the card in the vault; returns the vault id. */
    static String vault(String vaultUrl, Card card) throws StorefrontException {
        // The vault takes snake_case keys nested under credit_card.
        JSONObject body = Json.of("credit_card", Json.of("number", card.number, "first_name", card.firstName,
                "last_name", card.lastName, "month", card.month, "year", card.year,
                "verification_value", card.verificationValue));
        try {
            JSONObject reply = new JSONObject(Http.post(vaultUrl, body.toString(), null));
            String id = Json.str(reply, "id");
            if (id == null) {
                throw new StorefrontException("INVALID", "creditCard", "The card was not accepted");
            }
            return id;
        } catch (Http.HttpException e) {
            throw new StorefrontException("INVALID", "creditCard", vaultError(e.body));
        } catch (IOException e) {
            throw new StorefrontException(e.getMessage(), e);
        } catch (org.json.JSONException e) {
            throw new StorefrontException("INVALID_RESPONSE", null, e.getMessage());
        }
    }

    private static String vaultError(String body) {
        try {
            JSONObject errors = new JSONObject(body).getJSONObject("errors");
            // Only the first key of errors is used, and for an array only its first entry. So
            // {"errors":{"first_name":["is required"]}} gives "first name is required". Anything
            // unexpected falls back to the generic message.
            String key = errors.keys().next();
            Object value = errors.get(key);
            String message = value instanceof org.json.JSONArray ? ((org.json.JSONArray) value).optString(0) : String.valueOf(value);
            return key.replace('_', ' ') + " " + message;
        } catch (Exception e) {
            return "The card was not accepted";
        }
    }
}
