/*
 * Drives the checkout screens through their intents and reads what each one did from Robolectric
 * shadows: the next started activity, the result intent, and whether the screen is finishing.
 * Extra keys and expected texts come from string resources through s, so the tests read the same
 * keys the app does. The tests cover OnePageCheckoutActivity handing on to the single-page
 * checkout, GuestLoginActivity in both its modes, and the order confirmation built either from an
 * order id or from the session's completed checkout. The last test puts a checkout into
 * ShopSession and sets it back to null at its end.
 */
package com.brivadex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brivadex.R;

import java.util.HashMap;

import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.ShopSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckoutScreensTest {

    /**
     * Resolves a string resource against the application; used where extra keys and expected texts
     * are resource strings.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void theNativeCheckoutHandsOnToTheSinglePageCheckoutWithTheCartsExtras() {
        // The hooks map travels as a Serializable extra; the forwarded intent must carry an equal
        // map.
        HashMap<String, String> hooks = new HashMap<>();
        hooks.put("setCheckoutBehaviourWithAddress", "true");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnePageCheckoutActivity.class)
                .putExtra("payment_amount", 42.5f)
                .putExtra("hooks", hooks);
        // Only create(): the hand-off happens during creation, so the started intent is already
        // recorded and the screen is already finishing.
        OnePageCheckoutActivity activity = Robolectric.buildActivity(OnePageCheckoutActivity.class, intent).create().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Screens.SINGLE_PAGE_CHECKOUT, next.getComponent().getClassName());
        assertEquals(42.5f, next.getFloatExtra("payment_amount", 0f), 0f);
        assertEquals(hooks, next.getSerializableExtra("hooks"));
        // FLAG_ACTIVITY_FORWARD_RESULT passes the single-page checkout's result to whoever started
        // this screen, which finishes right away.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuestGoesToTheSinglePageCheckoutWithItsEmail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestLoginActivity.class)
                .putExtra("payment_amount", 10f);
        GuestLoginActivity activity = Robolectric.buildActivity(GuestLoginActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.guest_login_email_editText)).setText("not an email");
        // A text that is not an email must start nothing, so the next started activity is null.
        activity.findViewById(R.id.guest_login_continue_button).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.guest_login_email_editText)).setText("guest@example.com");
        activity.findViewById(R.id.guest_login_continue_button).performClick();
        // getNextStartedActivity takes the entry off the queue, so this reads only the intent from
        // the second click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Screens.SINGLE_PAGE_CHECKOUT, next.getComponent().getClassName());
        assertEquals("guest@example.com", next.getStringExtra(s(R.string.guest_email)));
        assertTrue(next.getBooleanExtra(s(R.string.is_guest_login), false));
        // The optional string under is_user_loged_in is also the value
        // SinglePageCheckoutActivityTest sends for a guest.
        assertEquals(s(R.string.optional), next.getStringExtra(s(R.string.is_user_loged_in)));
        assertEquals(10f, next.getFloatExtra("payment_amount", 0f), 0f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOrderIdShowsTheOrderConfirmation() {
        android.os.Bundle extra = new android.os.Bundle();
        extra.putString("orderId", "1001");
        // TYPE_WEBVIEW plus an "EXTRA" bundle holding orderId selects the confirmation view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnePageCheckoutActivity.class)
                .putExtra(s(R.string.type), OnePageCheckoutActivity.TYPE_WEBVIEW)
                .putExtra("EXTRA", extra)
                .putExtra(s(R.string.card_end), "4242424242424242");
        OnePageCheckoutActivity activity = Robolectric.buildActivity(OnePageCheckoutActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.screens_order_number, "1001"),
                ((android.widget.TextView) activity.findViewById(R.id.txt_order)).getText().toString());
        // The card number is shown masked down to its last four digits: "4242424242424242" becomes
        // "•••• 4242".
        assertEquals("•••• 4242", ((android.widget.TextView) activity.findViewById(R.id.txt_card)).getText().toString());
        // The order id is also handed back to the caller in the result intent.
        assertEquals("1001", shadowOf(activity).getResultIntent().getStringExtra("orderId"));
    }

    @Test
    public void theCheckoutsGuestLinkGetsOnlyTheEmailBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuestLoginActivity.class)
                .putExtra(GuestLoginActivity.EXTRA_EMAIL_ONLY, true);
        GuestLoginActivity activity = Robolectric.buildActivity(GuestLoginActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.guest_login_email_editText)).setText("guest@example.com");
        activity.findViewById(R.id.guest_login_continue_button).performClick();
        // In this mode nothing is started; the email comes back under "email_id" and the screen
        // finishes.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("guest@example.com", shadowOf(activity).getResultIntent().getStringExtra("email_id"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCardPaymentOfTheNativeCheckoutShowsItsOrder() {
        // completedAt and orderName are set, but no orderId extra is given, so the "#1001" shown
        // below can only come from the session's checkout.
        Checkout paid = new Checkout();
        paid.id = "gid://shopify/Checkout/c1";
        paid.completedAt = "2026-01-01T00:00:00Z";
        paid.orderName = "#1001";
        ShopSession.get(RuntimeEnvironment.getApplication()).setCheckout(paid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnePageCheckoutActivity.class)
                .putExtra(s(R.string.type), OnePageCheckoutActivity.TYPE_WEBVIEW)
                .putExtra("EXTRA", new android.os.Bundle())
                .putExtra("FromNativeCheckout", true);
        OnePageCheckoutActivity activity = Robolectric.buildActivity(OnePageCheckoutActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.screens_order_number, "#1001"),
                ((android.widget.TextView) activity.findViewById(R.id.txt_order)).getText().toString());
        // Sets the session checkout back to null so that later tests do not see this paid
        // checkout.
        ShopSession.get(RuntimeEnvironment.getApplication()).setCheckout(null);
    }
}
