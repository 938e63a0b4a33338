/*
 * Checks the app's resources against its configuration and its compiled classes. The first test
 * reads the app object from stubs/data. It requires the app id, the app key and each feature key
 * in the string resources to match it, mapping each feature_id to the first layout_id seen. Two
 * more tests inflate the main menu and both announcement layouts and check the view and
 * layout-params types that screens cast to. The last walks target/classes for concrete activities
 * that have no manifest entry.
 */
package com.brivadex.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.brivadex.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources' values that configuration agrees with, and the menu the screens look items up in. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Wrapped in AppTheme so the appcompat PopupMenu and the inflated layouts can resolve the
     * theme attributes they use.
     */
    private final Context context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void identityAndFeatureKeysAgreeWithTheAppConfiguration() throws Exception {
        JSONObject app = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/data/apps/brivadex-demo/details.json")), StandardCharsets.UTF_8)).getJSONObject("app");
        assertEquals(app.getString("app_id"), context.getString(R.string.app_id));
        assertEquals(app.getString("app_key"), context.getString(R.string.app_key));

        Map<String, String> layoutByFeatureId = new HashMap<>();
        JSONArray features = app.getJSONArray("features");
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            // putIfAbsent keeps the first layout for a feature_id that appears more than once, so
            // later duplicates cannot change the expected layout.
            layoutByFeatureId.putIfAbsent(feature.getString("feature_id"), feature.getString("layout_id"));
        }
        int[] featureKeys = {R.string.config_shop_home, R.string.config_shop_categories, R.string.config_shop_cart,
                R.string.config_shop_fav, R.string.config_shop_profile, R.string.config_shop_more,
                R.string.config_shop_image_gallery};
        for (int key : featureKeys) {
            // The key's own value is the failure message, naming the feature that is missing.
            assertTrue(context.getString(key), layoutByFeatureId.containsKey(context.getString(key)));
        }
        // The home tab opens HomeFragment2 (layout_id_home_2) and the cart CartFragment (layout_id_cart_2).
        assertEquals(context.getString(R.string.layout_id_home_2),
                layoutByFeatureId.get(context.getString(R.string.config_shop_home)));
        assertEquals(context.getString(R.string.layout_id_cart_2),
                layoutByFeatureId.get(context.getString(R.string.config_shop_cart)));
    }

    @Test
    public void mainMenuHasTheItemsAndCartBadgesTheScreensLookUp() {
        // The PopupMenu only supplies a MenuInflater and a Menu outside an activity; its anchor
        // view is never shown.
        PopupMenu popup = new PopupMenu(context, new View(context));
        popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
        Menu menu = popup.getMenu();
        assertNotNull(menu.findItem(R.id.action_search));
        assertNotNull(menu.findItem(R.id.action_product_grid_list_view));
        // The cart item carries an action view, and the badge TextView is found inside it by id.
        View cart = menu.findItem(R.id.action_cart).getActionView();
        assertTrue(cart.findViewById(R.id.cart_custom_menu_textView) instanceof TextView);
        TextView edit = menu.findItem(R.id.action_cart_edit).getActionView().findViewById(R.id.cart_edit_custom_menu_textView);
        assertEquals(context.getString(R.string.edit), edit.getText().toString());
    }

    @Test
    public void announcementLayoutsGiveTheContainerTypesTheHomeScreenCasts() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View two = inflater.inflate(R.layout.home_page_announcement_2_layout, null);
        // Layout 2 has a LinearLayout at that id, so its inner layout takes LinearLayout params;
        // layout 1 uses RelativeLayout. A cast to the wrong params type would fail at run time.
        assertTrue(two.findViewById(R.id.home_page_announcement_layout) instanceof android.widget.LinearLayout);
        assertTrue(two.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout).getLayoutParams()
                instanceof android.widget.LinearLayout.LayoutParams);
        View one = inflater.inflate(R.layout.home_page_announcement_1_layout, null);
        assertTrue(one.findViewById(R.id.home_page_announcement_layout) instanceof android.widget.RelativeLayout);
        assertTrue(one.findViewById(R.id.home_page_announcement_inner_title_textView).getLayoutParams()
                instanceof android.widget.RelativeLayout.LayoutParams);
    }

    /** Every screen (activity class) of the app has its manifest entry, or starting it fails on a device. */
    @Test
    public void everyActivityOfTheAppIsDeclared() throws Exception {
        // Compiled classes are read from target/classes, relative to the working directory.
        java.nio.file.Path classes = Paths.get("target/classes");
        java.util.List<String> undeclared = new java.util.ArrayList<>();
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(classes.resolve("com/brivadex"))) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                // A file such as a/b/C.class becomes a.b.C.class; the six-character .class suffix
                // is cut below.
                String name = classes.relativize(file).toString().replace('/', '.');
                if (!name.endsWith(".class")) {
                    continue;
                }
                // Passing false skips static initialisation, so loading a class here runs none of
                // its code.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, getClass().getClassLoader());
                // BaseActivity is the screens' base class, never started itself
                if (android.app.Activity.class.isAssignableFrom(type) && !java.lang.reflect.Modifier.isAbstract(type.getModifiers())
                        && type != com.brivadex.activities.BaseActivity.class) {
                    try {
                        // getActivityInfo throws NameNotFoundException when the manifest does not
                        // declare the component.
                        context.getPackageManager().getActivityInfo(new android.content.ComponentName(context, type), 0);
                    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                        undeclared.add(type.getName());
                    }
                }
            }
        }
        // Comparing with an empty list puts every undeclared class name in the failure message.
        assertEquals(java.util.Collections.emptyList(), undeclared);
    }
}
