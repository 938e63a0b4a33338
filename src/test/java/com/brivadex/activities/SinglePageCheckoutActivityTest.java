/*
 * Opens SinglePageCheckoutActivity against the backend that AppHost starts and checks its guest
 * link. setUp clears AppBackend, StoreConfig and the cart kept by AppDataHandler before each test,
 * because all three are reached through static access and keep their contents across tests.
 * tearDown stops AppHost. open passes the optional login value and a payment option with id
 * "other". The test then follows the link's result round trip by hand through the shadow.
 */
package com.brivadex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivadex.AppHost;
import com.brivadex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.common.AppBackend;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The single-page checkout's own guest link (its address, rates, offers and payment are run from the
 * app's start in com.brivadex.jobs.ShoppingCartJobsTest): it asks for the guest's email and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePageCheckoutActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The backend is started first, and the shared stores are cleared after it.
        AppHost.startBackend();
        AppBackend.clear();
        StoreConfig.getInstance().clear();
        AppDataHandler.getInstance(context).clearCart();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    private SinglePageCheckoutActivity open() {
        PaymentOptionsModel webCheckout = new PaymentOptionsModel();
        webCheckout.setId("other");
        webCheckout.setName("Other");
        Intent intent = new Intent(context, SinglePageCheckoutActivity.class)
                .putExtra(context.getString(R.string.is_user_loged_in), context.getString(R.string.optional))
                .putExtra("payment_option_selected", webCheckout);
        // setup() takes the screen through create, start and resume, so its binding views exist
        // when the test clicks them.
        return Robolectric.buildActivity(SinglePageCheckoutActivity.class, intent).setup().get();
    }

    @Test
    public void theGuestLinkAsksForTheEmailAndTakesItBack() {
        SinglePageCheckoutActivity activity = open();
        activity.getBinding().textTwentyThree.performClick();
        // The link is expected to use startActivityForResult; the shadow records the intent
        // together with its request code.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GuestLoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertTrue(asked.intent.getBooleanExtra(GuestLoginActivity.EXTRA_EMAIL_ONLY, false));

        // receiveResult delivers onActivityResult with the request code recorded for this intent;
        // "email_id" is the key GuestLoginActivity returns in email-only mode.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("email_id", "guest@example.com"));
        // The check uses endsWith because the label puts other text before the email.
        assertTrue(activity.getBinding().textTwentyThree.getText().toString().endsWith("guest@example.com"));
    }
}
