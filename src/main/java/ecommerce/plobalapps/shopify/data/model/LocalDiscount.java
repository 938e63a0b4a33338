package ecommerce.plobalapps.shopify.data.model;

import ecommerce.plobalapps.shopify.data.discount.DiscountModel;

import java.math.BigDecimal;

/**
 * The discount code that the buyer chose on this device (SDKUtility.getLocalDiscount()). It is
 * pending until the shop has applied it to the checkout.
 */
public class LocalDiscount extends DiscountModel {
    public boolean pending = true;

    public LocalDiscount() {
    }

    public LocalDiscount(String amount, boolean applied, String code) {
        super(code, amount, applied);
    }

    public LocalDiscount(BigDecimal amount, boolean applied, String code) {
        this(amount == null ? "0" : amount.toPlainString(), applied, code);
    }
}
