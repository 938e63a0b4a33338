/*
 * Drives the app's home screen end to end under Robolectric: each test starts the backend, binds
 * the request service and launches the app, then finds the home's RecyclerView and waits for a
 * known product title before asserting. The helpers build on one another. section scrolls the home
 * to a position, card finds a product card in that section's shelf through cardIn, and action
 * picks an icon on a card. Tests that change what the server returns edit the home configuration
 * map and put it into editedConfigs before they reopen the app or tap retry. stop() runs after
 * every test, so each test starts from a fresh host.
 */
package com.brivadex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The configurable home (HomeFragment2, the demo app's home tab) and the
 * classic home (HomeFragment), from the app's start against stubs/server and stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The activity followed after launch; every launch() reassigns it, so the helpers look at the
     * newest main screen.
     */
    private Activity main;
    /**
     * The home's list of sections inside main; a position in it is the section index that
     * section() and card() take.
     */
    private RecyclerView home;

    @After
    public void stop() {
        AppHost.stop();
    }

    /** Starts the app and waits until its home shows its first shelf. */
    private void start() throws Exception {
        // The order is backend, then request service, then launch; the empty-home test repeats
        // these steps by hand so it can edit the configuration before the service binds.
        AppHost.startBackend();
        AppHost.bindRequestService();
        open();
    }

    /** Launches the app (again) and waits until its home shows its first shelf. */
    private void open() {
        launch();
        // Chino Shorts is on section 1's shelf, so once its text shows, the configuration and at
        // least one shelf have loaded; the first load gets up to 20000 ms.
        AppHost.waitFor("the home sections", () -> AppHost.visibleTexts(home).contains("Chino Shorts"), 20000);
    }

    private void launch() {
        AppHost.launch();
        main = AppHost.followNextActivity(20000);
        // The list is looked up again in each new activity; the classic home test finds its grid
        // under the same id.
        home = main.findViewById(R.id.home_screen_collections_popular_product_gridview);
    }

    /** The home page configuration of stubs/data, to be changed as the merchant changes it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> homeConfiguration() {
        // The unchecked cast reads the demo app's home_page configuration as a map; callers change
        // it and store it in editedConfigs under the key app/config.
        return (Map<String, Object>) AppHost.server.data().config("brivadex-demo", "home_page");
    }

    /** The home section at that position, scrolled into view (as the user scrolls the home). */
    private View section(int position) {
        // scrollToPosition only asks for a layout; the pause lets it run, so findViewByPosition
        // returns the bound view instead of null for a position that was off screen.
        home.scrollToPosition(position);
        AppHost.settle(300);
        return home.getLayoutManager().findViewByPosition(position);
    }

    /** The card of a section's product, its shelf scrolled to it (as the user swipes the shelf). */
    private View card(int section, String title) {
        RecyclerView shelf = section(section).findViewById(R.id.home_viewtype_collectionproduct_recylerview);
        // A shelf's adapter fills after its own load, so the search waits for at least one item;
        // an empty shelf fails here, not in cardIn.
        AppHost.waitFor("the shelf's products", () -> shelf.getAdapter().getItemCount() > 0, 10000);
        return cardIn(shelf, title);
    }

    /** The card of a list that shows the product's title, the list scrolled to it. */
    private static View cardIn(RecyclerView list, String title) {
        // Items are visited in adapter order, each scrolled into view because only attached views
        // can be found; the first card whose visible texts include the title wins, so a duplicate
        // title resolves to the lowest position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.settle(100);
            View card = list.getLayoutManager().findViewByPosition(i);
            if (card != null && AppHost.visibleTexts(card).contains(title)) {
                return card;
            }
        }
        // Reached when no item shows the title, including when the list is empty.
        throw new AssertionError("no card " + title);
    }

    /** The card's action icons (favourite, add to cart: product_actions_home of stubs/data). */
    private View action(View card, int index) {
        return ((ViewGroup) card.findViewById(R.id.product_action_linearLayout)).getChildAt(index);
    }

    @Test
    public void homeSectionsRenderWithTheirContent() throws Exception {
        start();
        // Section 0 is the banner carousel; the expected 3 is the number of banner pages its
        // adapter holds.
        AutoScrollViewPager banners = section(0).findViewById(R.id.pager);
        assertEquals(3, banners.getViewPager().getAdapter().getCount());
        List<String> shelf = AppHost.visibleTexts(section(1));
        // The failure message is the list of visible texts, so a failing run shows what did
        // render.
        assertTrue(shelf.toString(), shelf.containsAll(Arrays.asList("New Arrivals", "Chino Shorts", "$39.00", "$49.00", "20% off")));
        // Sections 3 and 4 load their products separately, so each is waited for; the first
        // visible text of each is its heading.
        AppHost.waitFor("the product grid", () -> AppHost.visibleTexts(section(3)).contains("Cotton Tee"), 10000);
        assertEquals("Popular products", AppHost.visibleTexts(section(3)).get(0));
        // More than one text means something besides the heading has rendered.
        AppHost.waitFor("the recommendations", () -> AppHost.visibleTexts(section(4)).size() > 1, 10000);
        assertEquals("Recommended for you", AppHost.visibleTexts(section(4)).get(0));
    }

    @Test
    public void aBannerOpensItsCollection() throws Exception {
        start();
        AutoScrollViewPager banners = section(0).findViewById(R.id.pager);
        ViewPager pages = banners.getViewPager();
        // Moves to the first banner without animation before the click.
        pages.setCurrentItem(0, false);
        pages.getChildAt(0).performClick();
        // The banner's click must start ProductActivity; Linen Shirt showing there proves the
        // banner's collection was the one loaded.
        Activity collection = AppHost.followNextActivity(10000);
        assertTrue(collection instanceof ProductActivity);
        AppHost.waitFor("the collection's products", () -> AppHost.visibleTexts(collection.getWindow().getDecorView()).contains("Linen Shirt"), 20000);
    }

    @Test
    public void aProductOpensItsDetails() throws Exception {
        start();
        // card scrolls section 1's shelf until the Summer Dress card is attached, then the click
        // opens the details screen.
        card(1, "Summer Dress").performClick();
        Activity details = AppHost.followNextActivity(10000);
        assertTrue(details instanceof ProductDetailsActivity);
        AppHost.waitFor("the product's details", () -> AppHost.visibleTexts(details.getWindow().getDecorView()).contains("Summer Dress"), 20000);
    }

    @Test
    public void addToCartFromACardAddsIt() throws Exception {
        start();
        // Index 1 of the card's action row is add to cart.
        action(card(1, "Aviator Sunglasses"), 1).performClick();
        // The toast is compared with the app's own string resource, so the check follows the app's
        // text rather than a literal.
        AppHost.waitFor("the cart's message", () -> main.getString(R.string.added_to_your_bag).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The tab strip is the first child of sliding_tabs; its tab at index 3 holds the cart
        // count, which must show and read 1 after a single add.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        TextView cartBadge = tabs.getChildAt(3).findViewById(R.id.txt_cart_count);
        AppHost.waitFor("the cart badge", () -> cartBadge.isShown() && "1".contentEquals(cartBadge.getText()), 5000);
    }

    @Test
    public void theHeartTogglesTheWishlist() throws Exception {
        start();
        action(card(1, "Chino Shorts"), 0).performClick();
        // The toast is read right after the click with no wait, so the adding message has to be
        // shown during the click itself.
        assertEquals(main.getString(R.string.adding_to_wishlist), ShadowToast.getTextOfLatestToast());
        // The pause lets the add complete before the second tap, which must then show the remove
        // message.
        AppHost.settle(500);
        action(card(1, "Chino Shorts"), 0).performClick();
        assertEquals(main.getString(R.string.remove_from_wishlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newUpdatesAppliesAChangedConfiguration() throws Exception {
        start();
        Map<String, Object> changed = homeConfiguration();
        // Three edits: a new modified_date, tap_to_refresh switched on, and a new name for element
        // 1, the heading of section 1.
        changed.put("modified_date", "2024-06-01T08:00:00Z");
        ((Map<String, Object>) changed.get("configuration")).put("tap_to_refresh", true);
        ((Map<String, Object>) ((List<Object>) changed.get("elements")).get(1)).put("name", "Just in");
        // From here on the server answers with the changed map instead of the stock configuration.
        AppHost.server.data().editedConfigs.put("brivadex-demo/home_page", changed);

        // Reopening fetches the changed configuration, but with tap_to_refresh set the home keeps
        // its old sections and shows a notice; the heading only changes once the notice is tapped.
        open();
        View notice = main.findViewById(R.id.home_new_updates_available);
        AppHost.waitFor("the new updates notice", notice::isShown, 10000);
        assertTrue(AppHost.visibleTexts(section(1)).contains("New Arrivals"));
        notice.performClick();
        AppHost.waitFor("the changed home", () -> AppHost.visibleTexts(section(1)).contains("Just in"), 10000);
        // Applying the update hides the notice again.
        assertFalse(notice.isShown());
    }

    /** The text view showing exactly that text under a view, or null. */
    private static TextView withText(View view, String text) {
        // Depth first, the view itself before its children, in child order; contentEquals needs
        // the whole text to match, so a title inside a longer text is not found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The loop condition also guards the cast: for a view that is not a ViewGroup the loop
        // never runs and null is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void classicHomeShowsCollectionBannersAndPagesTheFeaturedProductsToTheEnd() throws Exception {
        start();
        RecyclerView drawer = main.findViewById(R.id.menu_layout_drawer_ListView);
        // Scrolls to the last drawer item so the entries at the end of the list are bound before
        // the text search.
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        AppHost.settle(300);
        // The text view may not take clicks itself, so the loop climbs parents to the first one
        // with a click listener; if no view has that text, entry is null and the loop throws.
        View entry = withText(drawer, "Classic home");
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Activity classic = AppHost.followNextActivity(10000);
        RecyclerView grid = classic.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // The first page gives the grid 12 adapter items, position 0 being the header.
        AppHost.waitFor("the first page", () -> grid.getAdapter().getItemCount() == 12, 20000);
        View header = grid.getLayoutManager().findViewByPosition(0);
        // The header holds the classic home's banner pager with 4 pages and a row of 6 collection
        // views.
        assertEquals(4, ((ViewPager) header.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(6, ((ViewGroup) header.findViewById(R.id.home_screen_collections_LinearLayout)).getChildCount());
        AppHost.waitFor("the products' heading", () -> AppHost.visibleTexts(header).contains("Popular products"), 10000);

        String end = classic.getString(R.string.product_list_end);
        // Scrolls to row / 2, clamped to the last item, so the target moves on every second step
        // (rows 1, 2, 3, 4 go to 0, 1, 1, 2) and each newly loaded page can append before the list
        // reaches its end; the loop stops once the end text shows or after 59 steps.
        for (int row = 1; row < 60 && !AppHost.visibleTexts(grid).contains(end); row++) {
            grid.scrollToPosition(Math.min(row / 2, grid.getAdapter().getItemCount() - 1));
            AppHost.settle(100);
        }
        // 16 items in all: the first page's 12 plus those added by paging.
        assertEquals(16, grid.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(grid).contains(end));

        // The same card actions work on the classic grid: add to cart, then favourite.
        View sunglasses = cardIn(grid, "Aviator Sunglasses");
        action(sunglasses, 1).performClick();
        AppHost.waitFor("the cart's message", () -> classic.getString(R.string.added_to_your_bag).equals(ShadowToast.getTextOfLatestToast()), 10000);
        action(sunglasses, 0).performClick();
        assertEquals(classic.getString(R.string.adding_to_wishlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHomeWithoutSectionsShowsTheErrorAndRetryLoadsItAgain() throws Exception {
        AppHost.startBackend();
        // Empties the section list before the request service binds and the app launches, so the
        // very first home load sees no sections.
        Map<String, Object> empty = homeConfiguration();
        empty.put("elements", new java.util.ArrayList<>());
        AppHost.server.data().editedConfigs.put("brivadex-demo/home_page", empty);
        AppHost.bindRequestService();
        launch();
        View error = main.findViewById(R.id.error_HomeScreen);
        AppHost.waitFor("the home's error", error::isShown, 10000);
        assertEquals(main.getString(R.string.error_msg), ((TextView) main.findViewById(R.id.error_screen_description)).getText().toString());

        // Clearing the edits restores the stock configuration, so the retry loads the normal
        // sections and the error view hides.
        AppHost.server.data().editedConfigs.clear();
        main.findViewById(R.id.error_screen_retry_btn).performClick();
        AppHost.waitFor("the home sections", () -> AppHost.visibleTexts(home).contains("Chino Shorts"), 10000);
        assertFalse(error.isShown());
    }
}
