/*
 * Exercises static helpers of the checkout forms, checking plain input-output pairs. It covers
 * reading the order id from the web checkout's URL and validating card numbers by length and Luhn
 * check. It also covers expanding two-digit expiry years and normalising phone numbers.
 */
package com.brivadex.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckoutFormsTest {

    @Test
    public void theWebCheckoutEndsOnTheThankYouPageWithItsOrder() {
        // A checkout URL that has not reached the thank-you page gives no order id, and neither
        // does a null URL.
        assertNull(EditFormFragment.orderIdFromUrl("https://shop.example/checkouts/c123/information"));
        assertNull(EditFormFragment.orderIdFromUrl(null));
        assertEquals("c123", EditFormFragment.orderIdFromUrl("https://shop.example/checkouts/c123/thank_you"));
        // An orders URL gives the segment after "/orders/", without its query string.
        assertEquals("1001", EditFormFragment.orderIdFromUrl("https://shop.example/12/orders/1001?key=x"));
        // An order_id query parameter takes precedence over the checkout token in the path.
        assertEquals("77", EditFormFragment.orderIdFromUrl("https://shop.example/checkouts/c1/thank_you?order_id=77"));
    }

    @Test
    public void aCardNumberNeedsTwelveToNineteenDigitsThatPassTheLuhnCheck() {
        assertTrue(CardDetailsDialogFragment.isCardNumber("4242 4242 4242 4242"));
        assertTrue(CardDetailsDialogFragment.isCardNumber("5555-5555-5555-4444"));
        // These are the digits of the valid card above with only the last digit changed, so the
        // Luhn sum no longer works out.
        assertFalse(CardDetailsDialogFragment.isCardNumber("4242 4242 4242 4241"));
        assertFalse(CardDetailsDialogFragment.isCardNumber("4242"));
        // Letters among the digits make the number invalid.
        assertFalse(CardDetailsDialogFragment.isCardNumber("4242abcd42424242"));
        // A two-digit year gets "20" put in front, and a four-digit year passes through unchanged.
        assertEquals("2029", CardDetailsDialogFragment.fullYear("29"));
        assertEquals("2031", CardDetailsDialogFragment.fullYear("2031"));
    }

    @Test
    public void aPhoneNumberIsSevenToFifteenDigitsWithAnOptionalPlus() {
        // Spaces, parentheses and dashes are dropped and a leading plus is kept, leaving 11 digits
        // after the sign.
        assertEquals("+15551234567", PhoneNumberFragment.normalize("+1 (555) 123-4567"));
        assertEquals("5551234", PhoneNumberFragment.normalize("555 1234"));
        // Five digits fall short of the seven-digit minimum, so the result is null rather than a
        // partial number.
        assertNull(PhoneNumberFragment.normalize("12345"));
        assertNull(PhoneNumberFragment.normalize("555-CALL-NOW"));
    }
}
