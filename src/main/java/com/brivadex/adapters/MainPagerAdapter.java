package com.brivadex.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivadex.R;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.view.SlidingTabLayout;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The pages of the main screen's tabs. Each tab of the menu configuration (feature_id,
 * app_feature_id, layout_id, feature_name and an optional icon {url}) becomes the screen of its
 * feature, chosen by feature id and layout id as the container screen chooses it, and made by the
 * FragmentManager's fragment factory from the screen's class name. Every tab fragment gets the
 * arguments page_position, app_feature_id, feature_details and typeOfCart="primary". Fragments
 * are created once per position and kept.
 */
public class MainPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabIconProvider {

    static final String CART = "com.brivadex.cart.";
    static final String HOME = CART + "HomeFragment";
    static final String HOME_2 = CART + "HomeFragment2";
    static final String HOME_GRID = CART + "HomeGridFragment";
    static final String CART_1 = CART + "CartFragment";
    static final String CART_2 = CART + "CartFragment2";
    static final String SHOPPING_CART = CART + "ShoppingCartFragment";
    static final String CATEGORY_GRID = CART + "CategoryGridFragment";
    static final String CATEGORY_LIST = CART + "CartAdapter";
    static final String CATEGORY_DEFAULT = CART + "DefaultCategoryFragment";
    static final String PROFILE = CART + "ProfileFragment";
    static final String MORE = CART + "MoreFragment";
    static final String WISHLIST = CART + "WishListFragment";
    static final String GALLERY = CART + "ImageGridFragment";
    static final String NOTIFICATIONS = CART + "PullNotificationsFragment";
    static final String SEARCH = CART + "SearchFragment";
    static final String EMPTY = Fragment.class.getName();

    private final Context context;
    private final FragmentManager fragmentManager;
    private final JSONArray tabs;
    private final Map<Integer, Fragment> fragments = new HashMap<>();
    /** The feature id each cached fragment was built for; a reset drops the ones that changed. */
    private final Map<Integer, String> builtFor = new HashMap<>();
    private int count;

    @SuppressWarnings("deprecation")
    public MainPagerAdapter(FragmentManager fragmentManager, Activity activity, JSONArray tabItems) {
        super(fragmentManager);
        this.context = activity;
        this.fragmentManager = fragmentManager;
        this.tabs = tabItems == null ? new JSONArray() : tabItems;
        this.count = this.tabs.length();
    }

    @Override
    public int getCount() {
        return count;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public long getItemId(int position) {
        // The feature of the tab is part of the id, so a tab whose feature changes gets a new page.
        return ((long) tabKey(position).hashCode() << 8) + position;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            // A fragment restored by the FragmentManager replaces the one built here.
            fragments.put(position, (Fragment) item);
            builtFor.put(position, tabKey(position));
        }
        return item;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return fragments.containsValue(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject tab = tab(position);
        return tab == null ? "" : tab.optString("feature_name", "");
    }

    /** The fragment of a tab, built on first use; null for a position without a tab. */
    public Fragment getFragment(int position) {
        if (position < 0 || position >= count) {
            return null;
        }
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = createFragment(position);
            fragments.put(position, fragment);
            builtFor.put(position, tabKey(position));
        }
        return fragment;
    }

    /** The fragment of the tab whose feature_id is the given one, or null. */
    public Fragment getFragmentByFeatureId(String featureId) {
        int position = indexOf("feature_id", featureId);
        return position == -1 ? null : getFragment(position);
    }

    /** The fragment of the tab with this app_feature_id, else with this feature_id; or null. */
    public Fragment findFragment(String featureId) {
        int position = indexOf("app_feature_id", featureId);
        if (position == -1) {
            position = indexOf("feature_id", featureId);
        }
        return position == -1 ? null : getFragment(position);
    }

    /**
     * Re-reads the tab list (the configuration may have changed): the page count follows it and
     * the fragments of tabs whose feature changed are dropped, to be rebuilt.
     */
    public void resetTabs() {
        count = tabs.length();
        for (Integer position : new java.util.ArrayList<>(fragments.keySet())) {
            if (position >= count || !tabKey(position).equals(builtFor.get(position))) {
                fragments.remove(position);
                builtFor.remove(position);
            }
        }
    }

