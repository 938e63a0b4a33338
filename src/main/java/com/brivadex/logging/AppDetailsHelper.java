/*
 * Builds the JSON, views and intents that the shop's screens need, through a shared object from
 * getInstance that keeps no instance fields. The app id and key come from AppHelper's app
 * configuration, with string resources as fallback. getAppDetails feeds the cart JSON that the
 * checkout hooks read. Product loads run GridProductsLoader on an RxJava io thread and answer a
 * TaskCallback on the main thread. Card and condition methods read the ConfigModel slots object1
 * to object4 and the promotions preference. The variant methods share optionValue to read a
 * variant's value for each option. Navigation starts screens by class name through explicit
 * intents.
 */
package com.brivadex.logging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.utils.GridProductsLoader;
import com.brivadex.utils.ImageLoader;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.listeners.OnClickedListener;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.CategoryConfigModel;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.MetaFieldModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.StoreModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The app and product helper of the screens: the app details that requests carry, the cart JSON of
 * the checkout hooks, product details loaded from the shop, product card bits (price, labels,
 * stickers, promotions, wishlist state), variant choice, category navigation, deep links, the
 * multipass token's crypto and the store choice. Each job has one method; the other names that
 * callers use for it call that one.
 */
public class AppDetailsHelper {

    /**
     * The screens are named as class-name strings for Intent.setClassName and FragmentFactory, so
     * this class does not refer to their types.
     */
    static final String CONTAINER_SCREEN = "com.brivadex.activities.MainActivityContainer";
    static final String PRODUCT_LIST_SCREEN = "com.brivadex.activities.ProductActivity";
    static final String PROFILE_SCREEN = "com.brivadex.cart.ProfileFragment";
    /**
     * Preference keys in the preferences file named after the package, which saveEcommerceConfig
     * and getPromoConfig open.
     */
    static final String PREF_ECOMM_CONFIG = "ecommerce_config";
    static final String PREF_PROMOTIONS = "product_grid_promotions";

    /**
     * Created lazily under the class lock. The public constructor also lets callers make their own
     * objects; these behave the same, since the class keeps no instance fields.
     */
    private static AppDetailsHelper instance;

    public static synchronized AppDetailsHelper getInstance() {
        if (instance == null) {
            instance = new AppDetailsHelper();
        }
        return instance;
    }

    public AppDetailsHelper() {
    }

    private static Context app() {
        return MyApplication.getInstance();
    }

