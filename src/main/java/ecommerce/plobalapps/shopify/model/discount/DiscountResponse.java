package ecommerce.plobalapps.shopify.model.discount;

/**
 * The shop's answer to a discount code: the code it applied and what it takes off the cart.
 */
public class DiscountResponse {
    public String discountCode;
    public String amount;
    public String totalPrice;

    public DiscountResponse(String discountCode, String amount, String totalPrice) {
        this.discountCode = discountCode;
        this.amount = amount;
        this.totalPrice = totalPrice;
    }
}