    /** Builds the fragments of the tabs that have none after a reset. */
    public void refreshTabs() {
        for (int position = 0; position < count; position++) {
            getFragment(position);
        }
    }

    @Override
    public void loadTabIcon(int position, ImageView iconView) {
        JSONObject tab = tab(position);
        String icon = "";
        if (tab != null) {
            // The feature's icon: {url, color}, or a plain URL.
            JSONObject iconObject = tab.optJSONObject("icon");
            icon = iconObject != null ? iconObject.optString("url", "") : tab.optString("icon", "");
        }
        if (TextUtils.isEmpty(icon) || !icon.startsWith("http")) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(icon).into(iconView);
        }
    }

    private Fragment createFragment(int position) {
        JSONObject tab = tab(position);
        if (tab == null) {
            tab = new JSONObject();
        }
        String screen = screenFor(tab);
        Fragment fragment = null;
        if (PROFILE.equals(screen)) {
            try {
                fragment = AppDetailsHelper.getInstance().getProfileFragment(context.getApplicationContext(), tab);
            } catch (Exception ignored) {
            }
        }
        if (fragment == null) {
            fragment = fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), screen);
        }
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putInt("page_position", position);
        args.putString("app_feature_id", tab.optString("app_feature_id", ""));
        args.putString("feature_details", tab.toString());
        args.putString("typeOfCart", "primary");
        args.putBoolean("is_MainActivityContainer", false);
        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /** The class name of a tab's screen, by feature id and layout id. */
    String screenFor(JSONObject tab) {
        String featureId = tab.optString("feature_id", "");
        String layoutId = tab.optString("layout_id", "");
        if (is(R.string.config_shop_home, featureId)) {
            if (is(R.string.layout_id_home_3, layoutId)) {
                return HOME_GRID;
            } else if (is(R.string.layout_id_home_2, layoutId)) {
                return HOME_2;
            }
            return HOME;
        } else if (is(R.string.config_shop_cart, featureId)) {
            if (is(R.string.layout_id_cart_2, layoutId)) {
                return CART_1;
            } else if (is(R.string.screens_layout_id_cart_3, layoutId)) {
                return SHOPPING_CART;
            }
            return CART_2;
        } else if (is(R.string.config_shop_categories, featureId)) {
            if (is(R.string.layout_id_category_4, layoutId)) {
                return CATEGORY_GRID;
            } else if (is(R.string.layout_id_category_2, layoutId) || is(R.string.layout_id_category_3, layoutId)) {
                return CATEGORY_LIST;
            }
            return CATEGORY_DEFAULT;
        } else if (is(R.string.config_shop_profile, featureId)) {
            return PROFILE;
        } else if (is(R.string.config_shop_more, featureId)) {
            return MORE;
        } else if (is(R.string.config_shop_fav, featureId)) {
            return WISHLIST;
        } else if (is(R.string.config_shop_image_gallery, featureId)) {
            return GALLERY;
        } else if ("31".equals(featureId) || "27".equals(featureId)) {
            return NOTIFICATIONS;
        } else if ("32".equals(featureId)) {
            return SEARCH;
        }
        // A feature without a screen of its own shows an empty page.
        return EMPTY;
    }

    private boolean is(int resId, String value) {
        return !TextUtils.isEmpty(value) && context.getString(resId).equalsIgnoreCase(value);
    }

    private JSONObject tab(int position) {
        return position >= 0 && position < tabs.length() ? tabs.optJSONObject(position) : null;
    }

    private String tabKey(int position) {
        JSONObject tab = tab(position);
        return tab == null ? "" : tab.optString("app_feature_id", "") + "|" + tab.optString("feature_id", "") + "|" + tab.optString("layout_id", "");
    }

    private int indexOf(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            JSONObject tab = tab(i);
            if (tab != null && value.equalsIgnoreCase(tab.optString(key, ""))) {
                return i;
            }
        }
        return -1;
    }
}
