/*
 * Robolectric tests of the container screen: search links and the toolbar's cart badge, the
 * fragment each configured feature opens, paged notifications with their taps and unread badge, a
 * retry when the backend is down, and the notification switch's persistence. Each test starts the
 * app from a link, a launch or AccountScreens.startApp, then follows started activities in order.
 * Helpers find drawer rows by title, click with frames run on the main screen, and check the next
 * recorded intent's target class.
 */
package com.brivadex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.ProductActivity;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ecommerce.plobalapps.shopify.common.PAEventLogger;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.Backend;

/**
 * The container screen's jobs (containers, notifications, settings), from the app's
 * start against the backend stand-in, and the rules they rest on (each feature's container shows its
 * screen; the notifications screen when the backend can't be reached).
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerJobsTest {
    /**
     * Holds the main screen so tap and openSettings can reach it after a test starts the app.
     */
    private Activity main;

    @After
    public void stop() {
        AppHost.stop();
    }

    /** A link to the search-results page searches for its q alone, decoded. */
    @Test
    public void aSearchResultsPageLinkSearchesForItsKeyword() throws Exception {
        // The helper's wait is the whole check; the test fails by timeout if Linen Shirt never
        // appears.
        searchFromLink("https://shop.brivadex.example/pages/search-results?q=linen%20shirt&sort_by=price");
    }

    /** Starts the app from a search link and returns the search screen once it lists Linen Shirt. */
    private Activity searchFromLink(String link) throws Exception {
        AppHost.startBackend();
        AppHost.bindRequestService();
        AppHost.openLink(link);
        // A link start opens the main screen first and then the search screen, so the two are
        // followed in that order.
        main = AppHost.followNextActivity(20000);
        Activity search = AppHost.followNextActivity(5000);
        AppHost.waitFor("the results", () -> texts(search).contains("Linen Shirt"), 10000);
        return search;
    }

    /**
     * In a container (the search a link opens) the toolbar's cart badge counts the cart and
     * follows an add and a remove; the cart icon opens the cart.
     */
    @Test
    public void theContainerCartIconOpensTheCartAndItsBadgeFollowsTheCart() throws Exception {
        Activity search = searchFromLink("https://shop.brivadex.example/search?q=shirt");
        View toolbar = search.findViewById(R.id.toolbar);
        // Before anything is added the toolbar's only visible text is Cart, with no count.
        assertEquals(Arrays.asList("Cart"), AppHost.visibleTexts(toolbar));

        AccountScreens.tap(search, "Linen Shirt");
        Activity product = AppHost.followNextActivity(5000);
        AppHost.waitFor("the product", () -> product.findViewById(R.id.product_details_add_to_cart_button).isEnabled(), 10000);
        product.findViewById(R.id.product_details_add_to_cart_button).performClick();
        AppHost.settle(300);
        // The settle lets the chooser dialog show; its add button is pressed without choosing
        // options.
        ShadowDialog.getLatestDialog().findViewById(R.id.variant_chooser_add_to_cart_button).performClick();
        // Polls until the toolbar shows a count of 1 next to Cart.
        AppHost.waitFor("the cart badge", () -> AppHost.visibleTexts(toolbar).equals(Arrays.asList("Cart", "1")), 10000);
        // Closes the product page before the search screen's cart icon is used.
        product.finish();

        search.findViewById(R.id.action_cart).performClick();
        Activity cart = AppHost.followNextActivity(5000);
        assertTrue(cart instanceof MainActivityContainer);
        RecyclerView lines = cart.findViewById(R.id.layout_shopping_cart_items);
        AppHost.waitFor("the cart's line", () -> lines.getChildCount() > 0 && AppHost.visibleTexts(lines.getChildAt(0)).contains("Linen Shirt"), 10000);
        // Pressing minus on the only line empties the cart, and the toolbar's count disappears
        // with it.
        lines.getChildAt(0).findViewById(R.id.product_item_addtocart_minus).performClick();
        AppHost.waitFor("the empty cart", () -> texts(cart).contains("Your cart is empty"), 10000);
        assertEquals(Arrays.asList("Cart"), AppHost.visibleTexts(toolbar));
    }

    /** Each feature of the configuration, opened in the container as the main screen opens it, shows its screen under its name. */
    @Test
    public void eachFeaturesContainerShowsItsScreen() throws Exception {
        main = AccountScreens.startApp();
        Map<String, String> screens = new HashMap<>();
        // Expected fragment class name for each app_feature_id; a feature missing from this map
        // fails the first assertion.
        screens.put("101", "HomeFragment2");
        screens.put("102", "DefaultCategoryFragment");
        screens.put("103", "SearchFragment");
        screens.put("104", "CartFragment");
        screens.put("105", "MorePageFragment");
        screens.put("106", "ProfileFragment");
        screens.put("107", "WishListFragment");
        screens.put("108", "PullNotificationsFragment");
        screens.put("109", "ImageGridFragment");
        screens.put("110", "SupportChatFragment");
        screens.put("111", "CartFragment2");
        screens.put("112", "HomeFragment");
        JSONArray features = AppHelper.getInstance(main).getFeatures();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            String appFeatureId = feature.getString("app_feature_id");
            Bundle tag = new Bundle();
            tag.putString("app_feature_id", appFeatureId);
            // Built as the main screen builds it: the feature's JSON as a string plus a TAG bundle
            // holding its id.
            Intent intent = new Intent(main, MainActivityContainer.class).putExtra("feature_details", feature.toString()).putExtra("TAG", tag);
            MainActivityContainer container = (MainActivityContainer) AppHost.start(intent);
            // Each feature's screen is found by its container_id used as the fragment tag.
            Fragment screen = container.getSupportFragmentManager().findFragmentByTag(feature.getString("container_id"));
            // Compares against null when no fragment is found, so the failure message names the
            // feature id.
            assertEquals(appFeatureId, screens.get(appFeatureId), screen == null ? null : screen.getClass().getSimpleName());
            assertTrue(appFeatureId, screen.isResumed() && screen.getView().isShown());
            // The toolbar title must equal the feature's feature_name.
            assertEquals(feature.getString("feature_name"), ((TextView) container.findViewById(R.id.toolbar_title)).getText().toString());
            // Each container is finished before the next feature's container is started.
            container.finish();
        }
    }

    /**
     * The drawer's Notifications entry shows the unread count; the screen lists the backend's
     * notifications a page at a time; a tap opens the collection, product or feature; having seen
     * them clears the badge.
     */
    @Test
    public void notificationsComeAPageAtATimeOpenWhatTheyNameAndClearTheBadge() throws Exception {
        // pages of 2 (the 7 notifications of stubs/data): the first page doesn't fill the list
        AppHost.startBackendWith("apps/brivadex-demo/notifications.json", "\"page_size\": 5", "\"page_size\": 2");
        AppHost.bindRequestService();
        AppHost.launch();
        main = AppHost.followNextActivity(20000);
        AppHost.settle(1500);
        View drawer = AppHost.openDrawer(main);
        // The drawer row shows the unread count, 7, beside its title.
        assertEquals(Arrays.asList("Notifications", "7"), AppHost.visibleTexts(entry(drawer, "Notifications")));
        tap(entry(drawer, "Notifications"));
        Activity notifications = AppHost.followNextActivity(5000);
        RecyclerView list = notifications.findViewById(R.id.pull_notifications_recylerview);
        // More than 2 items means pages were loaded beyond the first.
        AppHost.waitFor("the pages that fill the list", () -> list.getAdapter().getItemCount() > 2, 10000);
        AppHost.waitFor("every page", () -> {
            // Each poll scrolls far down to trigger the next page; 7 notifications in pages of 2
            // take four loads (2+2+2+1).
            list.scrollBy(0, 10000);
            return list.getAdapter().getItemCount() == 7;
        }, 10000);
        list.scrollToPosition(6);
        AppHost.settle(500);
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(texts(notifications).contains("Welcome"));

        // Scrolls back to the top so the tapped rows are attached.
        list.scrollToPosition(0);
        AppHost.settle(200);
        AccountScreens.tap(list, "Summer sale");
        Intent collection = nextStarted(ProductActivity.class);
        // The collection arrives as a CategoryModel under the key from the categorymodel string.
        assertEquals("gid://shopify/Collection/302", ((CategoryModel) collection.getParcelableExtra(main.getString(R.string.categorymodel))).getCategory_id());
        AccountScreens.tap(list, "Back in stock");
        assertEquals("gid://shopify/Product/1003", ((ProductModel) nextStarted(ProductDetailsActivity.class).getParcelableExtra("TAG")).getProduct_id());
        AccountScreens.tap(list, "Your wishlist");
        JSONObject feature = new JSONObject(nextStarted(MainActivityContainer.class).getStringExtra("feature_details"));
        assertEquals("CONTAINER_WISHLIST", feature.getString("container_id"));

        notifications.finish();
        AppHost.settle(500);
        // After the screen has been seen and closed, the drawer row shows only its title.
        assertEquals(Arrays.asList("Notifications"), AppHost.visibleTexts(entry(AppHost.openDrawer(main), "Notifications")));
    }

    /** The notifications screen without the backend offers to try again, and a retry with it back lists them. */
    @Test
    public void notificationsOfferARetryWhenTheBackendCantBeReached() throws Exception {
        main = AccountScreens.startApp();
        View drawer = AppHost.openDrawer(main);
        // The backend goes down after the drawer is open, so only the notifications request fails.
        AppHost.backendDown();
        tap(entry(drawer, "Notifications"));
        Activity notifications = AppHost.followNextActivity(5000);
        String retry = main.getString(R.string.tryagain);
        AppHost.waitFor("the error", () -> texts(notifications).contains(retry), 10000);
        assertTrue(texts(notifications).contains(main.getString(R.string.base_url_failure)));

        // Points the backend property back at the running server so the retry can reach it.
        System.setProperty(Backend.PROPERTY, AppHost.server.baseUrl());
        AccountScreens.tap(notifications, retry);
        RecyclerView list = notifications.findViewById(R.id.pull_notifications_recylerview);
        // At least 5 items, the page size of the unedited configuration, means the first page
        // loaded.
        AppHost.waitFor("the first page", () -> list.getAdapter().getItemCount() >= 5, 10000);
        assertFalse(texts(notifications).contains(retry));
    }

    /** The account's settings switch turns notifications off, reports it, and is still off after a restart. */
    @Test
    public void theNotificationSwitchKeepsItsStateAcrossARestartAndReportsTheChoice() throws Exception {
        main = AccountScreens.startApp();
        CompoundButton notificationSwitch = openSettings();
        assertTrue(notificationSwitch.isChecked());
        notificationSwitch.performClick();
        // The click turns the switch off and reports it as the last logged event, with enabled as
        // the string "false".
        assertFalse(notificationSwitch.isChecked());
        List<JSONObject> events = PAEventLogger.getInstance(main).getEvents();
        JSONObject reported = events.get(events.size() - 1);
        assertEquals("notification_consent", reported.getString("event"));
        assertEquals("false", reported.getString("enabled"));

        // Launches the app again to show the switch's state is kept across a restart.
        AppHost.launch();
        main = AppHost.followNextActivity(20000);
        AppHost.settle(500);
        assertFalse(openSettings().isChecked());
    }

    /** From the drawer: My Account, then its settings row; the settings screen's switch. */
    private CompoundButton openSettings() {
        // My Account opens a screen whose notification row opens the settings screen; each start
        // is followed in turn.
        tap(entry(AppHost.openDrawer(main), "My Account"));
        Activity account = AppHost.followNextActivity(5000);
        AppHost.settle(500);
        account.findViewById(R.id.profile_35_notification_relativeLayout).performClick();
        Activity settings = AppHost.followNextActivity(5000);
        return settings.findViewById(R.id.settings_notification_switch);
    }

    private static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The drawer's entry (its whole row) with that title. */
    private static View entry(View drawer, String title) {
        // Only rows attached to the list are checked; no match throws an AssertionError.
        RecyclerView list = drawer.findViewById(R.id.menu_layout_drawer_ListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.drawer_title_textView);
            if (title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    private void tap(View view) {
        view.performClick();
        // Clicks the view itself, not a clickable ancestor, then runs AppHost.frames on the main
        // screen.
        AppHost.frames(main, 400);
    }

    private static Intent nextStarted(Class<? extends Activity> type) {
        // Each call takes the next recorded intent, so checks must follow taps in the same order.
        Intent next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
