/*
 * Tests MainPagerAdapter, which turns a JSONArray of tab objects into fragments held by a
 * FragmentActivity's support FragmentManager. Each tab object carries app_feature_id, feature_id,
 * layout_id and feature_name. screenFor maps the feature id and the layout id to a screen
 * constant, getFragment builds and caches one fragment per position, and lookups work by either
 * id. The last test edits the same array in place, then calls resetTabs followed by refreshTabs,
 * after which the adapter counts three tabs.
 */
package com.brivadex.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivadex.R;
import com.brivadex.cart.ImageGridFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPagerAdapterTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // A set-up FragmentActivity provides the support FragmentManager and the resources the
        // adapter reads.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private JSONObject tab(String appFeatureId, String featureId, String layoutId, String name) throws Exception {
        return new JSONObject()
                .put("app_feature_id", appFeatureId)
                .put("feature_id", featureId)
                .put("layout_id", layoutId)
                .put("feature_name", name);
    }

    private JSONObject tab(String appFeatureId, int featureId, int layoutId, String name) throws Exception {
        // Resource ids become their string values; a layout of 0 means no layout and is written as
        // an empty string.
        return tab(appFeatureId, activity.getString(featureId), layoutId == 0 ? "" : activity.getString(layoutId), name);
    }

    private MainPagerAdapter adapter(JSONArray tabs) {
        return new MainPagerAdapter(activity.getSupportFragmentManager(), activity, tabs);
    }

    @Test
    public void eachTabGetsTheScreenOfItsFeatureAndLayout() throws Exception {
        MainPagerAdapter adapter = adapter(new JSONArray());
        // The same home feature gives three screens: layout 3, layout 2, and the empty layout,
        // which falls to the plain HOME.
        assertEquals(MainPagerAdapter.HOME_GRID, adapter.screenFor(tab("1", R.string.config_shop_home, R.string.layout_id_home_3, "")));
        assertEquals(MainPagerAdapter.HOME_2, adapter.screenFor(tab("1", R.string.config_shop_home, R.string.layout_id_home_2, "")));
        assertEquals(MainPagerAdapter.HOME, adapter.screenFor(tab("1", R.string.config_shop_home, 0, "")));
        assertEquals(MainPagerAdapter.CART_1, adapter.screenFor(tab("2", R.string.config_shop_cart, R.string.layout_id_cart_2, "")));
        assertEquals(MainPagerAdapter.SHOPPING_CART, adapter.screenFor(tab("2", R.string.config_shop_cart, R.string.screens_layout_id_cart_3, "")));
        assertEquals(MainPagerAdapter.CART_2, adapter.screenFor(tab("2", R.string.config_shop_cart, 0, "")));
        assertEquals(MainPagerAdapter.CATEGORY_GRID, adapter.screenFor(tab("3", R.string.config_shop_categories, R.string.layout_id_category_4, "")));
        assertEquals(MainPagerAdapter.CATEGORY_LIST, adapter.screenFor(tab("3", R.string.config_shop_categories, R.string.layout_id_category_3, "")));
        assertEquals(MainPagerAdapter.CATEGORY_DEFAULT, adapter.screenFor(tab("3", R.string.config_shop_categories, 0, "")));
        assertEquals(MainPagerAdapter.PROFILE, adapter.screenFor(tab("4", R.string.config_shop_profile, 0, "")));
        assertEquals(MainPagerAdapter.MORE, adapter.screenFor(tab("5", R.string.config_shop_more, 0, "")));
        assertEquals(MainPagerAdapter.WISHLIST, adapter.screenFor(tab("6", R.string.config_shop_fav, 0, "")));
        assertEquals(MainPagerAdapter.GALLERY, adapter.screenFor(tab("7", R.string.config_shop_image_gallery, 0, "")));
        // Raw feature ids "31" and "32", with no resource behind them, map to notifications and
        // search.
        assertEquals(MainPagerAdapter.NOTIFICATIONS, adapter.screenFor(tab("8", "31", "", "")));
        assertEquals(MainPagerAdapter.SEARCH, adapter.screenFor(tab("9", "32", "", "")));
        // Feature "4" with layout "webview_v1" maps to EMPTY, yet the later tests still get a
        // fragment with arguments for such a tab.
        assertEquals(MainPagerAdapter.EMPTY, adapter.screenFor(tab("10", "4", "webview_v1", "")));
    }

    @Test
    public void tabFragmentsAreBuiltOnceWithTheirTabArguments() throws Exception {
        JSONArray tabs = new JSONArray()
                .put(tab("109", R.string.config_shop_image_gallery, 0, "Gallery"))
                .put(tab("110", "4", "webview_v1", "About us"));
        MainPagerAdapter adapter = adapter(tabs);

        // The count equals the number of tab objects, here 2.
        assertEquals(2, adapter.getCount());
        assertEquals("About us", adapter.getPageTitle(1).toString());
        Fragment gallery = adapter.getFragment(0);
        assertTrue(gallery instanceof ImageGridFragment);
        // A second call returns the same instance, so fragments are built once per position.
        assertSame(gallery, adapter.getFragment(0));
        assertEquals(0, gallery.getArguments().getInt("page_position"));
        assertEquals("109", gallery.getArguments().getString("app_feature_id"));
        // Besides the tab's own fields, the arguments carry typeOfCart set to "primary".
        assertEquals("primary", gallery.getArguments().getString("typeOfCart"));
        // feature_details holds the whole tab object as a JSON string, so feature_name can be read
        // back from it.
        assertEquals("Gallery", new JSONObject(gallery.getArguments().getString("feature_details")).getString("feature_name"));
        assertEquals(1, adapter.getFragment(1).getArguments().getInt("page_position"));
        // A position past the last tab gives null instead of throwing.
        assertNull(adapter.getFragment(2));
    }

    @Test
    public void tabsAreFoundByFeatureIdOrAppFeatureId() throws Exception {
        JSONArray tabs = new JSONArray()
                .put(tab("109", R.string.config_shop_image_gallery, 0, "Gallery"))
                .put(tab("110", "4", "webview_v1", "About us"));
        MainPagerAdapter adapter = adapter(tabs);

        assertSame(adapter.getFragment(0), adapter.getFragmentByFeatureId(activity.getString(R.string.config_shop_image_gallery)));
        // findFragment accepts either the app_feature_id "110" or the feature_id "4" of the same
        // tab.
        assertSame(adapter.getFragment(1), adapter.findFragment("110"));
        assertSame(adapter.getFragment(1), adapter.findFragment("4"));
        // An unknown feature id gives null.
        assertNull(adapter.getFragmentByFeatureId("no-such-feature"));
    }

    @Test
    public void aResetRebuildsOnlyTheTabsWhoseFeatureChanged() throws Exception {
        JSONArray tabs = new JSONArray()
                .put(tab("109", R.string.config_shop_image_gallery, 0, "Gallery"))
                .put(tab("110", "4", "webview_v1", "About us"));
        MainPagerAdapter adapter = adapter(tabs);
        Fragment gallery = adapter.getFragment(0);
        Fragment about = adapter.getFragment(1);

        // Position 1 changes its app_feature_id from 110 to 111, and a fourth object is appended
        // at position 2.
        tabs.put(1, tab("111", "4", "webview_v1", "Shipping"));
        tabs.put(tab("112", R.string.config_shop_image_gallery, 0, "Lookbook"));
        // resetTabs and then refreshTabs; the counts and fragments below are read only after both
        // calls.
        adapter.resetTabs();
        adapter.refreshTabs();

        assertEquals(3, adapter.getCount());
        // The gallery tab is unchanged, so its fragment is kept; the tab whose app_feature_id
        // changed gets a new fragment.
        assertSame(gallery, adapter.getFragment(0));
        assertTrue(about != adapter.getFragment(1));
        assertEquals("111", adapter.getFragment(1).getArguments().getString("app_feature_id"));
        assertTrue(adapter.getFragment(2) instanceof ImageGridFragment);
    }
}
