/*
 * Covers the main screen's navigation: the tab strip and its Back history, the side drawer's
 * configured entries and what each opens, logging in and out from the drawer, and links that open
 * the app. Most tests boot through AccountScreens.startApp. The link test only starts the backend
 * and the request service, then launches the app once per link. The drawer helpers walk the
 * drawer's view tree recursively, look only at visible views, and read entries through their title
 * id. tapEntry climbs from a title to its RecyclerView row to click it, and nextStarted and opened
 * take the next started intent from the Robolectric application shadow.
 */
package com.brivadex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivadex.AppHost;
import com.brivadex.MainMenuTypeThree;
import com.brivadex.R;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.adapters.MainPagerAdapter;
import com.brivadex.cart.PullNotificationsFragment;
import com.brivadex.logging.AppHelper;
import com.brivadex.view.SlidingTabLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * The main screen's jobs (tabs, drawer, deep links), from the app's start against
 * the backend stand-in: the user taps tabs, the drawer's button and entries, and presses Back; a
 * link opens the app. A phone's screen (360 x 640 dp) holds the whole drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainMenuJobsTest {
    /**
     * Set by startApp, then reassigned by opened() to the main screen of each link.
     */
    private Activity main;

    @After
    public void stop() {
        AppHost.stop();
    }

    /** The configured tabs show, each opens its screen, Back walks the tab history and then leaves. */
    @Test
    public void tabsOpenTheirScreensAndBackWalksTheTabHistory() throws Exception {
        main = AccountScreens.startApp();
        ViewPager pager = main.findViewById(R.id.mainViewpager);
        LinearLayout tabs = ((SlidingTabLayout) main.findViewById(R.id.sliding_tabs)).getTabStripView();
        // Labels in strip order; a strip index below is also the pager page and the index into
        // screens.
        assertEquals(Arrays.asList("Home", "Shop", "Search", "Cart", "More"), AppHost.visibleTexts(tabs));
        String[] screens = {"HomeFragment2", "DefaultCategoryFragment", "SearchFragment", "CartFragment", "MoreFragment"};
        // Visits every tab, then Shop again, so Shop's later visit is the latest history entry.
        for (int tab : new int[] {0, 1, 2, 3, 4, 1}) {
            tabs.getChildAt(tab).performClick();
            AppHost.settle(200);
            assertEquals(tab, pager.getCurrentItem());
            // The adapter's fragment at the same index must be the expected screen class.
            Fragment page = ((MainPagerAdapter) pager.getAdapter()).getFragment(tab);
            assertEquals(screens[tab], page.getClass().getSimpleName());
            // The fragment must be resumed and its view shown, not merely created by the adapter.
            assertTrue(page.isResumed() && page.getView().isShown());
        }
        // After visits 0, 1, 2, 3, 4, 1, the tab history holds each tab once, with Shop moved to
        // the top: 0, 2, 3, 4, 1. Back therefore goes to 4, 3, 2 and then 0, and the activity
        // stays open.
        for (int previous : new int[] {4, 3, 2, 0}) {
            main.onBackPressed();
            AppHost.idle();
            assertEquals(previous, pager.getCurrentItem());
            assertFalse(main.isFinishing());
        }
        // With only Home left in the history, Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * The drawer opens with the configured entries; a group opens its sub-menu; a category
     * opens its collection's product list, a product its page, a feature link its feature.
     */
    @Test
    public void theDrawerShowsItsEntriesAndOpensWhatEachNames() throws Exception {
        main = AccountScreens.startApp();
        View drawer = AppHost.openDrawer(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_menu_drawer_layout)).isDrawerOpen(GravityCompat.START));
        List<String> configured = new ArrayList<>();
        // The expected titles come from the app's drawer_arrangement configuration, in its order.
        JSONArray elements = AppHelper.getInstance(main).getApp().getJSONObject("drawer_arrangement").getJSONArray("elements");
        for (int i = 0; i < elements.length(); i++) {
            configured.add(elements.getJSONObject(i).getString("name"));
        }
        assertEquals(configured, entries(drawer));

        // Tapping a group expands its sub-entries right under it in the list.
        tapEntry(drawer, "Shop by collection");
        assertEquals(Arrays.asList("Home", "Shop by collection", "New Arrivals", "Summer Collection", "Accessories", "All Products"),
                entries(drawer).subList(0, 6));
        tapEntry(drawer, "Summer Collection");
        Intent list = nextStarted(ProductActivity.class);
        // The collection's ID and handle travel in the intent's extras.
        assertEquals("gid://shopify/Collection/302", list.getStringExtra("ID"));
        assertEquals("summer", ((CategoryModel) list.getParcelableExtra(main.getString(R.string.categorymodel))).getHandle());

        // Opening a screen from the drawer closes the drawer, so it is opened again before each
        // tap.
        tapEntry(AppHost.openDrawer(main), "Denim Jacket");
        ProductModel product = nextStarted(ProductDetailsActivity.class).getParcelableExtra("TAG");
        assertEquals("gid://shopify/Product/1002", product.getProduct_id());

        tapEntry(AppHost.openDrawer(main), "Notifications");
        Activity feature = AppHost.followNextActivity(5000);
        assertTrue(feature instanceof MainActivityContainer);
        // The container holds the notifications fragment under tag "31", and the toolbar shows the
        // entry's title.
        assertTrue(((MainActivityContainer) feature).getSupportFragmentManager().findFragmentByTag("31") instanceof PullNotificationsFragment);
        assertTrue(AppHost.visibleTexts(feature.findViewById(R.id.toolbar)).contains("Notifications"));
    }

    /** The drawer's login entry opens the login screen; once logged in, Logout asks, then logs out. */
    @Test
    public void theDrawerLogsInAndOut() throws Exception {
        main = AccountScreens.startApp();
        AppHost.openDrawer(main);
        // While logged out, the drawer's name line opens the login screen.
        main.findViewById(R.id.textView_name).performClick();
        Activity login = AppHost.followNextActivity(5000);
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.editTxt_edit_username)).setText(AccountScreens.EMAIL);
        ((EditText) login.findViewById(R.id.editTxt_password)).setText(AccountScreens.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        AppHost.returnResult(login, main, 10000);
        View account = main.findViewById(R.id.layout_login);
        // After login, the account area shows exactly the name and Logout.
        assertEquals(Arrays.asList("Ada Lovelace", "Logout"), AppHost.visibleTexts(account));

        main.findViewById(R.id.textView_login).performClick();
        // Logout first asks through an AlertDialog showing the app's logout message; the positive
        // button confirms.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(ask.getWindow().getDecorView()).contains(main.getString(R.string.dialog_logout_message)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the logout", () -> AppHost.visibleTexts(account).equals(Arrays.asList("Login")), 10000);
        // The stored logged-in state must be cleared as well, not only the drawer text.
        assertFalse(Utility.getInstance(main).IsUserLoggedIn());
    }

    /**
     * The app opened with a shop link shows the link's page: a product, a collection's
     * products, the search with the term, the cart tab; an unknown path stays on the home tab.
     */
    @Test
    public void linksOpenTheirPages() throws Exception {
        // Only the backend and the request service start here; opened() launches the app afresh
        // for each link.
        AppHost.startBackend();
        AppHost.bindRequestService();

        assertTrue(opened("https://shop.brivadex.example/products/denim-jacket", "Denim Jacket") instanceof ProductDetailsActivity);
        assertTrue(opened("https://shop.brivadex.example/collections/summer", "Summer Dress") instanceof ProductActivity);
        Activity search = opened("https://shop.brivadex.example/search?q=shirt", "Linen Shirt");
        assertTrue(AppHost.visibleTexts(search.getWindow().getDecorView()).contains("shirt"));

        // The cart link and the unknown path start no further screen, so opened returns null; the
        // cart link moves the pager to tab 3, and the unknown path leaves it on tab 0.
        assertNull(opened("https://shop.brivadex.example/cart", null));
        AppHost.waitFor("the cart tab", () -> ((ViewPager) main.findViewById(R.id.mainViewpager)).getCurrentItem() == 3, 5000);
        assertNull(opened("https://shop.brivadex.example/no/such/page", null));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.mainViewpager)).getCurrentItem());
    }

    /** Opens the app with the link; the screen the main screen then opens (null if none), once it shows the text. */
    private Activity opened(String link, String text) {
        AppHost.openLink(link);
        main = AppHost.followNextActivity(20000);
        // Every link must first land on MainMenuTypeThree.
        assertTrue(main instanceof MainMenuTypeThree);
        AppHost.settle(300);
        // getNextStartedActivity takes the intent off the shadow's queue; null means the main
        // screen started nothing.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // The recorded intent is started explicitly, and its screen must show the text within
        // 10000 ms.
        Activity page = AppHost.start(next);
        AppHost.waitFor(text + " on " + link, () -> AppHost.visibleTexts(page.getWindow().getDecorView()).contains(text), 10000);
        return page;
    }

    /** The titles of the drawer's entries on screen, in order. */
    private static List<String> entries(View drawer) {
        List<String> titles = new ArrayList<>();
        collectTitles(drawer.findViewById(R.id.menu_layout_drawer_ListView), titles);
        return titles;
    }

    private static void collectTitles(View view, List<String> titles) {
        // A hidden view ends the walk for its whole subtree, so only titles on screen are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A title view's text is recorded and its children are not searched.
        if (view.getId() == R.id.drawer_title_textView) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /** Taps the drawer entry with that title (and lets the drawer close if the tap closes it). */
    private void tapEntry(View drawer, String title) {
        View entry = findTitle(drawer, title);
        if (entry == null) {
            throw new AssertionError("no drawer entry " + title + " in " + entries(drawer));
        }
        // Climbs to the direct child of the RecyclerView, the row that takes the click.
        while (!(entry.getParent() instanceof RecyclerView)) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        AppHost.frames(main, 400);
    }

    private static View findTitle(View view, String title) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Depth first, so the first visible title with an exactly equal text is the one returned.
        if (view.getId() == R.id.drawer_title_textView && title.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitle(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity the app started last, which must be of that type. */
    private static Intent nextStarted(Class<? extends Activity> type) {
        // If nothing was started, next is null and the assertion throws; only the class name of
        // the intent's component is compared.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
