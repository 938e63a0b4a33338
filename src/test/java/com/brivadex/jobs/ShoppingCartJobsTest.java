/*
 * Drives the cart tab and the checkout that follows it under Robolectric. Each test points the app
 * at a copy of the backend data whose cart tab uses the cart_v3 layout, starts the app, fills the
 * cart through AppDataHandler and opens the Cart tab. From there it taps rows, fills dialogs and
 * form fields found by their hints, and follows activities through login or guest entry to a
 * confirmation, a refusal or an issuer page. The copy's path is kept in a field so teardown can
 * delete it, and teardown also resets the coupon and gift-card state that AppConfig holds
 * statically.
 */
package com.brivadex.jobs;

import static com.brivadex.jobs.AccountScreens.EMAIL;
import static com.brivadex.jobs.AccountScreens.PASSWORD;
import static com.brivadex.jobs.AccountScreens.answer;
import static com.brivadex.jobs.AccountScreens.dialog;
import static com.brivadex.jobs.AccountScreens.login;
import static com.brivadex.jobs.AccountScreens.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import ecommerce.plobalapps.shopify.data.product.repository.ProductRepository;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The cart tab in its cart_v3 layout (ShoppingCartFragment) and the
 * native single-page checkout that its place order opens, from the app's start against the
 * backend stand-in. The shop's cart tab (the tab of feature 26) gets the cart_v3 layout in a copy
 * of stubs/data; the cart is filled after the start as the product screens fill it
 * (AppDataHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartJobsTest {
    /**
     * Variant id of the shirt every cart starts with; the tests expect it at $49.00.
     */
    private static final String SHIRT = "gid://shopify/ProductVariant/100101";

    private Activity main;
    /**
     * The copied data directory, null until openCart runs, and deleted in stop.
     */
    private Path data;

    @After
    public void stop() throws Exception {
        AppHost.stop();
        System.clearProperty("brivadex.stubdata");
        // Files.walk lists a directory before its contents, so reverse order deletes the deepest
        // entries first and each directory is empty by its turn; a null path, as when a test fails
        // before openCart, walks nothing.
        try (Stream<Path> files = data == null ? Stream.empty() : Files.walk(data)) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
        // The applied codes live as long as the app's process; the next test is a new start.
        AppConfig.appliedCouponCode = "";
        AppConfig.appliedGiftCards.clear();
    }

    /**
     * The app's start with the cart tab in the cart_v3 layout, shirts (Linen Shirt S / White, $49)
     * and one of each other variant in the cart, then the Cart tab.
     */
    private View openCart(int shirts, String... others) throws Exception {
        data = cartV3Data();
        // Set before startApp so the start runs on the copied data.
        System.setProperty("brivadex.stubdata", data.toString());
        main = AccountScreens.startApp();
        // Items go in after the start and before Cart is tapped, so the tab's first load lists
        // them.
        addToCart(SHIRT, shirts);
        for (String variant : others) {
            addToCart(variant, 1);
        }
        tap(main, "Cart");
        AppHost.settle(1500);
        return main.getWindow().getDecorView();
    }

    private static void addToCart(String variant, int quantity) throws Exception {
        ShoppingCartItem item = new ShoppingCartItem();
        // The product is looked up from the variant, so the line carries the product it belongs to
        // with its title, options and price.
        item.setProduct(ProductRepository.productOfVariant(null, variant));
        item.setVariant_id(variant);
        item.setQuantity(quantity);
        AppDataHandler.getInstance(RuntimeEnvironment.getApplication()).addToCart(item);
    }

    private static Path cartV3Data() throws Exception {
        Path copy = AppHost.copyOfData();
        Path details = copy.resolve("apps/brivadex-demo/details.json");
        JSONObject app = new JSONObject(new String(Files.readAllBytes(details), StandardCharsets.UTF_8));
        JSONArray features = app.getJSONObject("app").getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            // Only entries with feature_id 26 that are tabs get the cart_v3 layout; other uses of
            // that feature keep theirs, and if none matches the file is written back with
            // unchanged values.
            if ("26".equals(features.getJSONObject(i).getString("feature_id")) && features.getJSONObject(i).getBoolean("is_tab")) {
                features.getJSONObject(i).put("layout_id", "cart_v3");
            }
        }
        // The whole file is rewritten from the parsed object, so its formatting may change though
        // no value other than layout_id does.
        Files.write(details, app.toString().getBytes(StandardCharsets.UTF_8));
        return copy;
    }

    /**
     * A logged-in customer's place order from a cart of one shirt: the checkout screen hands on to
     * the single-page checkout, which shows the customer's default address and its shipping rate.
     */
    private Activity customerCheckout() throws Exception {
        View cart = openCart(1);
        // The login comes after the cart is filled and before Place Order, so the checkout opens
        // for a logged-in customer.
        assertTrue(login(EMAIL, PASSWORD));
        tap(cart, "Place Order");
        // Place Order first opens OnePageCheckoutActivity, which passes on to a second activity;
        // the second follow returns the screen the tests work with, and waiting for Standard
        // ensures its shipping rate has loaded.
        assertEquals("OnePageCheckoutActivity", AppHost.followNextActivity(10000).getClass().getSimpleName());
        Activity checkout = AppHost.followNextActivity(10000);
        waitForText(checkout.getWindow().getDecorView(), "Standard");
        return checkout;
    }

    /** Types into the newest dialog's field and taps its button. */
    private static void enterInSheet(String code, String button) {
        // Always uses the newest dialog, so it must be called right after the tap that opened the
        // sheet.
        View sheet = dialog().getWindow().getDecorView();
        ((EditText) sheet.findViewById(R.id.editTxt_offer)).setText(code);
        tap(sheet, button);
    }

    /** Types into the fields of a form by their hints: hint, text, hint, text ... */
    private static void fill(View form, String... hintsAndTexts) {
        // Arguments come in hint and text pairs, so an odd count fails at the missing text; an
        // unknown hint fails with the hint named.
        for (int i = 0; i < hintsAndTexts.length; i += 2) {
            TextInputLayout field = field(form, hintsAndTexts[i]);
            if (field == null) {
                throw new AssertionError("no field " + hintsAndTexts[i]);
            }
            field.getEditText().setText(hintsAndTexts[i + 1]);
        }
    }

    /**
     * Depth-first over the tree, matching a TextInputLayout's hint exactly; unlike the text
     * lookups it ignores visibility.
     */
    private static TextInputLayout field(View view, String hint) {
        if (view instanceof TextInputLayout && hint.contentEquals(((TextInputLayout) view).getHint())) {
            return (TextInputLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextInputLayout found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the newest dialog fragment that the checkout shows (address or card form). */
    private static View form(Activity checkout) {
        List<Fragment> shown = ((FragmentActivity) checkout).getSupportFragmentManager().getFragments();
        // Takes the last fragment the manager lists, which is the form dialog just opened.
        return shown.get(shown.size() - 1).getView();
    }

    /** The card form from the payment row's add icon, filled with this card and saved. */
    private static void enterCard(Activity checkout, String number) {
        checkout.findViewById(R.id.payment_add_imageView).performClick();
        // idle lets the form's dialog fragment attach before form looks it up.
        AppHost.idle();
        View card = form(checkout);
        fill(card, "Card number", number, "First name", "Grace", "Last name", "Hopper", "Month (MM)", "12", "Year (YY)", "30", "CVV", "123");
        tap(card, "Save");
    }

    /** A tap on the checkout's place-order button (it acts when the finger goes down). */
    private static void placeOrder(Activity checkout) {
        View button = checkout.findViewById(R.id.checkout_confirm_button);
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and differ only in event time; the point 1,1 lies inside
        // the button, and idle afterwards runs the work the tap posted.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0));
        AppHost.idle();
    }

    private static void waitForText(View root, String text) {
        try {
            AppHost.waitFor("\"" + text + "\"", () -> texts(root).contains(text), 15000);
        } catch (AssertionError e) {
            // A timeout is rethrown with the texts actually shown, which says more than the bare
            // wait failure.
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
    }

    private static void assertShows(View root, List<String> expected) {
        assertTrue("not all of " + expected + " in " + texts(root), texts(root).containsAll(expected));
    }

    private static List<String> texts(View root) {
        return AppHost.visibleTexts(root);
    }

    @Test
    public void cartTabListsChangesAndRemovesItemsAndPlacesTheOrder() throws Exception {
        View cart = openCart(2);
        // Two shirts at $49.00 give a $98.00 subtotal.
        assertShows(cart, asList("Linen Shirt", "S / White", "$49.00", "Qty: 2", "Subtotal", "$98.00"));

        tap(cart, "Qty: 2");
        View edit = dialog().getWindow().getDecorView();
        ((EditText) edit.findViewById(R.id.spinner_product_quantity)).setText("3");
        tap(edit, "Update cart");
        waitForText(cart, "Qty: 3");
        // Raising the quantity to 3 gives 3 × $49.00 = $147.00.
        assertShows(cart, asList("$147.00"));

        tap(cart, "Apply coupon");
        enterInSheet("welcome10", "Apply");
        waitForText(cart, "WELCOME10 discount applied");
        tap(cart, "Apply gift card");
        enterInSheet("GIFT-50AB-CD12-EF34", "Apply gift card");
        waitForText(cart, "****EF34");
        waitForText(cart, "Gift card ****ef34");
        // The coupon takes $14.70, 10% of $147.00, and the gift card $50.00, leaving 147.00 −
        // 14.70 − 50.00 = $82.30 to pay; the code was typed lowercase and is shown uppercase.
        assertShows(cart, asList("$147.00", "Discount", "$14.70", "$50.00", "$82.30"));
        RecyclerView list = cart.findViewById(R.id.layout_shopping_cart_items);
        // The note field sits at the end of the list, so the list is scrolled there and idled
        // before the field is looked up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idle();
        EditText note = cart.findViewById(R.id.ui_Material_midText_EditText);
        note.setText("Leave it at the door");

        // A guest's Place Order leads to the login screen instead of checkout.
        tap(cart, "Place Order");
        Activity login = AppHost.followNextActivity(10000);
        assertEquals("LoginActivity", login.getClass().getSimpleName());

        list.scrollToPosition(0);
        // Edit is looked up in the whole activity; edit mode shows Done and Remove and hides Place
        // Order.
        tap(main, "Edit");
        AppHost.settle(300);
        assertShows(cart, asList("Done", "Remove"));
        assertFalse(texts(cart).contains("Place Order"));
        tap(cart, "Remove");
        // Removing asks for confirmation; after OK the cart must be empty both on screen and in
        // AppDataHandler.
        answer(AccountScreens.OK);
        waitForText(cart, "Your cart is empty");
        assertEquals(0, AppDataHandler.getInstance(RuntimeEnvironment.getApplication()).getCartItems().size());
    }

    @Test
    public void aGuestEntersAnAddressUsesACouponAndAGiftCardAndPaysByCard() throws Exception {
        View cart = openCart(2);
        tap(cart, "Place Order");
        Activity login = AppHost.followNextActivity(10000);
        // A guest reaches checkout through the login screen's guest option and an email, and the
        // checkout starts with no address.
        tap(login, "Checkout as guest");
        Activity guest = AppHost.followNextActivity(10000);
        ((EditText) guest.findViewById(R.id.guest_login_email_editText)).setText("grace@example.com");
        tap(guest, "Continue");
        Activity checkout = AppHost.followNextActivity(10000);
        View page = checkout.getWindow().getDecorView();
        assertShows(page, asList("No address added"));

        checkout.findViewById(R.id.address_shipping_selected_address_add_imageView).performClick();
        AppHost.idle();
        View address = form(checkout);
        fill(address, "First name", "Grace", "Last name", "Hopper", "Address", "350 Fifth Avenue", "City", "New York",
                "State / Province", "NY", "Country", "United States", "ZIP / Postal code", "10118");
        tap(address, "Save");
        // Saving the address brings free standard shipping and tax: on the $98.00 subtotal the
        // $3.92 tax is 4%, giving $101.92.
        waitForText(page, "Free Standard");
        assertShows(page, asList("Grace Hopper", "350 Fifth Avenue, New York, NY - 10118, United States",
                "$98.00", "Subtotal", "$3.92", "Tax", "$101.92"));
        AppHost.settle(300); // the checkout's updates after the address end before the coupon row is used

        tap(page, "Apply coupon");
        enterInSheet("WELCOME10", "Apply");
        waitForText(page, "WELCOME10 discount applied");
        // The coupon saves $9.80, 10% of $98.00; the tax is then taken on $88.20, and 88.20 × 1.04
        // = 91.728 shows as $91.73.
        assertShows(page, asList("Coupon applied. You saved $9.80", "$91.73"));
        // Removing the coupon asks for confirmation and restores the $101.92 total and the Apply
        // coupon row.
        checkout.findViewById(R.id.img_coupon_select).performClick();
        answer(AccountScreens.OK);
        waitForText(page, "$101.92");
        assertShows(page, asList("Apply coupon"));

        tap(page, "Apply gift card");
        enterInSheet("GIFT-25XY-7788-ZZ01", "Apply gift card");
        waitForText(page, "****zz01");
        // The gift card lowers the total by $25.00 to $76.92; removing it again leaves $101.92 for
        // the card.
        assertShows(page, asList("$76.92"));
        checkout.findViewById(R.id.payment_options_gift_remove).performClick();
        answer(AccountScreens.OK);
        AppHost.waitFor("the gift card gone", () -> !texts(page).contains("****zz01"), 15000);

        enterCard(checkout, "4242 4242 4242 4242");
        // The saved card shows masked down to its last four digits.
        assertShows(page, asList("**** **** **** 4242"));
        placeOrder(checkout);
        Activity confirmation = AppHost.followNextActivity(20000);
        assertShows(confirmation.getWindow().getDecorView(), asList("Thank you!", "Order #1001",
                "grace@example.com", "$101.92"));
        // The confirmation carries the order number, the guest's email and the full total, and the
        // order empties the cart.
        assertEquals(0, AppDataHandler.getInstance(RuntimeEnvironment.getApplication()).getCartItems().size());
    }

    @Test
    public void aCustomerChecksOutToTheDefaultAddressAndARefusedCardShowsWhy() throws Exception {
        Activity checkout = customerCheckout();
        View page = checkout.getWindow().getDecorView();
        // The customer's default address comes in without a form, and its $5.00 rate is read from
        // the rate row as well as found among the texts.
        assertShows(page, asList("Signed in as " + EMAIL, "Ada Lovelace", "$5.00", "$49.00"));
        // the shipping method's row: the rate's price
        assertEquals("$5.00", ((TextView) checkout.findViewById(R.id.address_shipping_selected_rate_value_textview)).getText().toString());

        enterCard(checkout, "4000 0000 0000 0002");
        placeOrder(checkout);
        // The refusal arrives as a dialog, so the wait polls the latest dialog for the word
        // declined.
        AppHost.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("declined"), 15000);
    }

    @Test
    public void theCartRefusesASoldOutLineAQuantityBeyondTheStockAndAnUnknownCoupon() throws Exception {
        View cart = openCart(2, "gid://shopify/ProductVariant/100702");
        // The extra variant is sold out in the data and shows as Out of stock beside the shirts.
        assertShows(cart, asList("Summer Dress", "S / Yellow", "Out of stock"));
        tap(cart, "Place Order");
        // With the sold-out line in the cart, Place Order ends in an error dialog instead of
        // checkout.
        assertShows(dialog().getWindow().getDecorView(), asList("We could not check your cart. Please try again."));
        answer(AccountScreens.OK);

        tap(cart, "Qty: 2");
        View edit = dialog().getWindow().getDecorView();
        ((EditText) edit.findViewById(R.id.spinner_product_quantity)).setText("20");
        tap(edit, "Update cart");
        // Twenty exceeds the stock: the app answers with a toast naming the 8 left and the line
        // stays at 2.
        AppHost.waitFor("the refusal", () -> "Only 8 left".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 15000);
        assertShows(cart, asList("Qty: 2"));

        RecyclerView list = cart.findViewById(R.id.layout_shopping_cart_items);
        // Scrolling to position 2 brings the rows after the items into view, so the Apply coupon
        // row is laid out before the tap.
        list.scrollToPosition(2);
        AppHost.idle();
        tap(cart, "Apply coupon");
        enterInSheet("NOSUCHCODE", "Apply");
        waitForText(dialog().getWindow().getDecorView(), "This coupon could not be applied.");
    }

    @Test
    public void theCheckoutRefusesAnExpiredCouponAndSendsA3DSecureCardToItsIssuer() throws Exception {
        Activity checkout = customerCheckout();
        View page = checkout.getWindow().getDecorView();

        tap(page, "Apply coupon");
        enterInSheet("SUMMER2023", "Apply");
        // An expired code is refused in a dialog, which is cancelled so the checkout can go on.
        waitForText(dialog().getWindow().getDecorView(), "Discount code has expired");
        dialog().cancel();

        enterCard(checkout, "4000 0000 0000 3220");
        placeOrder(checkout);
        Activity issuer = AppHost.followNextActivity(20000);
        // This card needs the issuer's check, so placing the order opens MainActivityContainer
        // with feature details whose webview_url leads to the issuer's 3-D Secure page.
        assertEquals("MainActivityContainer", issuer.getClass().getSimpleName());
        JSONObject page3ds = new JSONObject(issuer.getIntent().getStringExtra("feature_details"));
        assertTrue(page3ds.getJSONObject("elements_json").getString("webview_url").startsWith("https://cardvault.example/3ds/"));
    }
}
