// Stand-in for the Shopify Mobile Buy SDK's CreditCard (com.shopify.buy3): the card details that a
// checkout's card payment sends to the card vault.
package com.shopify.buy3;

public class CreditCard {
    public final String number;
    public final String firstName;
    public final String lastName;
    public final String expireMonth;
    public final String expireYear;
    public final String verificationCode;

    public CreditCard(String number, String firstName, String lastName, String expireMonth, String expireYear, String verificationCode) {
        this.number = number;
        this.firstName = firstName;
        this.lastName = lastName;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
        this.verificationCode = verificationCode;
    }
}
