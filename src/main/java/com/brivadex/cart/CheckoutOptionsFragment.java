package com.brivadex.cart;

/** The cart's checkout options: the same log-in / sign-up / guest sheet as LoginSignUpSheet. */
public class CheckoutOptionsFragment extends LoginSignUpSheet {
}
