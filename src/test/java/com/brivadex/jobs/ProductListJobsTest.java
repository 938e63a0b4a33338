/*
 * Drives a collection's product list screen end to end against the backend that AppHost starts.
 * Results are read the way a user sees them: by scrolling the RecyclerView row by row and
 * collecting texts from each bound tile. The fields main and list are set by shop and open and
 * read by every helper after them, so each test opens a collection before it uses any other step.
 * Expected titles come from the backend's own data through titlesOf, except where a sort or filter
 * fixes the order. Waits poll on the progress bar, the cart badge, the heart's tag or the
 * stepper's count rather than sleeping for fixed times.
 */
package com.brivadex.jobs;

import static com.brivadex.jobs.AccountScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.brivadex.activities.ProductActivity;
import com.brivadex.cart.VariantChooserFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.network.Backend;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * A collection's product list (ProductActivity) from the app's start, through
 * the Shop tab: its pages, sort, filter, category bar, and the tiles' cart and wishlist actions.
 * A tile's action row holds, as the app details' product_actions_plp order it, the quantity
 * stepper, the add-to-cart icon and the wishlist heart.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListJobsTest {
    /**
     * Child positions in a tile's action row, read by action(); they hold only while
     * product_actions_plp keeps stepper, cart icon and heart in that order.
     */
    private static final int STEPPER = 0;
    private static final int ADD_TO_CART = 1;
    private static final int HEART = 2;

    /**
     * Set by shop() to the main screen holding the Shop tab; collections are tapped from here.
     */
    private Activity main;
    /**
     * Set by open() to the list screen that the collection tap started; every tile and column
     * helper reads from it.
     */
    private ProductActivity list;

    @After
    public void stop() {
        // Ends what shop() started, so the next test launches from the beginning.
        AppHost.stop();
    }

    @Test
    public void aCollectionListsItsProductsPageByPageToTheEnd() throws Exception {
        open("All Products");
        // column scrolls to the end, so later pages load as their rows come into view; equality
        // with the data's titles means every page arrived once and in order.
        assertEquals(titlesOf("all"), column(R.id.txt_product_title));
    }

    @Test
    public void anEmptyCollectionSaysItHasNoProducts() throws Exception {
        // The edit puts a Clearance category in front of the k4 entry of the app details, so the
        // Shop tab lists it alongside the others.
        AppHost.startBackendWith("apps/brivadex-demo/details.json", "\"id\": \"k4\",", "\"id\": \"k5\", \"type\": \"category\","
                + " \"name\": \"Clearance\", \"category_id\": \"gid://shopify/Collection/305\"}, {\"id\": \"k4\",");
        open("Clearance");
        assertEquals("No products in this category", text(R.id.error_screen_description));
        // An empty collection is not treated as a failure, so no retry button is offered.
        assertEquals(View.GONE, list.findViewById(R.id.error_screen_retry_btn).getVisibility());
    }

    @Test
    public void withTheBackendDownTheListShowsTheErrorAndItsRetryLoadsTheList() throws Exception {
        shop();
        // After backendDown the list's first request fails, so open() ends with the error screen
        // showing.
        AppHost.backendDown();
        open(main, "Accessories");
        assertEquals(View.VISIBLE, list.findViewById(R.id.error_screen_view).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.error_screen_retry_btn).getVisibility());

        // The property points the app at the running server again before the retry, so the retry
        // can load.
        System.setProperty(Backend.PROPERTY, AppHost.server.baseUrl());
        list.findViewById(R.id.error_screen_retry_btn).performClick();
        waitForList();
        assertEquals(View.GONE, list.findViewById(R.id.error_screen_view).getVisibility());
        assertEquals(titlesOf("accessories"), column(R.id.txt_product_title));
    }

    @Test
    public void sortingByPriceLowToHighReloadsTheListInRisingPricesAndSaysSo() throws Exception {
        open("All Products");
        list.findViewById(R.id.linear_layout_sort).performClick();
        AppHost.settle(300);
        // The sort choices are in a dialog, so the tap searches the dialog's window rather than
        // the activity.
        tap(AccountScreens.dialog().getWindow().getDecorView(), "Price: low to high");
        waitForList();
        // The double space is part of the expected toast text.
        assertEquals("Sorted by  Price: low to high", ShadowToast.getTextOfLatestToast());
        // Each poll reads the column again, strips everything but digits and dots (for example
        // "€35.88" becomes 35.88), sorts a copy in natural order, and passes only when all 14
        // prices are present and already in that order.
        AppHost.waitFor("14 rising prices", () -> {
            List<Double> prices = new ArrayList<>();
            for (String price : column(R.id.txt_price_discounted)) {
                prices.add(Double.parseDouble(price.replaceAll("[^0-9.]", "")));
            }
            List<Double> rising = new ArrayList<>(prices);
            rising.sort(null);
            return prices.size() == 14 && rising.equals(prices);
        }, 10000);
    }

    @Test
    public void aFilterReloadsTheListFilteredAndMarksTheButtonAndClearingItRestoresTheList() throws Exception {
        open("All Products");
        TextView button = list.findViewById(R.id.textView_filter);
        // The selected colour is read up front so the button can be compared after filtering and
        // after clearing.
        int marked = list.getResources().getColor(R.color.sort_filter_selected_text_color);
        // Sorting Z to A first makes the filtered order checkable: the two jackets must come back
        // as Rain before Denim, so the filter keeps the sort.
        list.findViewById(R.id.linear_layout_sort).performClick();
        AppHost.settle(300);
        tap(AccountScreens.dialog().getWindow().getDecorView(), "Name: Z to A");
        waitForList();

        filterBy("Jackets");
        assertEquals(Arrays.asList("Rain Jacket", "Denim Jacket"), column(R.id.txt_product_title));
        assertEquals(marked, button.getCurrentTextColor());

        Activity again = filterScreen();
        // Reopening the filter screen must show the earlier choice still ticked; the check polls
        // because the values appear after the screen opens.
        AppHost.waitFor("the chosen value", () -> box(again, "Jackets") != null && box(again, "Jackets").isChecked(), 10000);
        tap(again, "Clear all");
        tap(again, "Apply");
        AppHost.returnResult(again, list, 5000);
        waitForList();
        // With the filter cleared, the full collection returns and the button loses the selected
        // colour.
        assertEquals(titlesOf("all"), column(R.id.txt_product_title));
        assertNotEquals(marked, button.getCurrentTextColor());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withTheSearchIntegrationAsTheListsPrimaryAFilterGoesThroughTheSearchService() throws Exception {
        AppHost.startBackend();
        // The config is edited before open() launches the app: the integration of the named type
        // becomes primary and every other one becomes fallback.
        Map<String, Object> plp = (Map<String, Object>) AppHost.server.data().config("brivadex-demo", "plp");
        for (Map<String, Object> integration : (List<Map<String, Object>>) plp.get("integrations")) {
            integration.put("role", "searchanise".equals(integration.get("type")) ? "primary" : "fallback");
        }
        AppHost.server.data().editedConfigs.put("brivadex-demo/plp", plp);
        open("All Products");
        filterBy("Jackets");
        // No sort is chosen here, and the jackets must come back Denim first, the order expected
        // when the filter goes through this integration.
        assertEquals(Arrays.asList("Denim Jacket", "Rain Jacket"), column(R.id.txt_product_title));
    }

    @Test
    public void anotherCollectionInTheCategoryBarLoadsItsProducts() throws Exception {
        open("All Products");
        RecyclerView bar = list.findViewById(R.id.recyclerview_category_list);
        // visibleTexts gives the bar's shown labels in screen order.
        assertEquals(Arrays.asList("New Arrivals", "Accessories", "All Products"), AppHost.visibleTexts(bar));
        tap(bar, "Accessories");
        waitForList();
        assertEquals(titlesOf("accessories"), column(R.id.txt_product_title));
        // The toolbar title follows the collection chosen in the bar.
        assertTrue(AppHost.visibleTexts(list.findViewById(R.id.toolbar)).contains("Accessories"));
    }

    @Test
    public void addToCartPutsAOneVariantProductInTheCartAndOpensTheChooserForOptions() throws Exception {
        open("Accessories");
        action("Aviator Sunglasses", ADD_TO_CART).performClick();
        // Polls because the cart badge changes only after the tap returns; a one-variant product
        // goes straight into the cart.
        AppHost.waitFor("the cart", () -> "1".equals(text(R.id.cart_custom_menu_textView)), 10000);
        assertEquals("Added to your bag", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart().size());

        // A product with options opens VariantChooserFragment, with the product under "TAG",
        // instead of adding it, so the cart still holds one item.
        action("Straw Hat", ADD_TO_CART).performClick();
        AppHost.waitFor("the variant chooser", () -> chooser() != null, 10000);
        assertEquals("Straw Hat", chooser().getArguments().<plobalapps.android.baselib.model.ProductModel>getParcelable("TAG").getTitle());
        assertEquals(1, cart().size());
    }

    @Test
    public void theQuantityStepperAndDialogChangeTheCartAndZeroRemovesTheItem() throws Exception {
        open("Accessories");
        // The counts go plus to 1, plus to 2, typed 5, minus to 4, then typed 0, and each step
        // checks both the tile's count and the cart's total.
        stepper("Canvas Tote", R.id.product_item_addtocart_plus).performClick();
        waitForQuantity("Canvas Tote", 1);
        stepper("Canvas Tote", R.id.product_item_addtocart_plus).performClick();
        waitForQuantity("Canvas Tote", 2);
        enterQuantity("Canvas Tote", 5);
        stepper("Canvas Tote", R.id.product_item_addtocart_minus).performClick();
        waitForQuantity("Canvas Tote", 4);
        enterQuantity("Canvas Tote", 0);
        // Typing 0 removes the entry, not just its quantity.
        assertTrue(cart().isEmpty());
    }

    @Test
    public void theWishlistHeartTogglesTheProduct() throws Exception {
        open("Accessories");
        action("Silk Scarf", HEART).performClick();
        // The heart's state is read from its image view's tag, "like" or "unlike", not from the
        // drawable.
        AppHost.waitFor("the filled heart", () -> "like".equals(heart("Silk Scarf")), 10000);
        assertEquals("Added to your wishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, wishlist());
        // the tile names no variant: the entry keeps the product's first one
        assertEquals("gid://shopify/ProductVariant/101201", AppDataHandler.getInstance(list).getWishList().get(0).getVariant_id());
        action("Silk Scarf", HEART).performClick();
        AppHost.waitFor("the empty heart", () -> "unlike".equals(heart("Silk Scarf")), 10000);
        assertEquals("Removed from your wishlist", ShadowToast.getTextOfLatestToast());
        assertEquals(0, wishlist());
    }

    @Test
    public void whenTheWishlistNeedsALoginTheHeartOpensTheLoginAndAddsTheProductAfterIt() throws Exception {
        // Setting wishlist_on_account to true in the app details makes the heart require a
        // signed-in account.
        AppHost.startBackendWith("apps/brivadex-demo/details.json", "\"wishlist_on_account\": false", "\"wishlist_on_account\": true");
        open("Accessories");
        action("Silk Scarf", HEART).performClick();
        Activity login = AppHost.followNextActivity(5000);
        // Nothing is added before the login finishes.
        assertEquals(0, wishlist());
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText(AccountScreens.EMAIL);
        ((EditText) login.findViewById(R.id.editTxt_password)).setText(AccountScreens.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Once the login's result reaches the list, the product is added without a second tap.
        AppHost.returnResult(login, list, 10000);
        AppHost.waitFor("the wishlist", () -> wishlist() == 1, 10000);
        assertEquals("Silk Scarf", AppDataHandler.getInstance(list).getWishList().get(0).getProduct().getTitle());
    }

    // ---- the steps

    /** From the app's start (the backend stand-in on stubs/data unless a test started it on other data), the Shop tab. */
    private void shop() throws Exception {
        // Tests that need edited data start the backend first; shop starts the default one only
        // when none is running.
        if (AppHost.server == null) {
            AppHost.startBackend();
        }
        AppHost.bindRequestService();
        AppHost.launch();
        // The launch is followed to the main screen, allowing up to 20000 ms for the app's start.
        main = AppHost.followNextActivity(20000);
        AppHost.settle(1000);
        tap(main, "Shop");
        AppHost.settle(500);
    }

    /** From the app's start, the Shop tab's collection of that name; waits for its list's first answer. */
    private void open(String collection) throws Exception {
        shop();
        open(main, collection);
    }

    private void open(Activity from, String collection) {
        RecyclerView categories = from.findViewById(R.id.category_list_recyclerView);
        // Scrolls the category list a row at a time until a shown TextView with the name exists or
        // the rows run out; the tap is made either way.
        for (int i = 0; find(categories, collection, TextView.class) == null && i < categories.getAdapter().getItemCount(); i++) {
            row(categories, i);
        }
        tap(categories, collection);
        // The cast fails if the tap started any screen other than the product list.
        list = (ProductActivity) AppHost.followNextActivity(10000);
        waitForList();
    }

    private void waitForList() {
        // The list counts as loaded once its progress bar is GONE or INVISIBLE; the short settle
        // lets the adapter bind the answer.
        AppHost.waitFor("the list", () -> list.findViewById(R.id.product_image_progressBar).getVisibility() != View.VISIBLE, 20000);
        AppHost.settle(200);
    }

    /** Ticks the value in the filter screen and applies it; waits for the list's answer. */
    private void filterBy(String value) {
        Activity filter = filterScreen();
        AppHost.waitFor("the filters", () -> box(filter, value) != null, 10000);
        // box() returns only a shown checkbox, so the wait above also makes sure this lookup finds
        // one.
        box(filter, value).setChecked(true);
        tap(filter, "Apply");
        AppHost.returnResult(filter, list, 5000);
        waitForList();
    }

    private static CheckBox box(Activity filter, String value) {
        // Searches the whole window and returns the first match in depth-first order.
        return find(filter.getWindow().getDecorView(), value, CheckBox.class);
    }

    private Activity filterScreen() {
        list.findViewById(R.id.linear_layout_filter).performClick();
        return AppHost.followNextActivity(5000);
    }

    /** A column of the list (the texts of a tile's view), read while scrolling the list to its end as a user does. */
    private List<String> column(int viewId) {
        RecyclerView rows = list.findViewById(R.id.product_recyclerview);
        List<String> texts = new ArrayList<>();
        // getItemCount is read again at each step, so rows appended by the next page as scrolling
        // nears the end are counted too; rows without a holder or without the view are skipped.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            View row = row(rows, i);
            TextView view = row == null ? null : row.findViewById(viewId);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static View row(RecyclerView rows, int position) {
        // A holder exists only once the row is laid out; the 60 ms settle after scrolling gives
        // layout that chance, and null is returned otherwise.
        rows.scrollToPosition(position);
        AppHost.settle(60);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The tile of the product, scrolled into view. */
    private View tile(String title) {
        RecyclerView rows = list.findViewById(R.id.product_recyclerview);
        // The adapter may not be set yet when the list opens; the scan then stops at the first
        // tile whose title matches exactly.
        AppHost.waitFor("the tiles", () -> rows.getAdapter() != null, 10000);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(rows, i);
            TextView name = row == null ? null : row.findViewById(R.id.txt_product_title);
            if (name != null && title.contentEquals(name.getText())) {
                return row;
            }
        }
        // Fails the test when no tile in the whole list carries the title.
        throw new AssertionError("no tile of " + title);
    }

    /** An action of the product's tile (STEPPER, ADD_TO_CART, HEART). */
    private View action(String title, int index) {
        // Depends on the order described by the index constants.
        return ((ViewGroup) tile(title).findViewById(R.id.product_grid_item_actions_LinearLayout)).getChildAt(index);
    }

    /** The heart's state: "like" (filled) or "unlike". */
    private Object heart(String title) {
        return action(title, HEART).findViewById(R.id.product_action_item_imgView).getTag();
    }

    private View stepper(String title, int viewId) {
        return action(title, STEPPER).findViewById(viewId);
    }

    /** Types the quantity in the dialog that a tap on the stepper's count opens; waits for the cart. */
    private void enterQuantity(String title, int quantity) {
        // Tapping the count itself opens the quantity dialog.
        stepper(title, R.id.product_item_addtocart_total_quantity).performClick();
        View dialog = AccountScreens.dialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.editText_qty)).setText(String.valueOf(quantity));
        dialog.findViewById(R.id.qty_dialog_button_submit).performClick();
        waitForQuantity(title, quantity);
    }

    private void waitForQuantity(String title, int quantity) {
        // Waits until the tile shows the number, then sums every cart item's quantity; with
        // entries of 2 and 3 the sum is 5, and it must equal the number shown.
        AppHost.waitFor(title + " x" + quantity, () -> String.valueOf(quantity).contentEquals(
                ((TextView) stepper(title, R.id.product_item_addtocart_total_quantity)).getText()), 10000);
        int inCart = 0;
        for (ShoppingCartItem item : cart()) {
            inCart += item.getQuantity();
        }
        assertEquals(quantity, inCart);
    }

    private VariantChooserFragment chooser() {
        // Returns the first chooser fragment attached to the list, or null when none is.
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VariantChooserFragment) {
                return (VariantChooserFragment) fragment;
            }
        }
        return null;
    }

    private String text(int viewId) {
        View view = list.findViewById(viewId);
        // Null for a missing view or one that is not a TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static List<ShoppingCartItem> cart() {
        // Reads the app's stored cart rather than the screen.
        return AppDataHandler.getInstance(RuntimeEnvironment.getApplication()).getCartItems();
    }

    private static int wishlist() {
        return AppDataHandler.getInstance(RuntimeEnvironment.getApplication()).getWishList().size();
    }

    /** The titles of a collection's products in the stand-in's data, in its order. */
    private static List<String> titlesOf(String handle) {
        List<String> titles = new ArrayList<>();
        // Titles come in the data's order, which the list must keep.
        for (Map<String, Object> product : AppHost.server.data().productsOf(AppHost.server.data().collectionByHandle(handle))) {
            titles.add((String) product.get("title"));
        }
        return titles;
    }

    /** The shown view of the type that shows the text. */
    private static <T extends TextView> T find(View view, String text, Class<T> type) {
        // A view matches only when it has the given type, text with the same characters and is
        // shown, meaning it and its ancestors are visible and attached; children are searched in
        // index order and the first match wins.
        if (type.isInstance(view) && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), text, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