    private static String resource(Context context, String name) {
        // getIdentifier returns 0 when no string resource has that name. The method then gives ""
        // instead of letting getString throw.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    // ---- the app's identity and details ----

    /** The app's id on the app-config backend. */
    public String getAppId() {
        // optString gives "" for a missing key, so a key that is missing or empty in the app
        // configuration both fall back to the app_id string resource.
        String id = AppHelper.getInstance(app()).getApp().optString("app_id");
        return TextUtils.isEmpty(id) ? resource(app(), "app_id") : id;
    }

    /** The app's key on the app-config backend. */
    public String getApiKey() {
        // Same fallback as getAppId, using the app_key resource.
        String key = AppHelper.getInstance(app()).getApp().optString("app_key");
        return TextUtils.isEmpty(key) ? resource(app(), "app_key") : key;
    }

    /**
     * The app details that requests carry: app id and key, platform, device, app version, language,
     * and the address when one is given.
     */
    public JSONObject getAppDetails(Context context, AddressModel address) {
        // A JSONException from any put stops the following puts. The caller then gets the fields
        // that were put before it, not an exception.
        JSONObject details = new JSONObject();
        try {
            details.put("app_id", getAppId());
            details.put("app_key", getApiKey());
            details.put("platform", "android");
            details.put("os_version", Build.VERSION.RELEASE);
            details.put("device_id", AppHelper.getInstance(context).getDeviceId());
            details.put("language", Locale.getDefault().getLanguage());
            try {
                // getPackageInfo can throw for an unknown package name. The version then becomes
                // "", and the fields after it are still put.
                details.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                details.put("app_version", "");
            }
            if (address != null) {
                // The address goes through Gson to text and back to a JSONObject, so its keys are
                // the model's field names.
                details.put("address", new JSONObject(new Gson().toJson(address)));
            }
        } catch (JSONException e) {
            AnalyticsLogger.log("AppDetailsHelper-app-details-" + e.getMessage());
        }
        return details;
    }

    public JSONObject getAppDetails(Context context) {
        return getAppDetails(context, null);
    }

    /**
     * This name and the others down to getRequestParams return getAppDetails(context, address)
     * unchanged, so a change there reaches all of them.
     */
    public JSONObject buildAppDetails(Context context, AddressModel address) {
        return getAppDetails(context, address);
    }

    public JSONObject buildBaseJson(Context context, AddressModel address) {
        return getAppDetails(context, address);
    }

    public JSONObject buildScreenData(Context context, AddressModel address) {
        return getAppDetails(context, address);
    }

    public JSONObject getDeviceDetails(Context context, AddressModel address) {
        return getAppDetails(context, address);
    }

    public JSONObject getShopDetails(Context context, AddressModel address) {
        return getAppDetails(context, address);
    }

    public JSONObject getCustomerDetails(Context context, AddressModel address) {
        return getAppDetails(context, address);
    }

    public JSONObject buildCustomerDetails(Context context, AddressModel address) {
        return getAppDetails(context, address);
    }

    public JSONObject getRequestJson(Context context, AddressModel address) {
        return getAppDetails(context, address);
    }

    public JSONObject getRequestParams(Context context, AddressModel address) {
        return getAppDetails(context, address);
    }

    /**
     * The cart as the checkout hooks read it: the app details, the lines (product, variant,
     * quantity), the integrations' ids and the order attributes.
     */
    public JSONObject buildCartDetails(Context context, ArrayList<ShoppingCartItem> items,
                                       ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes) {
        // Result shape: {"app_details":{...},
        // "line_items":[{"product_id","title","variant_id","quantity"}], "integrations":[ids],
        // "attributes":{...}}. A null list gives an empty array.
        JSONObject cart = new JSONObject();
        try {
            cart.put("app_details", getAppDetails(context));
            JSONArray lines = new JSONArray();
            if (items != null) {
                for (ShoppingCartItem item : items) {
                    JSONObject line = new JSONObject();
                    // A line with no product still goes out, with "" as its product id and title,
                    // so line_items keeps one entry for each cart item.
                    line.put("product_id", item.getProduct() != null ? item.getProduct().getProduct_id() : "");
                    line.put("title", item.getProduct() != null ? item.getProduct().getTitle() : "");
                    line.put("variant_id", item.getVariant_id());
                    line.put("quantity", item.getQuantity());
                    lines.put(line);
                }
            }
            cart.put("line_items", lines);
            JSONArray ids = new JSONArray();
            if (integrations != null) {
                for (IntegrationsModel integration : integrations) {
                    ids.put(integration.getIntegration_id());
                }
            }
            cart.put("integrations", ids);
            // Null attributes become {}, so the key is present whenever the earlier puts
            // succeeded.
            cart.put("attributes", attributes != null ? new JSONObject(attributes) : new JSONObject());
        } catch (JSONException e) {
            // On a JSONException the cart keeps the keys put before the failure.
            AnalyticsLogger.log("AppDetailsHelper-cart-json-" + e.getMessage());
        }
        return cart;
    }

    public JSONObject buildCartDetails(Context context, ArrayList<ShoppingCartItem> items, ArrayList<IntegrationsModel> integrations) {
        // These three-list forms pass no attributes, so their "attributes" is {}.
        return buildCartDetails(context, items, integrations, null);
    }

    public JSONObject getCartJson(Context context, ArrayList<ShoppingCartItem> items, ArrayList<IntegrationsModel> integrations) {
        return buildCartDetails(context, items, integrations, null);
    }

    /** The address's fields (as the address model names them) and the e-mail, for a checkout behaviour's JSON. */
    public JSONObject getAddressJson(Context context, AddressModel address, String email) {
        JSONObject json = new JSONObject();
        try {
            if (address != null) {
                // A null address leaves the empty object, so the result is {"email": ...} or {}.
                json = new JSONObject(new Gson().toJson(address));
            }
            // An email that is null or "" is left out, rather than written as an empty value.
            if (!TextUtils.isEmpty(email)) {
                json.put("email", email);
            }
        } catch (JSONException e) {
            AnalyticsLogger.log("AppDetailsHelper-address-json-" + e.getMessage());
        }
        return json;
    }

    public JSONObject buildCartJson(Context context, ArrayList<ShoppingCartItem> items, ArrayList<IntegrationsModel> integrations) {
        return buildCartDetails(context, items, integrations, null);
    }

    public JSONObject getCartDetails(Context context, ArrayList<ShoppingCartItem> items, ArrayList<IntegrationsModel> integrations) {
        return buildCartDetails(context, items, integrations, null);
    }

    public JSONObject getCartDetails(Context context, ArrayList<ShoppingCartItem> items,
                                     ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes) {
        return buildCartDetails(context, items, integrations, attributes);
    }

    @SuppressWarnings("unchecked")
    public JSONObject buildCartData(Context context, Object items, ArrayList<IntegrationsModel> integrations, HashMap<String, String> attributes) {
        // Anything that is not an ArrayList is treated as no items, which gives an empty
        // line_items array.
        return buildCartDetails(context, items instanceof ArrayList ? (ArrayList<ShoppingCartItem>) items : null, integrations, attributes);
    }

    /** Keeps the shop's e-commerce configuration (domain, token, display settings) in the preferences. */
    public void saveEcommerceConfig(Context context, JSONObject ecomm, boolean fromCache) {
        // A null configuration leaves the stored one in place. apply writes in the background, so
        // a read straight afterwards from the same preferences still sees the new value.
        if (ecomm != null) {
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .edit().putString(PREF_ECOMM_CONFIG, ecomm.toString()).apply();
        }
    }

    /** After a login: the login is recorded and the screens showing the login state refresh it. */
    public void onUserLoggedIn(Activity activity) {
        AppHelper helper = AppHelper.getInstance(activity);
        // The event is recorded before the screens are told, with the activity's simple class name
        // as its value.
        helper.recordEvent("login", activity.getClass().getSimpleName());
        helper.notifyUserUpdated(activity);
    }

    // ---- product details from the shop ----

    /** Loads the product's full details (by its id, or else its handle); the callback gets the loaded ProductModel (or a failure message). */
    public void fetchProductDetails(Context context, final ProductModel product, ConfigModel configModel,
                                    String sourceScreen, final TaskCallback callback) {
        // The background job keeps only the application context, so a screen that closes while the
        // load runs is not held by it.
        final Context appContext = context.getApplicationContext();
        Observable.fromCallable(() -> {
            // The loader gets both the id and the handle; the method's own comment gives the order
            // in which they are used.
            ProductModel loaded = GridProductsLoader.fetchProduct(appContext, product.getProduct_id(), product.getProductHandle());
            if (loaded == null) {
                // A missing product becomes an error with a fixed message, so onTaskFailed
                // receives "product not found".
                throw new IllegalStateException("product not found");
            }
            return loaded;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted, error -> callback.onTaskFailed(String.valueOf(error.getMessage())));
    }

    public void loadProductDetails(Context context, ProductModel product, ConfigModel configModel, String sourceScreen, TaskCallback callback) {
        fetchProductDetails(context, product, configModel, sourceScreen, callback);
    }

    /**
     * Fills the listed products with their full details (in place, so adapters keep their lists); the
     * callback gets the list. The load is added to the disposables when given.
     */
    public void fetchProductDetails(Context context, final ArrayList<ProductModel> products, Object disposables,
                                    boolean firstLoad, boolean append, ArrayList<Storefront.HasMetafieldsIdentifier> metafields,
                                    final TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        // The copy holds the same ProductModel objects, so the background job walks a list that
        // the screen cannot resize mid-load, while the details land in the caller's objects. A
        // null list gives an empty copy.
        final ArrayList<ProductModel> snapshot = products == null ? new ArrayList<ProductModel>() : new ArrayList<>(products);
        Disposable disposable = Observable.fromCallable(() -> GridProductsLoader.fetchProducts(appContext, snapshot))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> callback.onTaskCompleted(products),
                        error -> callback.onTaskFailed(String.valueOf(error.getMessage())));
        // The load can be disposed with the screen only when disposables is a CompositeDisposable;
        // any other object, or null, is not added to.
        if (disposables instanceof CompositeDisposable) {
            ((CompositeDisposable) disposables).add(disposable);
        }
    }

    public void fetchProductDetails(Context context, ArrayList<ProductModel> products, String source, Object disposables,
                                    boolean firstLoad, boolean append, TaskCallback callback) {
        // This overload and the other product-list methods down to fetchProductPrices all end in
        // the list fetchProductDetails above, so they load the same way.
        fetchProductDetails(context, products, disposables, firstLoad, append, null, callback);
    }

    /** The checkout's products filled with their details (taxIncluded: prices shown with tax). */
    public void getProductDetails(Context context, ArrayList<ProductModel> products, boolean taxIncluded, boolean firstLoad,
                                  boolean append, Object disposables, TaskCallback callback) {
        fetchProductDetails(context, products, disposables, firstLoad, append, null, callback);
    }

    public void loadMetafields(Context context, ArrayList<ProductModel> products, Object disposables, boolean firstLoad,
                               boolean append, ArrayList<Storefront.HasMetafieldsIdentifier> metafields, TaskCallback callback) {
        fetchProductDetails(context, products, disposables, firstLoad, append, metafields, callback);
    }

    public void loadProducts(Context context, ArrayList<ProductModel> products, Object disposables, boolean firstLoad,
                             boolean append, ArrayList<Storefront.HasMetafieldsIdentifier> metafields, TaskCallback callback) {
        fetchProductDetails(context, products, disposables, firstLoad, append, metafields, callback);
    }

    public void loadProductsWithMetafields(Context context, ArrayList<ProductModel> products, Object disposables, boolean firstLoad,
                                           boolean append, ArrayList<Storefront.HasMetafieldsIdentifier> metafields, TaskCallback callback) {
        fetchProductDetails(context, products, disposables, firstLoad, append, metafields, callback);
    }

    public void loadProducts(Context context, ArrayList<ProductModel> products, String source, Object disposables,
                             boolean firstLoad, boolean append, TaskCallback callback) {
        fetchProductDetails(context, products, disposables, firstLoad, append, null, callback);
    }

    public void fetchProducts(Context context, ArrayList<ProductModel> products, String source, Object disposables,
                              boolean firstLoad, boolean append, TaskCallback callback) {
        fetchProductDetails(context, products, disposables, firstLoad, append, null, callback);
    }

    /** Prices in the shop's current currency come with the products' details. */
    public void loadCurrencyPrices(Context context, ArrayList<ProductModel> products, String source, Object disposables,
                                   boolean firstLoad, boolean append, TaskCallback callback) {
        fetchProductDetails(context, products, disposables, firstLoad, append, null, callback);
    }

    public void convertCurrency(Context context, ArrayList<ProductModel> products, String source, Object disposables,
                                boolean firstLoad, boolean append, TaskCallback callback) {
        fetchProductDetails(context, products, disposables, firstLoad, append, null, callback);
    }

    public void fetchProductPrices(Context context, ArrayList<ProductModel> products, String source, Object disposables,
                                   boolean firstLoad, boolean append, TaskCallback callback) {
        fetchProductDetails(context, products, disposables, firstLoad, append, null, callback);
    }

    // ---- product card bits ----

    /** The variant shown on a card: the one given, else the product's first. */
    private static Variant shownVariant(Variant variant, ProductModel product) {
        // A null product, a null variant list or an empty variant list gives null. The callers
        // then show nothing.
        if (variant != null) {
            return variant;
        }
        if (product != null && product.getVariantList() != null && !product.getVariantList().isEmpty()) {
            return product.getVariantList().get(0);
        }
        return null;
    }

    /** Shows the variant's price (the product's first variant when none is given) in the shop's format. */
    public void setDiscountedPrice(Context context, TextView priceView, Variant variant, ProductModel product) {
        Variant shown = shownVariant(variant, product);
        if (priceView == null || shown == null) {
            return;
        }
        // The price goes to the two-argument formatPrice as text, with "product.price" as its
        // second argument.
        priceView.setText(AppHelper.getInstance(context).formatPrice(String.valueOf(shown.getPrice()), "product.price"));
    }

    public void bindPrice(Context context, TextView priceView, Variant variant, ProductModel product) {
        setDiscountedPrice(context, priceView, variant, product);
    }

    public void applyPriceStyle(Context context, TextView priceView, Variant variant, ProductModel product) {
        setDiscountedPrice(context, priceView, variant, product);
    }

    public void showProductInfo(ProductModel product, TextView titleView, Variant variant, TextView variantView) {
        // Hands the product, the variant and both views to AppHelper's bindProductLabel, which
        // fills them.
        AppHelper.getInstance(app()).bindProductLabel(product, titleView, variant, variantView);
    }

    public String formatPrice(String amount) {
        return AppHelper.getInstance(app()).formatPrice(amount);
    }

    /**
     * Shows the product's labels: each tag of the form "label:Text" becomes a small label in the
     * layout (hidden when the product has none).
     */
    public void showAdditionalLabels(Context context, String sourceScreen, View labelsView, Object unused,
                                     ProductModel product, String layoutId, String alignment) {
        // Any view that is not a LinearLayout is left untouched, and no labels are built.
        if (!(labelsView instanceof LinearLayout)) {
            return;
        }
        LinearLayout labels = (LinearLayout) labelsView;
        // Rows are recycled, so the old labels are removed first. Without this, each bind would
        // stack another set of labels.
        labels.removeAllViews();
        ArrayList<String> texts = labelTexts(product);
        for (String text : texts) {
            TextView label = new TextView(context);
            label.setText(text);
            labels.addView(label);
        }
        labels.setVisibility(texts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The label texts of a product (its tags "label:Text"). */
    static ArrayList<String> labelTexts(ProductModel product) {
        // Example: tags "sale, Label:New , label:" give ["New"]. The prefix check ignores case but
        // the text keeps its case, and "label:" alone (length 6) is skipped. Locale.ROOT keeps the
        // lowercasing the same under every device language.
        ArrayList<String> texts = new ArrayList<>();
        String tags = product == null ? null : product.getTags();
        if (!TextUtils.isEmpty(tags)) {
            for (String tag : tags.split(",")) {
                String trimmed = tag.trim();
                if (trimmed.toLowerCase(Locale.ROOT).startsWith("label:") && trimmed.length() > 6) {
                    texts.add(trimmed.substring(6).trim());
                }
            }
        }
        return texts;
    }

    public void addAdditionalLabels(Context context, String sourceScreen, View labelsView, Object unused,
                                    ProductModel product, String layoutId, String alignment) {
        showAdditionalLabels(context, sourceScreen, labelsView, unused, product, layoutId, alignment);
    }

    public void bindProductLayout(Context context, String sourceScreen, View labelsView, Object unused,
                                  ProductModel product, String layoutId, String alignment) {
        showAdditionalLabels(context, sourceScreen, labelsView, unused, product, layoutId, alignment);
    }

    /**
     * Whether every condition holds for the variant (object1) and product (object2): type "tag"
     * (the product has the tag in value), "product_type", "discount" (the variant is reduced),
     * "out_of_stock", "in_stock". No conditions, or an unknown type, do not hold.
     */
    public boolean matchesConditions(JSONArray conditions, ConfigModel configModel) {
        // An empty list is false, not true by default, so a sticker with no conditions never
        // shows.
        if (conditions == null || conditions.length() == 0 || configModel == null) {
            return false;
        }
        // A slot of the wrong type is treated as absent, and every condition type that needs it
        // then fails.
        Variant variant = configModel.object1 instanceof Variant ? (Variant) configModel.object1 : null;
        ProductModel product = configModel.object2 instanceof ProductModel ? (ProductModel) configModel.object2 : null;
        for (int i = 0; i < conditions.length(); i++) {
            // An entry that is not an object fails the whole list, not just its own check.
            JSONObject condition = conditions.optJSONObject(i);
            if (condition == null || !matches(condition, variant, product)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(JSONObject condition, Variant variant, ProductModel product) {
        // The type is read from "type", else from "key", and lowercased. Example:
        // {"key":"TAG","value":"sale"} is checked as a tag condition.
        String type = condition.optString("type", condition.optString("key")).toLowerCase(Locale.ROOT);
        String value = condition.optString("value");
        switch (type) {
            case "tag":
                if (product == null || product.getTags() == null) {
                    return false;
                }
                // Tags are comma-separated and compared trimmed and ignoring case, so " Sale"
                // matches "sale".
                for (String tag : product.getTags().split(",")) {
                    if (tag.trim().equalsIgnoreCase(value)) {
                        return true;
                    }
                }
                return false;
            case "product_type":
                // A product with no type never matches, because equalsIgnoreCase(null) is false.
                return product != null && value.equalsIgnoreCase(product.getProduct_type());
            case "discount":
                // Equal original and current prices do not count as a discount; only a strictly
                // higher original price does.
                return variant != null && variant.getOriginal_price() > variant.getPrice();
            case "out_of_stock":
                // A variant whose quantity is not tracked is never out of stock, whatever its
                // quantity.
                return variant != null && variant.isQuantityCheck() && variant.getQuantity() <= 0;
            case "in_stock":
                // With a variant present this is the exact opposite of out_of_stock. With no
                // variant, both are false.
                return variant != null && !(variant.isQuantityCheck() && variant.getQuantity() <= 0);
            default:
                return false;
        }
    }

    public boolean isStickerApplicable(JSONArray conditions, ConfigModel configModel) {
        return matchesConditions(conditions, configModel);
    }

    /**
     * The product grid's promotion for the product (the preference product_grid_promotions: a list of
     * {product_id, image, type ("promo" or "shop_the_look"), url}): object1 is the promotion's JSON;
     * an empty one (object1 null) when the product has none, as the product grids read object1.
     */
    public ConfigModel getPromoConfig(Context context, ProductModel product) {
        // A null product gives null, not an empty model. getActionConfig turns that into an empty
        // one.
        if (product == null) {
            return null;
        }
        // A missing preference gives "", which means no promotions.
        String json = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(PREF_PROMOTIONS, "");
        if (TextUtils.isEmpty(json)) {
            return new ConfigModel();
        }
        try {
            JSONArray promotions = new JSONArray(json);
            for (int i = 0; i < promotions.length(); i++) {
                JSONObject promotion = promotions.optJSONObject(i);
                // Ids are compared as exact strings, and the first promotion with a matching id
                // wins. A product with a null id matches none.
                if (promotion != null && promotion.optString("product_id").equals(product.getProduct_id())) {
                    ConfigModel config = new ConfigModel();
                    config.object1 = promotion;
                    return config;
                }
            }
        } catch (JSONException e) {
            // Text that is not a JSON array is logged, and the product gets the empty config as if
            // it had no promotion.
            AnalyticsLogger.log("AppDetailsHelper-promotions-unreadable");
        }
        return new ConfigModel();
    }

    public ConfigModel getProductBanner(Context context, ProductModel product) {
        return getPromoConfig(context, product);
    }

    /** The product's action configuration; an empty one (object1 null) when it has none. */
    public ConfigModel getActionConfig(Context context, ProductModel product) {
        ConfigModel config = getPromoConfig(context, product);
        return config != null ? config : new ConfigModel();
    }

    /** Shows the promotion of that type for the product in its tile, or hides the tile. */
    private void showPromotion(Context context, ConfigModel config, String type, View layout, ImageView image, DotProgressBar progress) {
        // A promotion with no "type" counts as "promo". Example:
        // {"type":"shop_the_look","image":"x.jpg"} shows only through the shop-the-look methods,
        // and a promotion without an image is always hidden.
        JSONObject promotion = config != null && config.object1 instanceof JSONObject ? (JSONObject) config.object1 : null;
        boolean show = promotion != null && type.equals(promotion.optString("type", "promo"))
                && !TextUtils.isEmpty(promotion.optString("image"));
        if (layout != null) {
            layout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show && image != null) {
            // Only a shown tile loads its picture, so a hidden tile starts no image request.
            ImageLoader.loadImage(context, image, promotion.optString("image"), progress);
        }
    }

    public void showPromoBanner(Context context, ConfigModel config, ProductModel product, RelativeLayout layout,
                                ImageView image, DotProgressBar progress, int width, Picasso picasso) {
        showPromotion(context, config, "promo", layout, image, progress);
    }

    public void loadPromoBanner(Context context, ConfigModel config, ProductModel product, RelativeLayout layout,
                                ImageView image, DotProgressBar progress, int width, Picasso picasso) {
        showPromotion(context, config, "promo", layout, image, progress);
    }

    public void showShopTheLook(Context context, ConfigModel config, ProductModel product, RelativeLayout layout,
                                ImageView image, DotProgressBar progress, int width, Picasso picasso) {
        showPromotion(context, config, "shop_the_look", layout, image, progress);
    }

    public void loadShopTheLook(Context context, ConfigModel config, ProductModel product, RelativeLayout layout,
                                ImageView image, DotProgressBar progress, int width, Picasso picasso) {
        showPromotion(context, config, "shop_the_look", layout, image, progress);
    }

    public void bindUnifiedActions(Context context, ConfigModel config, ProductModel product, View layout,
                                   View image, View grid, int width, Picasso picasso) {
        // If the image view is not an ImageView, the tile's visibility is still set but no picture
        // loads. No progress bar is used here.
        showPromotion(context, config, "promo", layout, image instanceof ImageView ? (ImageView) image : null, null);
    }

    public void bindShopTheLook(Context context, ConfigModel config, ProductModel product, LinearLayout layout,
                                View image, View grid, int width, Picasso picasso) {
        showPromotion(context, config, "shop_the_look", layout, image instanceof ImageView ? (ImageView) image : null, null);
    }

    /** Shows whether the product is in the wish list: the icon (object4, else object3) is selected when it is. */
    public void applyGridConfig(Context context, ProductModel product, JSONObject config, ConfigModel views) {
        if (views == null || product == null) {
            return;
        }
        // object4 is used when it is set, else object3. A slot that is not a View leaves the card
        // unchanged.
        Object target = views.object4 != null ? views.object4 : views.object3;
        if (target instanceof View) {
            // A wish-list index of 0 or more means the product is in the list.
            boolean inWishList = AppDataHandler.getInstance(context).getWishListIndex(product) >= 0;
            ((View) target).setSelected(inWishList);
        }
    }

    public void bindWishlistView(Context context, ProductModel product, JSONObject config, ConfigModel views) {
        applyGridConfig(context, product, config, views);
    }

    /**
     * The reviews row (object3) shows only when the reviews configuration is on and names metafields;
     * the rating itself comes with those metafields.
     */
    public void loadReviews(Context context, ProductModel product, JSONObject config, ConfigModel views) {
        // "show" defaults to false. An empty "metafields" array still counts as present, so the
        // row can show with nothing in it.
        boolean show = config != null && config.optBoolean("show", false) && config.optJSONArray("metafields") != null;
        if (views != null && views.object3 instanceof View) {
            ((View) views.object3).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** A row per configured metafield ("title" of each entry of the configuration's "metafields"). */
    public View createMetaFieldView(Context context, JSONObject config, ArrayList<MetaFieldModel> metafields) {
        // Entries without a title are skipped. The rows carry only the configured titles, in their
        // configured order.
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        JSONArray configured = config == null ? null : config.optJSONArray("metafields");
        for (int i = 0; configured != null && i < configured.length(); i++) {
            JSONObject entry = configured.optJSONObject(i);
            if (entry != null && !TextUtils.isEmpty(entry.optString("title"))) {
                TextView row = new TextView(context);
                row.setText(entry.optString("title"));
                rows.addView(row);
            }
        }
        return rows;
    }

    // ---- variants ----

    /** The variant's value for option `index`: its option list's value, else the part of its title. */
    static String optionValue(Variant variant, int index) {
        // Each variant option holds one value, so its first value is used. Example: with no option
        // list, title "Red / M" gives "Red" at index 0, "M" at 1 and null at 2.
        ArrayList<ProductOptions> options = variant.getOptionList();
        if (options != null && index < options.size() && options.get(index).getValues() != null
                && !options.get(index).getValues().isEmpty()) {
            return options.get(index).getValues().get(0);
        }
        String title = variant.getTitle();
        if (title != null) {
            String[] parts = title.split(" / ");
            if (index < parts.length) {
                return parts[index];
            }
        }
        return null;
    }

    private static boolean available(Variant variant) {
        // A variant whose quantity is not tracked is always available.
        return !(variant.isQuantityCheck() && variant.getQuantity() <= 0);
    }

    /**
     * The options with, for each option, only the values that some variant offers together with the
     * values selected for the options before it (out-of-stock variants count only with showOutOfStock).
     * The first option keeps the values of any offered variant.
     */
    public ArrayList<ProductOptions> getDependentOptions(ProductModel product, ArrayList<ProductOptions> options,
                                                         String[] selectedValues, boolean showOutOfStock) {
        // Example: variants Red/M (in stock), Red/L (out of stock) and Blue/M, with selected
        // ["Red", null]. The color keeps [Red, Blue], since the first option is checked against
        // nothing. The size keeps [M]; L joins it only with showOutOfStock.
        ArrayList<ProductOptions> result = new ArrayList<>();
        if (options == null) {
            return result;
        }
        ArrayList<Variant> variants = product == null || product.getVariantList() == null ? new ArrayList<Variant>() : product.getVariantList();
        for (int index = 0; index < options.size(); index++) {
            ProductOptions option = options.get(index);
            ArrayList<String> values = new ArrayList<>();
            for (String value : option.getValues() == null ? new ArrayList<String>() : option.getValues()) {
                for (Variant variant : variants) {
                    if ((showOutOfStock || available(variant)) && value.equals(optionValue(variant, index))
                            && matchesBefore(variant, selectedValues, index)) {
                        // The break stops at the first matching variant, so each value is added
                        // once and the option's order of values is kept.
                        values.add(value);
                        break;
                    }
                }
            }
            ProductOptions dependent = new ProductOptions();
            dependent.setName(option.getName());
            // Positions are 1-based, following the options' order in the list given.
            dependent.setPosition(index + 1);
            dependent.setValues(values);
            result.add(dependent);
        }
        return result;
    }

    private static boolean matchesBefore(Variant variant, String[] selected, int index) {
        // A null slot means nothing is chosen for that option and matches any value. Slots past
        // the end of a short array are not checked.
        for (int i = 0; selected != null && i < index && i < selected.length; i++) {
            if (selected[i] != null && !selected[i].equals(optionValue(variant, i))) {
                return false;
            }
        }
        return true;
    }

    /** The picture of the variant with all the selected values, else the product's picture ("" if none). */
    public String getVariantImageUrl(ProductModel product, String[] selectedValues) {
        if (product == null) {
            return "";
        }
        if (product.getVariantList() != null && selectedValues != null) {
            // The first variant in list order that fits every selected value and has a picture
            // wins. A fitting variant without a picture does not end the search. An all-null
            // selection fits the first variant that has a picture.
            for (Variant variant : product.getVariantList()) {
                boolean all = true;
                for (int i = 0; i < selectedValues.length; i++) {
                    if (selectedValues[i] != null && !selectedValues[i].equals(optionValue(variant, i))) {
                        all = false;
                        break;
                    }
                }
                if (all && variant.getImageInfoArrayList() != null && !variant.getImageInfoArrayList().isEmpty()
                        && !TextUtils.isEmpty(variant.getImageInfoArrayList().get(0).getSrc())) {
                    return variant.getImageInfoArrayList().get(0).getSrc();
                }
            }
        }
        // The product's own picture is the fallback, and "" when it has none.
        return product.getImageInfo() != null && product.getImageInfo().getSrc() != null ? product.getImageInfo().getSrc() : "";
    }

    /** The bitmap cut to a circle (the square in its middle). */
    public Bitmap getCircularBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        // Example: a 300×200 source gives size 200. The translate of (-50, 0) centers it, so
        // source columns 50 to 249 are drawn.
        int size = Math.min(source.getWidth(), source.getHeight());
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    // ---- products of banners and categories ----

    /** The product a banner opens (its banner_id is the product's id). */
    public ProductModel getProductFromBanner(BannerModel banner) {
        // Only the id and the name are set. The other fields keep the model's defaults until the
        // product is loaded, for example by fetchProductDetails.
        ProductModel product = new ProductModel();
        if (banner != null) {
            product.setProduct_id(banner.getBanner_id());
            product.setTitle(banner.getBanner_name());
        }
        return product;
    }

    public ProductModel getProductBundle(BannerModel banner) {
        return getProductFromBanner(banner);
    }

    public ProductModel getProductTag(BannerModel banner) {
        return getProductFromBanner(banner);
    }

    /** The product a menu entry of type product opens (the entry's id is the product's id). */
    public ProductModel getProductModel(CategoryModel category) {
        // The handle is copied too, so a later load can find the product by its handle when the id
        // is not enough.
        ProductModel product = new ProductModel();
        if (category != null) {
            product.setProduct_id(category.getCategory_id());
            product.setTitle(category.getCategory_name());
            product.setProductHandle(category.getHandle());
        }
        return product;
    }

    // ---- navigation ----

    /**
     * Opens a category: one with sub-categories in the category container screen (its list and
     * configuration in the TAG bundle), any other in the product list screen (ID, title, category).
     */
    public void openCategory(Context context, CategoryModel category, CategoryConfigModel config,
                             String layoutId, String extra, String sourceScreen) {
        // A null category opens nothing.
        if (category == null) {
            return;
        }
        Intent intent;
        if (category.getSubCategorieLayoutModels() != null && !category.getSubCategorieLayoutModels().isEmpty()) {
            intent = categoryContainer(context, category, config);
            // The TAG bundle that categoryContainer stored is read back, the sub-categories are
            // added under the R.string.list key, and the bundle is stored under TAG again.
            Bundle bundle = intent.getBundleExtra("TAG");
            bundle.putParcelableArrayList(context.getString(R.string.list), category.getSubCategorieLayoutModels());
            intent.putExtra("TAG", bundle);
        } else {
            // The product list screen reads "ID" as a literal key; the title and category keys
            // come from string resources.
            intent = new Intent().setClassName(context, PRODUCT_LIST_SCREEN);
            intent.putExtra("ID", category.getCategory_id());
            intent.putExtra(context.getString(R.string.title), category.getCategory_name());
            intent.putExtra(context.getString(R.string.categorymodel), category);
        }
        // Both paths carry the layout id and the source screen.
        intent.putExtra("layout_id", layoutId);
        intent.putExtra("source_screen", sourceScreen);
        start(context, intent);
    }

    public void navigateToCategory(Context context, CategoryModel category, CategoryConfigModel config,
                                   String layoutId, String extra, String sourceScreen) {
        openCategory(context, category, config, layoutId, extra, sourceScreen);
    }

    /**
     * Opens the category's product list with the given categories (those of its level, as the
     * configuration's is_subcategories_on_plp asks) in the list's category bar
     * (R.string.horizontal_category_list); a category with sub-categories opens them instead.
     */
    public void openCategoryWithSubcategories(Context context, CategoryModel category, CategoryConfigModel config,
                                              String layoutId, String extra, String sourceScreen, ArrayList<CategoryModel> subcategories) {
        // A null category goes to openCategory, which returns at once. A category with
        // sub-categories opens the container, and the given list is not passed on.
        if (category == null || (category.getSubCategorieLayoutModels() != null && !category.getSubCategorieLayoutModels().isEmpty())) {
            openCategory(context, category, config, layoutId, extra, sourceScreen);
            return;
        }
        Intent intent = new Intent().setClassName(context, PRODUCT_LIST_SCREEN);
        intent.putExtra("ID", category.getCategory_id());
        intent.putExtra(context.getString(R.string.title), category.getCategory_name());
        intent.putExtra(context.getString(R.string.categorymodel), category);
        intent.putParcelableArrayListExtra(context.getString(R.string.horizontal_category_list), subcategories);
        intent.putExtra("layout_id", layoutId);
        intent.putExtra("source_screen", sourceScreen);
        start(context, intent);
    }

    private Intent categoryContainer(Context context, CategoryModel category, CategoryConfigModel config) {
        // The container reads this JSON as a feature. The container id CONTAINER_CATEGORY and
        // isSubcategory mark it as a sub-category screen named after the category.
        JSONObject feature = new JSONObject();
        try {
            feature.put("feature_name", category != null ? category.getCategory_name() : "");
            feature.put("isSubcategory", true);
            feature.put("container_id", "CONTAINER_CATEGORY");
        } catch (JSONException ignored) {
            // plain values
        }
        Intent intent = new Intent().setClassName(context, CONTAINER_SCREEN);
        intent.putExtra("feature_details", feature.toString());
        Bundle bundle = new Bundle();
        // The configuration goes under the R.string.config key even when it is null.
        bundle.putParcelable(context.getString(R.string.config), config);
        intent.putExtra("TAG", bundle);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, throws unless FLAG_ACTIVITY_NEW_TASK is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The account screen of the profile feature (its details as the fragment's arguments).
     */
    public Fragment getProfileFragment(Context context, JSONObject featureDetails) {
        // The fragment is created by class name, which requires PROFILE_SCREEN to have a public
        // no-argument constructor.
        Fragment fragment = new FragmentFactory().instantiate(context.getClassLoader(), PROFILE_SCREEN);
        Bundle arguments = new Bundle();
        if (featureDetails != null) {
            arguments.putString("feature_details", featureDetails.toString());
            arguments.putString("app_feature_id", featureDetails.optString("app_feature_id"));
        }
        // Arguments are always set, empty when there are no details, so the fragment can read them
        // without a null check.
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Finds the feature a deep link's path leads to: a feature whose web page (elements_json
     * webview_url) ends with the path, or whose name is the title. The callback gets its
     * app_feature_id, or a failure.
     */
    public void resolveDeepLink(Context context, String path, JSONObject params, String title, TaskCallback callback) {
        // The check runs on the caller's thread, and the callback is called exactly once. The
        // first feature in list order that matches wins.
        JSONArray features = AppHelper.getInstance(context).getFeatures();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature == null) {
                continue;
            }
            JSONObject elements = feature.optJSONObject("elements_json");
            String url = elements != null ? elements.optString("webview_url") : "";
            // The path matches by suffix. Example: path "/pages/faq" matches a webview_url that
            // ends with "/pages/faq".
            boolean byPath = !TextUtils.isEmpty(path) && !TextUtils.isEmpty(url) && url.endsWith(path);
            boolean byTitle = !TextUtils.isEmpty(title) && title.equalsIgnoreCase(feature.optString("feature_name"));
            if (byPath || byTitle) {
                callback.onTaskCompleted(feature.optString("app_feature_id"));
                return;
            }
        }
        // With no match the failure names the path; a null path gives "no feature for null".
        callback.onTaskFailed("no feature for " + path);
    }

    /** Lets the user choose one of the stores; the choice's position goes to the listener. */
    public void showStoreDialog(Activity activity, boolean cancelable, ArrayList<StoreModel> stores, final OnClickedListener listener) {
        // With no stores no dialog shows, and the listener is never called.
        if (stores == null || stores.isEmpty()) {
            return;
        }
        // The names keep the stores' order, so the position the listener gets is an index into
        // stores.
        String[] names = new String[stores.size()];
        for (int i = 0; i < stores.size(); i++) {
            names[i] = stores.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    dialog.dismiss();
                    // The listener gets no view, only the chosen position. With cancelable false
                    // the dialog cannot be cancelled, so the user has to pick a store.
                    listener.onClicked(null, which);
                })
                .setCancelable(cancelable)
                .show();
    }

    // ---- the multipass token ----

    /** The JSON encrypted with AES-128-CBC under the key: a random 16-byte IV followed by the ciphertext. */
    public byte[] encrypt(JSONObject json, byte[] key) throws GeneralSecurityException {
        // A new random IV on each call means the same JSON encrypts differently each time. The
        // reader takes the first 16 bytes as the IV.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // PKCS5 padding rounds the ciphertext up to the next multiple of 16. Example: 40 bytes of
        // UTF-8 JSON give 48, so the result is 16 + 48 = 64 bytes.
        byte[] cipherText = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
        // The IV goes first and the ciphertext is copied in after it, in one array of the combined
        // length.
        byte[] result = Arrays.copyOf(iv, iv.length + cipherText.length);
        System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
        return result;
    }

    /** The HMAC-SHA256 signature of the data under the key. */
    public byte[] sign(byte[] key, byte[] data) throws GeneralSecurityException {
        // Each call gets its own Mac, so callers on different threads share no Mac object. The
        // result is always 32 bytes.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
