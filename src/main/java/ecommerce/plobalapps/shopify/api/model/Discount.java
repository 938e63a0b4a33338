package ecommerce.plobalapps.shopify.api.model;

/**
 * A discount of the checkout: its code (or title, for automatic discounts) and the amount it takes
 * off, as a decimal string. The order summary carries it as JSON in its discount row.
 */
public class Discount {
    public String code = "";
    public String amount = "0";

    public Discount() {
    }

    public Discount(String code, String amount) {
        this.code = code == null ? "" : code;
        this.amount = amount == null ? "0" : amount;
    }

    public String getCode() {
        return code;
    }

    public String getAmount() {
        return amount;
    }
}
