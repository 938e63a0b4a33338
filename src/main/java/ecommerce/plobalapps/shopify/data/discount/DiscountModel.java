package ecommerce.plobalapps.shopify.data.discount;

import ecommerce.plobalapps.shopify.api.model.Discount;

/**
 * A discount code with its state: applied by the shop to the checkout, enabled (wanted by the
 * buyer), applicable (valid for the checkout's contents) and removable.
 */
public class DiscountModel extends Discount {
    public boolean applied;
    public boolean enabled = true;
    public boolean applicable;
    public boolean removable = true;

    public DiscountModel() {
    }

    public DiscountModel(String code, String amount, boolean applied) {
        super(code, amount);
        this.applied = applied;
        this.applicable = applied;
    }

    @Override
    public String toString() {
        return code + (applied ? " applied " + amount : " not applied");
    }
}
