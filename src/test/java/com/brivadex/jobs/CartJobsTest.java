/*
 * Drives the cart screens end to end. Each test starts the app through AccountScreens and adds
 * lines with request 9, as the product page does. It then opens the Cart tab or the Quick cart
 * page and works through rows, sheets, dialogs and the place-order button. Checks cover visible
 * texts, the stored cart and wish list, the current checkout and the activities started. The
 * fields main and list carry the main activity and the cart's RecyclerView between helpers, so
 * start or openCart must run before row, footer or tapIn. After each test, stop() clears the host,
 * the data-folder property, the applied coupon and the app's data store, since these outlive a
 * single test.
 */
package com.brivadex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.OnePageCheckoutActivity;
import com.brivadex.activities.SinglePageCheckoutActivity;
import com.brivadex.cart.CartFragment;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.data.product.repository.ProductRepository;
import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The cart tab's jobs (CartFragment, layout cart_v2) and the default cart's (CartFragment2, the
 * "Quick cart" feature), from the app's start against the backend stand-in: the lines come in as
 * the product page adds them (request 9), then the user works on the cart screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
    /**
     * Variant ids in the shop data the app loads; openCart takes them as "id:quantity".
     */
    private static final String TEE = "100901";       // Cotton Tee S / Black, 19.00, 30 in stock
    private static final String TOTE = "101101";      // Canvas Tote, 22.00
    private static final String SNEAKERS = "100301";  // Canvas Sneakers 40 / White, 59.00, 3 in stock
    private static final String HAT = "100801";       // Straw Hat M, 29.00

    /**
     * Set by start(); openCart starts the app only while this is still null.
     */
    private Activity main;
    /**
     * The cart's RecyclerView, replaced each time a cart screen is opened.
     */
    private RecyclerView list;

    /**
     * Clears the process-wide state a test leaves behind, including the data-folder property that
     * start() may set and any coupon code applied during the test.
     */
    @After
    public void stop() {
        AppHost.stop();
        System.clearProperty("brivadex.stubdata");
        AppConfig.setAppliedCouponCode("");
        AppDataHandler.getInstance().clearAll();
    }

    @Test
    public void cartListsItsLinesWithTheSummaryAndChangesRemovesAndMovesThem() throws Exception {
        View cart = openCart(TEE + ":2", TOTE + ":1");
        // Row 0 is the first line added, showing the tee's options, its unit price and "Qty: 2".
        shows(AppHost.visibleTexts(row(0)), "Cotton Tee", "S / Black", "$19.00", "Qty: 2");
        Drawable image = ((ImageView) row(0).findViewById(R.id.imgView_product_image)).getDrawable();
        // The product image must have loaded and must not be the no-image placeholder.
        assertTrue(image != null && shadowOf(image).getCreatedFromResId() != R.drawable.icon_product_no_image);
        // The subtotal is 2 × 19.00 + 22.00 = 60.00 over 2 + 1 = 3 items.
        shows(footer(), "Subtotal", "$60.00", "You may also like");
        shows(AppHost.visibleTexts(cart), "3 items", "Total: $60.00");

        // Plus on the tee makes 3 × 19.00 + 22.00 = 79.00.
        tapIn(row(0), R.id.product_item_addtocart_plus);
        shows(AppHost.visibleTexts(row(0)), "Qty: 3");
        shows(AppHost.visibleTexts(cart), "Total: $79.00");
        // Minus on the tote at quantity 1 removes its line, leaving one line of 3 tees at 57.00.
        tapIn(row(1), R.id.product_item_addtocart_minus);
        assertEquals(1, AppDataHandler.getInstance().getCartItems().size());
        shows(AppHost.visibleTexts(cart), "3 items", "Total: $57.00");

        // the tee sells out at the shop: placing the order reports it, and the line offers favourites
        stock(TEE, 0);
        // With the shop's stock at zero, placing the order opens a dialog naming the sold-out
        // line, and its negative button dismisses it.
        placeOrder();
        shows(dialogTexts(), "Cotton Tee: Out of stock");
        AccountScreens.answer(DialogInterface.BUTTON_NEGATIVE);
        // Switching to another tab and back reloads the cart, so row 0 shows the sold-out state
        // with its favourites action.
        AccountScreens.tap(main, "Shop");
        AccountScreens.tap(main, "Cart");
        AppHost.settle(1500);
        // Moving the sold-out line to favourites puts its product in the wish list and empties the
        // cart, which then shows its empty state.
        tapIn(row(0), R.id.shopping_cart_item_sold_out_fav_TextView);
        assertEquals("Cotton Tee", AppDataHandler.getInstance().getWishList().get(0).getProduct().getTitle());
        assertTrue(AppDataHandler.getInstance().getCartItems().isEmpty());
        shows(AppHost.visibleTexts(cart), "Your cart is empty", "Continue shopping");

        AccountScreens.tap(cart, "Continue shopping");
        AppHost.settle(500);
        // "Continue shopping" switches the main pager to its first page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.mainViewpager)).getCurrentItem());
    }

    @Test
    public void aPageDialogOpensLinksOfOtherOriginsOutsideTheApp() throws Exception {
        openCart(TEE + ":1");
        // CartJsBridge is an inner class of CartFragment, so it is created on the fragment
        // instance found among the activity's fragments.
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CartFragment) {
                ((CartFragment) fragment).new CartJsBridge(main).openURLNew("{\"type\": \"dialog\", \"url\": \"https://widgets.brivadex.example/gift-note\"}");
            }
        }
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview_1_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The dialog's web view keeps loading URLs under the dialog page's own origin itself
        // (false). URLs of any other origin are handed out (true), which starts an activity with
        // that URL as its data.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://widgets.brivadex.example/gift-note/preview"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://elsewhere.example/offer"));
        assertEquals("https://elsewhere.example/offer", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void discountCodeAndGiftCardChangeTheTotalAndRemovingTheCodeRestoresIt() throws Exception {
        openCart(TEE + ":2", TOTE + ":1");
        // An unknown code leaves the sheet open with an error on its field.
        Dialog sheet = offer(R.id.layout_coupon_code, "NOPE10");
        assertEquals("This coupon could not be applied.", error(sheet));
        sheet.dismiss();
        // A valid code closes the sheet, and the footer shows a 6.00 discount bringing 60.00 to
        // 54.00.
        assertFalse(offer(R.id.layout_coupon_code, "WELCOME10").isShowing());
        shows(footer(), "WELCOME10 discount applied", "Discount", "$6.00", "$54.00");

        // The coupon row's remove icon asks for confirmation; the positive answer drops the code,
        // and the long settle waits for the totals to go back to 60.00.
        tapIn(list, R.id.img_coupon_select);
        AccountScreens.answer(DialogInterface.BUTTON_POSITIVE);
        AppHost.settle(4000);
        assertFalse(footer().contains("Discount"));
        shows(footer(), "Apply coupon", "$60.00");

        // A gift card covering 25.00 of 60.00 leaves 35.00, and the footer shows only the code's
        // last four characters, in lower case.
        sheet = offer(R.id.layout_gift_card, "GIFT-0000-0000-NONE");
        assertEquals("Gift card was not found", error(sheet));
        sheet.dismiss();
        assertFalse(offer(R.id.layout_gift_card, "GIFT-25XY-7788-ZZ01").isShowing());
        shows(footer(), "Gift card ****zz01", "$25.00", "$35.00");
        // The current checkout records the amount taken from the card.
        assertEquals("25.00", new CheckoutService(main).current().appliedGiftCards.get(0).amountUsed);
    }

    @Test
    public void cartFormKeepsItsNoteAndAttributesWithTheOrderAndStopsAtAnEmptyRequiredField() throws Exception {
        // a shop whose gift-wrap field is required and whose checkout is the web checkout
        openCart(AppHost.copyOfData("apps/brivadex-demo/details.json", "\"settings\": {", "\"settings\": {\"checkout_type\": \"web\", ",
                "apps/brivadex-demo/configs/cart.json", "\"required\": false, \"value\": \"\", \"default_values\": \"Yes\"",
                "\"required\": true, \"value\": \"\", \"default_values\": \"Yes\"").toFile(), TEE + ":1");
        // The copied data makes checkout the web type and the gift-wrap field required. With that
        // field empty, a toast asks for it and no activity starts.
        placeOrder();
        assertEquals("Please choose gift wrapping", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        ((EditText) form().findViewById(R.id.ui_Material_midText_EditText)).setText("Leave it at the door");
        // Fills the note, ticks gift wrapping, then picks a date and the second of three time
        // slots before ordering again.
        AccountScreens.tap(form(), "Wrap it as a gift");
        form().findViewById(R.id.ui_datepicker_btn).performClick();
        DatePickerDialog date = (DatePickerDialog) AccountScreens.dialog();
        // DatePicker months count from 0, so this is 15 January 2099.
        date.updateDate(2099, 0, 15);
        AccountScreens.answer(DialogInterface.BUTTON_POSITIVE);
        AppHost.settle(1500);
        form().findViewById(R.id.ui_timepicker_btn).performClick();
        ListView slots = ((AlertDialog) AccountScreens.dialog()).getListView();
        // The time picker offers three slots, and index 1 is "12:00 to 15:00".
        assertEquals(3, slots.getAdapter().getCount());
        assertEquals("12:00 to 15:00", slots.getAdapter().getItem(1).toString());
        slots.performItemClick(slots.getAdapter().getView(1, null, slots), 1, 1);

        // With the form complete, the web checkout goes ahead and returns to
        // MainActivityContainer. The checkout carries the note and both attributes, and the
        // delivery attribute joins the chosen date and slot.
        placeOrder();
        assertEquals(MainActivityContainer.class, AppHost.followNextActivity(10000).getClass());
        Checkout checkout = new CheckoutService(main).current();
        assertEquals("Leave it at the door", checkout.note);
        assertEquals("Yes", checkout.customAttributes.get("Gift wrap"));
        assertEquals("Thu Jan 15 2099  between 12:00 and 15:00", checkout.customAttributes.get("Delivery"));
    }

    @Test
    public void placeOrderReportsLinesBeyondStockThenLogsInAndOpensTheNativeCheckout() throws Exception {
        // Two sneakers are in the cart, but the shop's stock is lowered to 1 after they were
        // added.
        openCart(SNEAKERS + ":2");
        stock(SNEAKERS, 1);
        placeOrder();
        // The stock check reports how many are left; the negative button dismisses the dialog.
        shows(dialogTexts(), "Canvas Sneakers: Only 1 left");
        AccountScreens.answer(DialogInterface.BUTTON_NEGATIVE);
        // Lowering the line to 1 meets the stock, so the next attempt goes on to the login screen,
        // which offers guest checkout.
        tapIn(row(0), R.id.product_item_addtocart_minus);

        placeOrder();
        Activity login = AppHost.followNextActivity(5000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(View.VISIBLE, login.findViewById(R.id.checkoutAsGuestButton).getVisibility());
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText(AccountScreens.EMAIL);
        ((EditText) login.findViewById(R.id.editTxt_password)).setText(AccountScreens.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The login activity's result is handed back to main, which opens the one-page checkout
        // and then the single-page checkout with 1 × 59.00 as the payment amount.
        AppHost.returnResult(login, main, 10000);
        assertEquals(OnePageCheckoutActivity.class, AppHost.followNextActivity(10000).getClass());
        Activity checkout = AppHost.followNextActivity(10000);
        assertEquals(SinglePageCheckoutActivity.class, checkout.getClass());
        assertEquals(59f, checkout.getIntent().getFloatExtra("payment_amount", 0), 0.001);
    }

    /** A tall screen, so that the cart's footer rows are laid out with its lines. */
    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void defaultCartListsEditsAndRemovesLinesAndPlacesTheOrder() throws Exception {
        // Quick cart holds 2 tees, a tote and a hat: 2 × 19.00 + 22.00 + 29.00 = 89.00 for 4
        // items.
        start(null);
        add(TEE, 2);
        add(TOTE, 1);
        add(HAT, 1);
        main = AccountScreens.openFromMore(main, "Quick cart");
        list = main.findViewById(R.id.layout_shopping_cart_items);
        shows(AppHost.visibleTexts(row(0)), "Cotton Tee", "S / Black", "$19.00", "Qty: 2");
        shows(AccountScreens.texts(main), "4 items", "Total: $89.00");

        // Editing the tee to quantity 4 gives 4 × 19.00 + 22.00 + 29.00 = 127.00 for 6 items.
        tapIn(row(0), R.id.txt_edit_item);
        Dialog edit = AccountScreens.dialog();
        ((EditText) edit.findViewById(R.id.spinner_product_quantity)).setText("4");
        edit.findViewById(R.id.btn_add_edited_item).performClick();
        AppHost.settle(2000);
        shows(AppHost.visibleTexts(row(0)), "Qty: 4");
        shows(AccountScreens.texts(main), "6 items", "Total: $127.00");
        // Removing the tote leaves 2 lines, 127.00 − 22.00 = 105.00 for 5 items.
        tapIn(row(1), R.id.txt_remove_item);
        assertEquals(2, AppDataHandler.getInstance().getCartItems().size());
        shows(AccountScreens.texts(main), "5 items", "Total: $105.00");

        // Placing the order without a login opens the login screen.
        placeOrder();
        assertEquals(LoginActivity.class, AppHost.followNextActivity(5000).getClass());
    }

    // ---- the rules and error paths the jobs rest on

    @Test
    public void aQuantityBeyondTheStockIsRefusedWithWhatIsLeft() throws Exception {
        // Three are in stock and three are in the cart, so plus is refused with a toast, and the
        // quantity stays 3 both in the row and in the store.
        openCart(SNEAKERS + ":3");
        tapIn(row(0), R.id.product_item_addtocart_plus);
        assertEquals("Only 3 left", ShadowToast.getTextOfLatestToast());
        shows(AppHost.visibleTexts(row(0)), "Qty: 3");
        assertEquals(3, AppDataHandler.getInstance().getCartItems().get(0).getQuantity());
    }

    @Test
    public void placingTheOrderOfflineOffersARetryAndOpensNothing() throws Exception {
        openCart(TEE + ":1");
        // Clearing the active network makes the app see itself offline. The place-order tap then
        // shows the unavailable message with a retry button and starts no activity.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        placeOrder();
        shows(dialogTexts(), main.getString(R.string.internet_unavailble), main.getString(R.string.btn_retry));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theCartsExtraLinesAreNotListed() throws Exception {
        start(null);
        add(TEE, 1);
        // The tote's product, marked with the packaging type, is added as an extra line that the
        // cart does not list.
        ProductModel wrapping = ProductRepository.productOfVariant(null, "gid://shopify/ProductVariant/" + TOTE);
        wrapping.setProduct_type("packaging");
        add(wrapping, 1);
        View cart = openCart();
        // One listed line plus the footer and form rows make 3 adapter items.
        assertEquals(3, list.getAdapter().getItemCount());
        // "1 items" counts only the tee.
        shows(AppHost.visibleTexts(cart), "1 items", "Cotton Tee");
        assertFalse(AppHost.visibleTexts(cart).contains("Canvas Tote"));
    }

    // ---- the steps

    private View openCart(String... lines) throws Exception {
        // Without a data folder, the app loads its default data.
        return openCart(null, lines);
    }

    /**
     * The app's start (on a shop's data folder, else stubs/data), the lines (variant:quantity)
     * added as the product page adds them, then the Cart tab.
     */
    private View openCart(File data, String... lines) throws Exception {
        // The app starts once per test, so later calls only add lines and return to the Cart tab.
        if (main == null) {
            start(data);
        }
        for (String line : lines) {
            // Each argument is "variantId:quantity", so "100901:2" adds two of that variant.
            String[] parts = line.split(":");
            add(parts[0], Integer.parseInt(parts[1]));
        }
        AccountScreens.tap(main, "Cart");
        AppHost.settle(1500);
        list = main.findViewById(R.id.layout_shopping_cart_items);
        // Returns the list's parent, the cart screen whose texts the tests check.
        return (View) list.getParent();
    }

    /**
     * The app's start (on a shop's data folder, else stubs/data) with an empty cart and wish list
     * (the store outlives a test's application under Robolectric; stop() empties it too).
     */
    private void start(File data) throws Exception {
        // The property points the app's data layer at the copied folder; stop() clears it.
        if (data != null) {
            System.setProperty("brivadex.stubdata", data.getPath());
        }
        main = AccountScreens.startApp();
        // Empties the cart and wish list that earlier tests in the same process left in the store.
        AppDataHandler.getInstance(main).clearAll();
    }

    private void add(String variant, int quantity) throws Exception {
        // Looks the product up by the variant's global id.
        add(ProductRepository.productOfVariant(null, "gid://shopify/ProductVariant/" + variant), quantity);
    }

    /** Request 9 add with the line the product page's variant chooser makes. */
    private void add(ProductModel product, int quantity) throws Exception {
        // The line always uses the product's first variant, at index 0, with an empty selling plan
        // id.
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(quantity);
        item.setVariantIndex(0);
        item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
        item.setSelling_plan_id("");
        Bundle bundle = new Bundle();
        bundle.putString("TAG", main.getString(R.string.add));
        bundle.putParcelable(main.getString(R.string.cart_item), item);
        // The request must report success, or the test stops here.
        assertTrue(AppHost.request(9, bundle).getBoolean("REQUEST_STATUS"));
    }

    /** The cart row at this position, scrolled into view. */
    private View row(int position) {
        // Scrolls first, because only laid-out rows have view holders; without it
        // findViewHolderForAdapterPosition could return null.
        list.scrollToPosition(position);
        AppHost.settle(300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The cart's footer row (coupon, gift card, order details), scrolled into view. */
    private View footerRow() {
        // The footer is the second-to-last adapter item, just before the form row.
        return row(list.getAdapter().getItemCount() - 2);
    }

    /** The cart's form row (notes, fields), scrolled into view. */
    private View form() {
        return row(list.getAdapter().getItemCount() - 1);
    }

    private List<String> footer() {
        return AppHost.visibleTexts(footerRow());
    }

    private void tapIn(View root, int id) {
        (root == list ? footerRow() : root).findViewById(id).performClick();
        AppHost.settle(2000);
    }

    private void placeOrder() {
        AppHost.pass(1500);
        main.findViewById(R.id.btn_place_order).performClick();
        AppHost.settle(2500);
    }

    /** Opens the coupon or gift card sheet from its row, enters the code and applies it. */
    private Dialog offer(int rowId, String code) {
        tapIn(list, rowId);
        Dialog sheet = AccountScreens.dialog();
        ((EditText) sheet.findViewById(R.id.editTxt_offer)).setText(code);
        sheet.findViewById(R.id.btn_offer).performClick();
        AppHost.settle(3000);
        return sheet;
    }

    private static void shows(List<String> texts, String... expected) {
        // On failure the message lists the visible texts together with the expected ones.
        assertTrue(texts + " lacks " + List.of(expected), texts.containsAll(List.of(expected)));
    }

    private static List<String> dialogTexts() {
        return AppHost.visibleTexts(AccountScreens.dialog().getWindow().getDecorView());
    }

    private static String error(Dialog sheet) {
        CharSequence error = ((TextInputLayout) sheet.findViewById(R.id.offer_TextInputLayout)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** Sets the shop's stock of a variant. */
    private static void stock(String variant, int quantity) {
        // Changes the quantity available on the server's node for the variant, so the app's later
        // stock checks see the new number.
        AppHost.server.data().node("gid://shopify/ProductVariant/" + variant).put("quantityAvailable", quantity);
    }
}
