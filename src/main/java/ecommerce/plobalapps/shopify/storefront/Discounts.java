package ecommerce.plobalapps.shopify.storefront;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.data.model.LocalDiscount;
import ecommerce.plobalapps.shopify.data.models.Checkout;

/**
 * Discount codes and gift cards on the checkout of the local cart.
 */
public final class Discounts {

    private Discounts() {
    }

    /** Applies the code to the cart's checkout; refused when the shop doesn't apply it. */
    public static Checkout apply(Context context, String code) throws StorefrontException {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
            throw new StorefrontException("BLANK", "discountCode", "Enter a discount code");
        }
        CheckoutService checkouts = new CheckoutService(context);
        checkouts.ensureForCart();
        return checkouts.applyDiscountCode(code.trim());
    }

    /** Removes the checkout's discount code (and the device's choice of it). */
    public static Checkout remove(Context context) throws StorefrontException {
        ShopSession session = ShopSession.get(context);
        LocalDiscount local = session.getLocalDiscount();
        if (local != null) {
            local.enabled = false;
            local.applied = false;
            session.setLocalDiscount(local);
        }
        CheckoutService checkouts = new CheckoutService(context);
        if (checkouts.current() == null) {
            return null;
        }
        return checkouts.removeDiscountCode();
    }

    /** Applies a gift card to the cart's checkout; refused when the shop doesn't know it or it is used up. */
    public static Checkout applyGiftCard(Context context, String code) throws StorefrontException {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
            throw new StorefrontException("BLANK", "giftCardCodes", "Enter a gift card code");
        }
        CheckoutService checkouts = new CheckoutService(context);
        checkouts.ensureForCart();
        return checkouts.appendGiftCard(code.trim().replace(" ", ""));
    }

    public static Checkout removeGiftCard(Context context, String appliedGiftCardId) throws StorefrontException {
        return new CheckoutService(context).removeGiftCard(appliedGiftCardId);
    }
}
