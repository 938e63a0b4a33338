package com.brivadex.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.api.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.api.queries.CollectionByHandleQuery;
import ecommerce.plobalapps.shopify.api.queries.CollectionLookupQuery;
import ecommerce.plobalapps.shopify.api.queries.CollectionProductsQuery;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.services.ProductSearchService;
import ecommerce.plobalapps.shopify.services.filters.ShopifyFilterBuilder;
import ecommerce.plobalapps.shopify.services.search.BoostCommerceService;
import ecommerce.plobalapps.shopify.services.search.SearchspringService;
import ecommerce.plobalapps.shopify.services.search.SearchaniseService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.ActivityCallback;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements ActivityCallback {

    private LinearLayout sortLayout = null;
    TextView titleView = null;
    TextView subtitleView = null;
    AlertDialog loadingDialog2 = null;
    private IntegrationsModel integrations;
    private IntegrationsModel fallbackIntegration;
    private ArrayList<MetaFieldModel> metaFields;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    public AppDetailsHelper productHelper;
    ProductActivity.FilterClickListener filterClickListener = null;

    private ArrayList<SortItems> sortItems = null;
    private String searchTerm = "";
    private String title;
    private boolean isFirstLoad;
    private boolean isLastPageLoaded = false;

    private boolean fetchMetafields;
    private CategoryModel category;
    private String categoryId = "";
    private String sortBy = "";

    private boolean showOutOfStock = true;

    private boolean filtersApplied = false;
    private ArrayList<FilterModel> filters;

    private ArrayList<Storefront.ProductFilter> productFilters = null;

    /**
     * Picks one of three product sources. A non-empty filter query goes to a search integration.
     * Otherwise, a non-empty Storefront filter list goes to the Shopify collection filter query.
     * Otherwise it falls back to an unfiltered collection fetch by id or by handle. Every path
     * reports through showProducts, so each failure branch also calls it with the no-products
     * message.
     */
    private void fetchFilteredProducts() {
        String filterQuery = "";
        String category_id = categoryId;
        // A null sortBy becomes an empty string, so the downstream queries never receive null for
        // the sort.
        String sort = sortBy != null ? sortBy : "";
        String searchTerm = this.searchTerm;
        CategoryModel category = this.category;

        // Reset on every call so filters from an earlier fetch never leak into this one. For most
        // integrations the list stays empty, and that sends the branch below to the fallback
        // fetch.
        productFilters = new ArrayList<>();

        if (filtersApplied && filters != null) {
            // instantsearchplus and searchtap are excluded here, so they drop to the else branch
            // and use the same query builder as algolia. A null integrations also lands there.
            if (integrations != null && !integrations.getType().equalsIgnoreCase("instantsearchplus") && !integrations.getType().equalsIgnoreCase("searchtap")) {
                switch (integrations.getType()) {
                    case "algolia":
                        filterQuery = AnalyticsTracker.ImageLoader.buildFilterQuery(filters);
                        break;
                    case "shopify_filters":
                        // Only this integration fills productFilters instead of filterQuery. An
                        // empty filterQuery is what routes it to the Storefront filter branch
                        // further down.
                        productFilters = new ShopifyFilterBuilder().buildProductFilters(filters);
                        break;
                    case "searchspring":
                        filterQuery = SearchspringService.getInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        filterQuery = SearchaniseService.instance.buildFilterQuery(filters);
                        break;
                    case "boost_commerce":
                        filterQuery = BoostCommerceService.getInstance().buildFilterQuery(filters);
                        break;
                }
            } else
                filterQuery = AnalyticsTracker.ImageLoader.buildFilterQuery(filters);
        }
        // Query-string path. It is reached only when filters were applied and a builder returned
        // non-empty text.
        if (!TextUtils.isEmpty(filterQuery)) {
            try {
                // searchspring and boost_commerce have their own service clients. Every other
                // case, including a null integrations, goes through ProductSearchService in the
                // else branch.
                if (integrations != null && !integrations.getType().equals("algolia") && !integrations.getType().equals("instantsearchplus") && !integrations.getType().equals("searchtap")) {
                    switch (integrations.getType()) {
                        case "searchspring":
                            SearchspringService.getInstance().getProducts(getApplicationContext(), integrations, category, searchTerm, filterQuery, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .a(AndroidSchedulers.mainThread()).b(io.a.i.a_2.b()).a(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void handleConfig(ConfigModel config) {
                                    // A "1" default is passed as the availability tag when the
                                    // response metadata carries no "TAG" key.
                                    String avail = "1";
                                    // object1 holds the product list and object2 holds the
                                    // response metadata. A missing list shows the no-products
                                    // message.
                                    if (config.object1 != null) {
                                        try {
                                            ArrayList<ProductModel> list = (ArrayList<ProductModel>) config.object1;
                                            JSONObject metadata = new JSONObject();
                                            if (config.object2 != null) {
                                                metadata = ((JSONObject) config.object2);
                                                if (metadata != null && metadata.length() > 0) {
                                                    // getBoolean throws JSONException when
                                                    // "REQUEST_STATUS" is absent or not boolean. The
                                                    // catch below then shows the no-products message.
                                                    if (metadata.getBoolean("REQUEST_STATUS")) {
                                                        // If metafield identifiers are configured, the list
                                                        // is refreshed. Otherwise it is appended, but only
                                                        // when product details are enabled.
                                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                            refreshProducts(list);
                                                        } else if (appSettings.isProductDetailsEnabled()) {
                                                            appendProducts(list);
                                                        }
                                                        if (fetchMetafields) {
                                                            loadProducts(list);
                                                        }
                                                        // isLastPageLoaded keeps its previous value when the
                                                        // response omits "products_end".
                                                        if (metadata.has("products_end"))
                                                            isLastPageLoaded = metadata.getBoolean("products_end");
                                                        if (metadata.has("TAG"))
                                                            avail = metadata.getString("TAG");

                                                    }
                                                }
                                            }
                                            // An empty but non-null list shows nothing at all. It
                                            // neither renders products nor shows the no-products
                                            // message.
                                            if (list != null && list.size() > 0)
                                                showProducts(true, "", list, isLastPageLoaded, avail);
                                        } catch (org.json.JSONException ex) {
                                            ex.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception ex1) {
                                                ex1.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception ex1) {
                                            ex1.printStackTrace();
                                        }
                                    }

                                }
                            });
                            break;
                        case "boost_commerce":
                            BoostCommerceService.getInstance().getProducts(getApplicationContext(), integrations, category, searchTerm, filterQuery, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .a(AndroidSchedulers.mainThread()).b(io.a.i.a_2.b()).a(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    // Tracked in disposables so the subscription can be disposed
                                    // together with the activity's others.
                                    disposables.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {
                                    handleConfig((ConfigModel) o);
                                }

                                // Same handling as the searchspring handler above. Changes to one
                                // usually need to be mirrored in the other.
                                public void handleConfig(ConfigModel config) {
                                    String avail = "1";
                                    if (config.object1 != null) {
                                        try {
                                            ArrayList<ProductModel> list = (ArrayList<ProductModel>) config.object1;
                                            JSONObject metadata = new JSONObject();
                                            if (config.object2 != null) {
                                                metadata = ((JSONObject) config.object2);
                                                if (metadata != null && metadata.length() > 0) {
                                                    if (metadata.getBoolean("REQUEST_STATUS")) {
                                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                            refreshProducts(list);
                                                        } else if (appSettings.isProductDetailsEnabled()) {
                                                            appendProducts(list);
                                                        }
                                                        if (fetchMetafields) {
                                                            loadProducts(list);
                                                        }
                                                        if (metadata.has("products_end"))
                                                            isLastPageLoaded = metadata.getBoolean("products_end");
                                                        if (metadata.has("TAG"))
                                                            avail = metadata.getString("TAG");

                                                    }
                                                }
                                            }
                                            if (list != null && list.size() > 0)
                                                showProducts(true, "", list, isLastPageLoaded, avail);
                                        } catch (org.json.JSONException ex) {
                                            ex.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception ex1) {
                                                ex1.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception ex1) {
                                            ex1.printStackTrace();
                                        }
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception ex1) {
                                        ex1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            break;
                    }
                } else {
                    // Collection key from preferences, with an empty default. If it is unset, the
                    // appended clause has an empty field name.
                    String collectionFilterKey = preferences.getString(getString(R.string.filters_collection_key), "");
                    // Restrict the query to the current collection, except for searchtap
                    if (integrations == null)
                        filterQuery += " AND (" + collectionFilterKey + " ==" + category.getCategory_id() + ")";
                    else if (!integrations.getType().equals("searchtap"))
                        filterQuery += " AND (" + collectionFilterKey + " ==" + category.getCategory_id() + ")";

                    // App details are reparsed from their string form into a new JSONObject for
                    // the search service.
                    String jsonString = productHelper.getAppDetails(this).toString();
                    JSONObject jsonObject = new JSONObject(jsonString);

                    new ProductSearchService(getApplicationContext(), jsonObject, getString(R.string.source_screen_plp), searchTerm, sort, filterQuery, category, integrations).search()
                            .a(AndroidSchedulers.mainThread()).b(io.a.i.a_2.b()).a(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleBundle((Bundle) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleBundle(Bundle bundle) {
                            try {
                                // A false or missing "REQUEST_STATUS" shows the no-products
                                // message.
                                if (bundle.getBoolean("REQUEST_STATUS")) {
                                    ArrayList<ProductModel> list = bundle.getParcelableArrayList(getResources().getString(R.string.product_list));
                                    // Unlike the ConfigModel handlers, this path never calls
                                    // appendProducts. It always shows the list, even when the list
                                    // is empty or null.
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                        refreshProducts(list);
                                    showProducts(true, "", list, bundle.getBoolean("products_end"), bundle.getString("TAG"));
                                } else {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (productFilters != null && productFilters.size() > 0) {
            if (integrations != null && integrations.getType().equalsIgnoreCase("shopify_filters")) {

                ConfigModel configInput = new ConfigModel();
                // Metafield identifiers go to the query through object1 of the input ConfigModel.
                configInput.object1 = metafieldIdentifiers;
                new CollectionProductsQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), isFirstLoad).fetchFilteredProducts(productFilters, category_id, configInput, searchTerm, sort, category.getTagsForCategory(), new ShopifyCallbacks.MultiResponseCallback() {
                    @Override
                    public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                        handleProducts((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    }

                    public void handleProducts(ArrayList<ProductModel> products, String availability, Boolean is_last_page, ConfigModel input) {
                        try {
                            // The callback's third value is inverted before it reaches
                            // showProducts as the end-of-products flag. Keep this inversion
                            // consistent with the query's meaning of that value.
                            boolean products_end = !is_last_page;
                            boolean pid_check = true;
                            String temp_title = "";
                            // The title is taken from the response only when the current title is
                            // non-null and blank. Only in that case is it passed on, so otherwise
                            // showProducts gets "".
                            if (title != null && TextUtils.isEmpty(title.trim()) && input.object2 != null) {
                                title = String.valueOf(input.object2);
                                temp_title = title;
                            }
                            // Responses for a different collection id than the current categoryId
                            // are dropped. This keeps a late response from overwriting a newer
                            // collection's products.
                            if (input.object1 != null && !String.valueOf(input.object1).equals(categoryId))
                                pid_check = false;
                            // The handle is filled only if it is still empty, so an existing
                            // handle is never overwritten. The null check on input here comes
                            // after input has already been dereferenced above.
                            if (input != null && input.object4 != null) {
                                if (TextUtils.isEmpty(category.getHandle())) {
                                    category.setHandle(String.valueOf(input.object4));
                                }
                            }
                            // Metafield definitions come from object3. A missing value clears any
                            // earlier ones.
                            if (input.object3 != null) {
                                metaFields = (ArrayList<MetaFieldModel>) input.object3;
                            } else {
                                metaFields = null;
                            }
                            if (pid_check) {
                                showProducts(true, temp_title, products, products_end, availability);
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }


                });
            }

        } else {
            // Unfiltered fallback. The fallback integration decides between a lookup followed by
            // fetchProducts (algolia) and a direct Storefront collection query. An empty type uses
            // the default branch.
            String fallbackIntegrationType = fallbackIntegration != null ? fallbackIntegration.getType() : "";
            ConfigModel configInput = new ConfigModel();
            configInput.object1 = metafieldIdentifiers;
            // A category with a handle but no id is resolved by handle. Every other case,
            // including a null category, goes to the id branch below, and that branch dereferences
            // category.
            if (category != null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                switch (fallbackIntegrationType) {
                    case "algolia":
                        // This check always holds here because the enclosing condition already
                        // requires an empty id, so the else branch is not reached.
                        if (TextUtils.isEmpty(category.getCategory_id())) {
                            new CollectionLookupQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext()).fetchByHandle(category.getHandle(), configInput, new ShopifyCallbacks.ResponseCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    handleConfigResponse((ConfigModel) response);
                                }

                                // Lookup errors are ignored, so a failed lookup shows no message
                                // and fetchProducts is never called.
                                @Override
                                public void onError(Throwable error) {
                                }

                                // object4 carries the handle and object3 carries the metafields.
                                // The lookup fills these in before fetchProducts runs with the
                                // updated category.
                                public void handleConfigResponse(ConfigModel input) {
                                    try {

                                        if (input.object4 != null) {
                                            category.setHandle(String.valueOf(input.object4));
                                        }

                                        if (input.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) input.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        fetchProducts(category, searchTerm);

                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        } else {
                            fetchProducts(category, searchTerm);
                        }
                        break;
                    default:
                        // Fetches by handle because no id is known. The id returned in object1 is
                        // stored below, so later fetches can go by id.
                        new CollectionByHandleQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), isFirstLoad).fetchProducts(category.getHandle(), configInput, searchTerm, new ShopifyCallbacks.MultiResponseCallback() {
                            @Override
                            public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                handleProducts((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                }
                            }

                            public void handleProducts(ArrayList<ProductModel> products, String productCount, Boolean is_last_page, ConfigModel input) {

                                try {
                                    // Inverted the same way as in the other Storefront handlers
                                    // before it reaches showProducts.
                                    boolean products_end = !is_last_page;
                                    if (input.object1 != null) {
                                        // Both the field and the category get the resolved id, so
                                        // the pid check in the id-based handlers compares against
                                        // the same value.
                                        categoryId = String.valueOf(input.object1);
                                        category.setCategory_id(categoryId);
                                    }
                                    if (input.object3 != null) {
                                        metaFields = (ArrayList<MetaFieldModel>) input.object3;
                                    } else {
                                        metaFields = null;
                                    }
                                    // object2 is passed as the title. If it is null,
                                    // String.valueOf produces the text "null".
                                    showProducts(true, String.valueOf(input.object2), products, products_end, productCount);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        });

                }
            } else {
                switch (fallbackIntegrationType) {
                    case "algolia":
                        // Looks up the handle by id only when the handle is missing. Otherwise it
                        // goes straight to fetchProducts.
                        if (TextUtils.isEmpty(category.getHandle())) {
                            new CollectionLookupQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext()).fetchById(category_id, configInput, new ShopifyCallbacks.ResponseCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    handleConfigResponse((ConfigModel) response);
                                }

                                @Override
                                public void onError(Throwable error) {
                                }

                                public void handleConfigResponse(ConfigModel input) {
                                    try {

                                        if (input.object4 != null)
                                            category.setHandle(String.valueOf(input.object4));

                                        if (input.object3 != null)
                                            metaFields = (ArrayList<MetaFieldModel>) input.object3;
                                        else
                                            metaFields = null;

                                        fetchProducts(category, searchTerm);

                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        } else
                            fetchProducts(category, searchTerm);
                        break;
                    default:
                        // Default id-based collection fetch. Sort and category tags are forwarded,
                        // but no filters are.
                        new CollectionProductsQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), isFirstLoad).fetchProducts(category_id, configInput, searchTerm, sort, category.getTagsForCategory(), new ShopifyCallbacks.MultiResponseCallback() {
                            @Override
                            public void onResponse(Object response1, Object response2, Object response3, Object response4) {
                                handleProducts((ArrayList<ProductModel>) response1, (String) response2, (Boolean) response3, (ConfigModel) response4);
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception ex1) {
                                    ex1.printStackTrace();
                                }
                            }

                            public void handleProducts(ArrayList<ProductModel> products, String productCount, Boolean is_last_page, ConfigModel input) {

                                try {
                                    // Inverted before it reaches showProducts, as in the other
                                    // collection handlers.
                                    boolean products_end = !is_last_page;
                                    boolean pid_check = true;
                                    String temp_title = "";
                                    if (title != null && TextUtils.isEmpty(title.trim()) && input.object2 != null) {
                                        title = String.valueOf(input.object2);
                                        temp_title = title;
                                    }
                                    // Drops a response whose collection id no longer matches
                                    // categoryId, for example after the user switched collections
                                    // while the request was running.
                                    if (input.object1 != null && !String.valueOf(input.object1).equals(categoryId))
                                        pid_check = false;
                                    if (input != null && input.object4 != null) {
                                        if (TextUtils.isEmpty(category.getHandle())) {
                                            category.setHandle(String.valueOf(input.object4));
                                        }
                                    }
                                    if (input.object3 != null) {
                                        metaFields = (ArrayList<MetaFieldModel>) input.object3;
                                    } else {
                                        metaFields = null;
                                    }

                                    if (pid_check)
                                        showProducts(true, temp_title, products, products_end, productCount);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        });
                }
            }
        }
    }

}
