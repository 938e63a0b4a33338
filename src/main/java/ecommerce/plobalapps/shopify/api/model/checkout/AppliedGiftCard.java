package ecommerce.plobalapps.shopify.api.model.checkout;

/**
 * A gift card applied to the checkout: what it pays of the checkout and what is left on it.
 * The order summary carries it as JSON in its gift-card rows.
 */
public class AppliedGiftCard {
    public String id;
    public String lastCharacters;
    public String amountUsed = "0";
    public String balance = "0";

    public AppliedGiftCard() {
    }

    public AppliedGiftCard(String id, String lastCharacters, String amountUsed, String balance) {
        this.id = id;
        this.lastCharacters = lastCharacters;
        this.amountUsed = amountUsed;
        this.balance = balance;
    }
}
