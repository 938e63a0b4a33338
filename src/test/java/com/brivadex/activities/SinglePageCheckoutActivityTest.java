package com.brivadex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.google.gson.Gson;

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
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppDataHandler;

/** The single-page checkout against the stand-in server: address, guest email, checkout and shipping. */
@RunWith(RobolectricTestRunner.class)
public class SinglePageCheckoutActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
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
        return Robolectric.buildActivity(SinglePageCheckoutActivity.class, intent).setup().get();
    }

    private static AddressModel address() {
        AddressModel address = new AddressModel();
        address.setId("a1");
        address.setFirst_name("Grace");
        address.setLast_name("Hopper");
        address.setAddress1("350 Fifth Avenue");
        address.setCity("New York");
        address.setState("NY");
        address.setPincode("10118");
        address.setCountry("United States");
        address.setEmail("grace@example.com");
        return address;
    }

    @Test
    public void anAddressChosenInTheDialogIsTheShippingAddressShown() {
        SinglePageCheckoutActivity activity = open();
        activity.onDataReceived("shipping_address", address());

        assertTrue(activity.getBinding().labelOne.getText().toString().startsWith("350 Fifth Avenue, New York, NY - 10118"));
        assertEquals("Grace Hopper", activity.getBinding().labelTwo.getText().toString());
        assertEquals(View.GONE, activity.getBinding().iconImageOne.getVisibility());
    }

    @Test
    public void theGuestLinkAsksForTheEmailAndTakesItBack() {
        SinglePageCheckoutActivity activity = open();
        activity.getBinding().textTwentyThree.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GuestLoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertTrue(asked.intent.getBooleanExtra(GuestLoginActivity.EXTRA_EMAIL_ONLY, false));

        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("email_id", "guest@example.com"));
        assertTrue(activity.getBinding().textTwentyThree.getText().toString().endsWith("guest@example.com"));
    }

    @Test
    public void aChosenAddressMakesTheCheckoutWithItsShippingRateAndTheOrderCanBePlaced() throws Exception {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(new Gson().fromJson("{'product_id':'p-1','title':'Item'}", ProductModel.class));
        item.setVariant_id("gid://shopify/ProductVariant/100101");
        item.setQuantity(1);
        AppDataHandler.getInstance(context).addToCart(item);
        SinglePageCheckoutActivity activity = open();
        activity.onDataReceived("shipping_address", address());

        long end = System.currentTimeMillis() + 15000;
        while (activity.getBinding().valueText.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Standard", activity.getBinding().valueText.getText().toString());
        assertEquals(View.GONE, activity.getBinding().layoutFifteen.getVisibility());

        long now = SystemClock.uptimeMillis();
        activity.getBinding().actionButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        ShadowActivity.IntentForResult placed = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivityContainer.class.getName(), placed.intent.getComponent().getClassName());
        assertEquals(301, placed.requestCode);
    }
}
