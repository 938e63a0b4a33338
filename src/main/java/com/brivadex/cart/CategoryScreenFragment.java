package com.brivadex.cart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.adapters.CategoryRecyclerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.DynamicLayoutUtility;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.LayoutModel;

/**
 * The common part of the category screens: shows a level of the category tree through
 * CategoryRecyclerAdapter. The level comes from the arguments (a sub-category list under the key
 * R.string.list and its configuration under R.string.config, as a category with sub-categories
 * opens them), or else from the categories feature of the app configuration (the feature of the
 * app_feature_id argument, or the shop's categories feature): its elements_json holds the
 * configuration and the list of root categories. The subclasses choose the list's layout manager.
 */
public abstract class CategoryScreenFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private ArrayList<LayoutModel> categories = new ArrayList<>();
    private CategoryConfigModel config;
    private String layoutId = "";
    private boolean loaded;

    /** The layout manager of the category list. */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        recyclerView = view.findViewById(R.id.category_list_recyclerView);
        emptyView = view.findViewById(R.id.category_list_empty_textView);
        recyclerView.setLayoutManager(createLayoutManager());
        loadCategories();
        return view;
    }

    /** Reads the categories (again) and shows them. */
    public void loadCategories() {
        if (getContext() == null) {
            return;
        }
        readCategories();
        loaded = true;
        if (recyclerView == null) {
            return;
        }
        boolean empty = categories.isEmpty() || config == null || config.getTheme_model() == null;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            boolean rootLevel = getArguments() == null || !getArguments().getBoolean("isSubcategory", false);
            recyclerView.setAdapter(new CategoryRecyclerAdapter(getContext(), categories, rootLevel, config, layoutId,
                    getString(R.string.config_shop_categories)));
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    ArrayList<LayoutModel> getCategories() {
        return categories;
    }

    @SuppressWarnings("unchecked")
    private void readCategories() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        layoutId = args.getString("layout_id", "");
        String listKey = getString(R.string.list);
        String configKey = getString(R.string.config);
        if (args.containsKey(listKey)) {
            ArrayList<LayoutModel> list = args.getParcelableArrayList(listKey);
            categories = list == null ? new ArrayList<LayoutModel>() : list;
            config = args.getParcelable(configKey);
            if (config == null) {
                config = DynamicLayoutUtility.getInstance().getCategoryThemeConfig(new JSONObject(), null);
            }
            return;
        }
        JSONObject feature = categoriesFeature(args.getString("app_feature_id", ""));
        categories = new ArrayList<>();
        config = null;
        if (feature == null) {
            return;
        }
        if (TextUtils.isEmpty(layoutId)) {
            layoutId = feature.optString("layout_id", "");
        }
        JSONObject elements = feature.optJSONObject("elements_json");
        if (elements == null) {
            return;
        }
        DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();
        JSONObject configuration = elements.optJSONObject("configuration");
        config = layoutUtility.getCategoryThemeConfig(configuration == null ? new JSONObject() : configuration, null);
        JSONArray roots = FeatureElements.firstArray(elements);
        if (roots != null && roots.length() > 0) {
            ArrayList<LayoutModel> list = layoutUtility.getCategoryElementsList(getContext(), roots, "-1");
            if (list != null) {
                categories = list;
            }
        }
    }

    /** The feature of the given app feature id, else the shop's categories feature; or null. */
    private JSONObject categoriesFeature(String appFeatureId) {
        JSONObject feature = null;
        try {
            if (!TextUtils.isEmpty(appFeatureId)) {
                feature = cartAnalytics.getFeatureById(appFeatureId);
            }
            if (feature == null || !feature.has("elements_json")) {
                feature = cartAnalytics.getFeatureByKey(getString(R.string.config_shop_categories));
            }
        } catch (Exception e) {
            feature = null;
        }
        return feature;
    }
}
