package com.brivadex.cart;

/**
 * The checkout's card form opened for a new card (argument source_screen): the same form as
 * CardDetailsDialogFragment, handing the card to the host the same way.
 */
public class CreditCardDialogFragment extends CardDetailsDialogFragment {
}
