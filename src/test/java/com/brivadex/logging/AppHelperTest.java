/*
 * Tests AppHelper against the shop app details read from stubs/data and cached in shared
 * preferences before the helper is obtained. The tests cover feature lookup by id and by key, the
 * menu tabs, price and percentage formatting and card masking. They also cover recognising and
 * taking apart shop links, the notification switch and screen tracking. cacheAppDetails is static
 * and package-visible, so it can be called without a test instance.
 */
package com.brivadex.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivadex.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The app helper reads the cached app details (stubs/data's shop app) and formats for the screens. */
@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    private Context context;
    private AppHelper helper;

    /** Caches the stand-in backend's app details as the start screen does. */
    static void cacheAppDetails(Context context) throws Exception {
        // The path is resolved against the working directory, so the tests must run where
        // stubs/data is reachable.
        String details = new String(Files.readAllBytes(Paths.get("stubs/data/apps/brivadex-demo/details.json")), StandardCharsets.UTF_8);
        // commit writes synchronously, so the details are stored before AppHelper.getInstance is
        // called in setUp.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.review_client_details), details).commit();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cacheAppDetails(context);
        helper = AppHelper.getInstance(context);
    }

    @Test
    public void featuresAreFoundByAppFeatureIdOrTypeAndTabsFollowMenuTabs() throws Exception {
        assertEquals("Home", helper.getFeatureById("101").getString("feature_name"));
        assertEquals("104", helper.getFeatureByKey(context.getString(R.string.config_shop_cart)).getString("app_feature_id"));
        // An unknown id gives null from getFeatureById but an empty string from getFeatureJson.
        assertNull(helper.getFeatureById("999"));
        assertEquals("", helper.getFeatureJson("999"));

        JSONArray tabs = helper.getMenuTabs();
        // The five tabs keep the menu's order: feature 101 first and 105 last.
        assertEquals(5, tabs.length());
        assertEquals("101", tabs.getJSONObject(0).getString("app_feature_id"));
        assertEquals("105", tabs.getJSONObject(4).getString("app_feature_id"));
        assertTrue(helper.isTabFeature("103"));
        assertTrue(helper.isContainerFeature("106"));
        assertFalse(helper.isContainerFeature("102"));
        assertFalse(helper.isContainerFeature("999"));
    }

    @Test
    public void pricesUseTheShopsMoneyFormatAndDiscountsAreWholePercents() {
        // 1249.5 gains a thousands separator and two decimals, and 49 gets .00, with or without
        // the second argument.
        assertEquals("$1,249.50", helper.formatPrice("1249.5", "product.price"));
        assertEquals("$49.00", helper.formatPrice("49"));
        // The percentage rounds to the nearest whole number: 12.6 gives 13.
        assertEquals("13", helper.formatPercentage("12.6"));
        // Text that is not a number comes back unchanged.
        assertEquals("n/a", helper.formatPrice("n/a"));
        // Only the last group of four digits stays; the other groups become asterisks.
        assertEquals("**** **** **** 4242", helper.maskCardNumber("4242 4242 4242 4242"));
    }

    @Test
    public void linksOfTheShopAreRecognisedAndTakenApart() {
        assertTrue(helper.isShopHost(context, "shop.brivadex.example"));
        // A full URL with a www prefix and a path counts, as does the bare host.
        assertTrue(helper.isShopHost(context, "https://www.shop.brivadex.example/products/linen-shirt"));
        assertTrue(helper.isShopHost(context, "brivadex-demo.myshopify.com"));
        assertFalse(helper.isShopHost(context, "elsewhere.example"));
        // getPathValue returns the segment after the named one, with the query cut off.
        assertEquals("linen-shirt", helper.getPathValue("https://shop.brivadex.example/products/linen-shirt?title=Shirt", "products"));
        assertEquals("Shirt", helper.getQueryValue("https://shop.brivadex.example/products/linen-shirt?title=Shirt", "title"));
        // A path starting with a slash is joined to the shop's base URL.
        assertEquals("https://shop.brivadex.example/pages/about", helper.prepareWebUrl("/pages/about"));
    }

    @Test
    public void theNotificationChoiceIsKeptAndEventsAreRecorded() {
        // In the cases checked, either flag being true turns notifications off.
        assertTrue(helper.notificationsEnabled(false, false));
        assertFalse(helper.notificationsEnabled(true, false));
        assertFalse(helper.notificationsEnabled(false, true));

        // trackScreen both sets the current screen and appends a screen_view event to the recent
        // events.
        helper.trackScreen("Home", context);
        assertEquals("Home", helper.getCurrentScreen());
        java.util.List<String> events = helper.getRecentEvents();
        assertTrue(events.get(events.size() - 1).startsWith("screen_view Home"));
    }
}
