package com.brivadex.cart;

import java.util.ArrayList;

import plobalapps.android.baselib.model.GiftCard;

/** What the current checkout has applied: gift cards and the line discounts shown on the invoice. */
public final class CheckoutSession {

    private static final ArrayList<GiftCard> appliedGiftCards = new ArrayList<>();
    private static final ArrayList<Object> invoiceList = new ArrayList<>();

    private CheckoutSession() {
    }

    public static ArrayList<GiftCard> getAppliedGiftCards() {
        return appliedGiftCards;
    }

    public static ArrayList<Object> getInvoiceList() {
        return invoiceList;
    }

    /** A new checkout starts with nothing applied. */
    public static void clear() {
        appliedGiftCards.clear();
        invoiceList.clear();
    }
}
