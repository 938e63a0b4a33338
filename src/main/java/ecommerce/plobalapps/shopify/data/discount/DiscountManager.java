package ecommerce.plobalapps.shopify.data.discount;

import ecommerce.plobalapps.shopify.data.checkout.CheckoutDiscounts;
import ecommerce.plobalapps.shopify.data.model.DiscountState;
import ecommerce.plobalapps.shopify.data.models.CartDetailsModel;
import ecommerce.plobalapps.shopify.data.models.CartItemModel;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.data.models.DiscountHolder;

import java.math.BigDecimal;

/**
 * The discount code of the current checkout, as the shop last reported it. The one place that
 * writes it; DiscountStore, DiscountState, CheckoutDiscounts and DiscountHolder show the same state.
 */
public final class DiscountManager {
    private static final DiscountManager INSTANCE = new DiscountManager();

    public boolean applied;
    public String code = "";
    /** Amount the code takes off, as a decimal string. */
    public String amount = "0";
    public boolean removable = true;

    private DiscountManager() {
    }

    public static DiscountManager getInstance() {
        return INSTANCE;
    }

    /** The applied discount, or null when the checkout has no discount code. */
    public static synchronized DiscountModel getAppliedDiscount() {
        if (INSTANCE.code == null || INSTANCE.code.isEmpty()) {
            return null;
        }
        DiscountModel model = new DiscountModel(INSTANCE.code, INSTANCE.amount, INSTANCE.applied);
        model.enabled = INSTANCE.applied;
        model.removable = INSTANCE.removable;
        return model;
    }

    /** Reads the discount code of the checkout (none: cleared). */
    public static synchronized void update(Checkout checkout) {
        CartDetailsModel.DiscountApplication application = checkout == null ? null : checkout.getDiscountCode();
        if (application == null) {
            clear();
            return;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (Checkout.DiscountAllocation allocation : checkout.discountAllocations) {
            if (application.code.equalsIgnoreCase(allocation.code)) {
                total = total.add(new BigDecimal(allocation.amount));
            }
        }
        for (CartItemModel line : checkout.lineItems) {
            for (Checkout.DiscountAllocation allocation : line.discountAllocations) {
                if (application.code.equalsIgnoreCase(allocation.code)) {
                    total = total.add(new BigDecimal(allocation.amount));
                }
            }
        }
        INSTANCE.code = application.code;
        INSTANCE.applied = application.applicable;
        INSTANCE.amount = total.toPlainString();
        INSTANCE.removable = true;
        publish();
    }

    public static synchronized void clear() {
        INSTANCE.code = "";
        INSTANCE.applied = false;
        INSTANCE.amount = "0";
        INSTANCE.removable = true;
        publish();
    }

    private static void publish() {
        DiscountModel current = getAppliedDiscount();
        DiscountStore.currentDiscount = current;
        DiscountState.appliedCoupon = current;
        CheckoutDiscounts.appliedDiscount = current;
        DiscountHolder.discount = current;
    }
}
