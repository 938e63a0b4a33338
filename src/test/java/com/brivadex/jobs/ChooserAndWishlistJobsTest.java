/*
 * Robolectric tests, on a tall screen, for the variant chooser sheet and the wishlist, driven from
 * the home's product cards and from product links. homeCardActions starts the app on its first
 * call in a test and finds a card's action views; chooser waits for the latest dialog to show its
 * options; cartVariants reads the stored cart. Tests click option texts, then assert on the
 * sheet's texts, the latest toast, recorded started intents and the cart or wishlist contents.
 */
package com.brivadex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivadex.AppHost;
import com.brivadex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The variant chooser (VariantChooserFragment) and the wishlist (WishListFragment) from the app's
 * start: the home's product cards (stubs/data settings.product_actions_home: heart, add to cart)
 * open the chooser and fill the wishlist, which the More page opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ChooserAndWishlistJobsTest {

    /**
     * Set by homeCardActions or by tests that start the app themselves; JUnit makes a new instance
     * per test, so it starts null in each.
     */
    private Activity main;

    @After
    public void stop() {
        AppHost.stop();
    }

    /**
     * Starts the app (once) and returns the action views (heart, add to cart) of the home's card that
     * shows the product.
     */
    private List<View> homeCardActions(String product) throws Exception {
        // Only the first call in a test starts the app, so the wishlist test's second call reuses
        // the running main screen.
        if (main == null) {
            AppHost.startBackend();
            AppHost.bindRequestService();
            AppHost.launch();
            main = AppHost.followNextActivity(20000);
        }
        View root = main.getWindow().getDecorView();
        List<View> actions = new ArrayList<>();
        // Each poll climbs from the product's title one parent at a time, clearing and
        // re-collecting the action views, and stops at the first ancestor with two or more visible
        // ones; the returned list is filled by this lambda as a side effect.
        AppHost.waitFor("the card of " + product, () -> {
            View card = SearchJobsTest.find(root, product);
            while (card != null && card.getParent() instanceof View && actions.size() < 2) {
                card = (View) card.getParent();
                actions.clear();
                collect(card, R.id.product_action_item_imgView, actions);
            }
            return actions.size() >= 2;
        }, 15000);
        return actions;
    }

    private static void collect(View view, int id, List<View> found) {
        // Views that are not VISIBLE are skipped with their whole subtree, so hidden action icons
        // are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private static void tap(View view) {
        // Climbs to the nearest clickable ancestor because the found view may not handle clicks
        // itself; if none is clickable the topmost view is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs pending main-thread work so the click's effects are in place before the next
        // assertion.
        AppHost.idle();
    }

    /** Waits for the chooser sheet to show its options and returns its view. */
    private static View chooser() {
        // The latest dialog must exist and its options container must be visible; polls for up to
        // 10000 ms.
        AppHost.waitFor("the variant chooser", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.variant_chooser_options_container) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.variant_chooser_options_container).getVisibility() == View.VISIBLE, 10000);
        // Returns the dialog's decor view so lookups and visible texts cover the whole sheet.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private List<String> cartVariants() {
        List<String> ids = new ArrayList<>();
        // Reads the cart from the app's data handler, so the assertions check what was stored, not
        // what the screen shows.
        for (ShoppingCartItem item : AppDataHandler.getInstance(main).getCartItems()) {
            ids.add(item.getVariant_id());
        }
        return ids;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chooserShowsTheChosenVariantAsksForMissingOptionsAndAddsIt() throws Exception {
        tap(homeCardActions("Summer Dress").get(1));
        View sheet = chooser();
        // Both the price and the compare price are asserted, along with the visible discount
        // label.
        assertEquals("$69.00", text(sheet, R.id.variant_chooser_price_textView));
        assertEquals("$89.00", text(sheet, R.id.variant_chooser_compare_price_textView));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.variant_chooser_discount_textView).getVisibility());

        SearchJobsTest.click(sheet, "M");
        // With a size chosen but no colour, adding is refused and the toast names the missing
        // option after the please_select text.
        sheet.findViewById(R.id.variant_chooser_add_to_cart_button).performClick();
        assertEquals(main.getString(R.string.please_select) + "Color", ShadowToast.getTextOfLatestToast());

        // the home shows sold-out variants (show_out_of_stock_products_home): S / Yellow is offered
        SearchJobsTest.click(sheet, "S");
        // Checks the offer after choosing S; M is then chosen again for the variant that gets
        // added.
        assertTrue(AppHost.visibleTexts(sheet).contains("Yellow"));
        SearchJobsTest.click(sheet, "M");
        SearchJobsTest.click(sheet, "Yellow");
        // The variant title joins the chosen option values with " | ".
        assertEquals("M | Yellow", text(sheet, R.id.variant_chooser_variant_title_textView));
        sheet.findViewById(R.id.variant_chooser_add_to_cart_button).performClick();
        // Lets the cart update finish before the stored cart is read.
        AppHost.idle();
        assertTrue(cartVariants().contains("gid://shopify/ProductVariant/100704"));
    }

    @Test
    public void aSellingPlanIsChosenOnTheProductDetails() throws Exception {
        // the shorts have a selling plan (stubs/data products.json); the app offers plans (settings.pdpsubscription)
        AppHost.startBackendWith("apps/brivadex-demo/details.json", "\"product_actions_search\": [",
                "\"pdpsubscription\": {\"show\": true}, \"product_actions_search\": [");
        // This test starts the app itself with the edited configuration, so homeCardActions finds
        // main set and does not start it again.
        AppHost.bindRequestService();
        AppHost.launch();
        main = AppHost.followNextActivity(20000);
        tap(homeCardActions("Chino Shorts").get(1));
        View sheet = chooser();
        assertTrue(AppHost.visibleTexts(sheet).containsAll(java.util.Arrays.asList("One-time purchase", "Subscribe and save")));
        assertEquals("Add to cart", text(sheet, R.id.variant_chooser_add_to_cart_button));

        // Choosing the selling-plan option turns the add button into a details button; pressing it
        // then starts the product details screen instead of adding.
        sheet.findViewById(R.id.rbSellingPlan).performClick();
        assertEquals("View details", text(sheet, R.id.variant_chooser_add_to_cart_button));
        sheet.findViewById(R.id.variant_chooser_add_to_cart_button).performClick();
        // Reads Robolectric's record of started intents, so the details screen is checked without
        // being run.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.brivadex.activities.ProductDetailsActivity", details.getComponent().getClassName());
        // The TAG extra carries the product as a parcelled ProductModel.
        assertEquals("Chino Shorts", details.<plobalapps.android.baselib.model.ProductModel>getParcelableExtra("TAG").getTitle());
        assertTrue(details.getBooleanExtra("isFromPLPAddToCart", false));
    }

    /** The app opened by a link to the product's page; its add button's variant chooser. */
    private View chooserFromLink(String handle) throws Exception {
        // A link start opens the main screen and then the product page, so the two activities are
        // followed in that order.
        AppHost.startBackend();
        AppHost.bindRequestService();
        AppHost.openLink("https://shop.brivadex.example/products/" + handle);
        main = AppHost.followNextActivity(20000);
        Activity page = AppHost.followNextActivity(20000);
        View add = page.findViewById(R.id.product_details_add_to_cart_button);
        // Waits until the add button is enabled and the progress bar is no longer visible before
        // pressing it.
        AppHost.waitFor("the product's details", () -> add.isEnabled() && page.findViewById(R.id.product_details_progressBar).getVisibility() != View.VISIBLE, 15000);
        add.performClick();
        return chooser();
    }

    @Test
    public void aProductOpenedFromALinkAddsTheChosenVariant() throws Exception {
        View sheet = chooserFromLink("denim-jacket");
        SearchJobsTest.click(sheet, "L");
        sheet.findViewById(R.id.variant_chooser_add_to_cart_button).performClick();
        AppHost.idle();
        // Comparing the whole list also asserts nothing else ended up in the cart.
        assertEquals(java.util.Arrays.asList("gid://shopify/ProductVariant/100203"), cartVariants());
    }

    @Test
    public void theChooserRefusesASoldOutVariant() throws Exception {
        View sheet = chooserFromLink("canvas-sneakers");
        SearchJobsTest.click(sheet, "43");
        SearchJobsTest.click(sheet, "Black");
        // The chosen size and colour make a sold-out variant, so the cart stays empty and the
        // no_quantity toast is shown.
        sheet.findViewById(R.id.variant_chooser_add_to_cart_button).performClick();
        AppHost.idle();
        assertTrue(cartVariants().isEmpty());
        assertEquals(main.getString(R.string.no_quantity), ShadowToast.getTextOfLatestToast());
    }

    /** The view of that id in the row (or card) that shows the text. */
    private static View inRowOf(View root, String text, int id) {
        // Climbs from the text's view until an ancestor holds any view with that id; returns null
        // when none does, which would make tap fail.
        View row = SearchJobsTest.find(root, text);
        List<View> found = new ArrayList<>();
        while (row != null && row.getParent() instanceof View && found.isEmpty()) {
            row = (View) row.getParent();
            collect(row, id, found);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void wishedProductsShowAndCanBeOpenedRemovedAfterConfirmingAndAddedToTheCart() throws Exception {
        // Index 0 is the first action view of each card, which here adds the product to the
        // wishlist.
        tap(homeCardActions("Summer Dress").get(0));
        tap(homeCardActions("Chino Shorts").get(0));
        AppHost.settle(500);
        // Opens the More page and then its Wishlist entry; the settles give the pages time to
        // render.
        SearchJobsTest.click(main.getWindow().getDecorView(), "More");
        AppHost.settle(1000);
        SearchJobsTest.click(main.getWindow().getDecorView(), "Wishlist");
        Activity wishlist = AppHost.followNextActivity(10000);
        View root = wishlist.getWindow().getDecorView();
        AppHost.waitFor("the wished products", () -> SearchJobsTest.find(root, "Summer Dress") != null
                && SearchJobsTest.find(root, "Chino Shorts") != null, 10000);

        SearchJobsTest.click(root, "Summer Dress");
        // The tap's intent is only inspected, so the wishlist screen stays current for the next
        // steps.
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.brivadex.activities.ProductDetailsActivity", product.getComponent().getClassName());

        // Removing asks for confirmation; the positive button of the latest alert dialog confirms
        // it.
        tap(inRowOf(root, "Chino Shorts", R.id.imgView_remove_product));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the removed product to leave the list", () -> SearchJobsTest.find(root, "Chino Shorts") == null, 10000);

        // add to cart opens the chooser (the dress has options); the added product moves to the cart
        tap(inRowOf(root, "Summer Dress", R.id.btn_add_to_cart));
        View sheet = chooser();
        SearchJobsTest.click(sheet, "L");
        SearchJobsTest.click(sheet, "Red");
        sheet.findViewById(R.id.variant_chooser_add_to_cart_button).performClick();
        // After the chosen variant is added the dress leaves the wishlist, and with the shorts
        // already removed the stored wishlist is empty.
        AppHost.waitFor("the product to move to the cart", () -> SearchJobsTest.find(root, "Summer Dress") == null, 10000);
        assertTrue(cartVariants().contains("gid://shopify/ProductVariant/100705"));
        assertEquals(0, AppDataHandler.getInstance(main).getWishList().size());
    }
}
