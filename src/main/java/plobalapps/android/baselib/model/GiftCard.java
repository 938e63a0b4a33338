package plobalapps.android.baselib.model;

/**
 * A gift card applied to the checkout: the amount it paid, the balance left on it, its id and the
 * last characters of its code (the part shown to the customer).
 */
public class GiftCard {

    private String amountUsed;
    private String balance;
    private String id;
    private String lastCharacters;

    public GiftCard() {
    }

    public GiftCard(String amountUsed, String balance, String id, String lastCharacters) {
        this.amountUsed = amountUsed;
        this.balance = balance;
        this.id = id;
        this.lastCharacters = lastCharacters;
    }
}
