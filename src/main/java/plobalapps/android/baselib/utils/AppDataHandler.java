package plobalapps.android.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.StoreModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.WishListItem;

/**
 * The app's local cart and wish list, kept across restarts in SharedPreferences (as Gson JSON),
 * and the session flags that the screens share.
 * <p>
 * Cart rules: a cart line is one variant (the product when it has no variant id) with one selling
 * plan and one set of custom attributes. Adding a line that is already in the cart adds to its
 * quantity (at least 1 is added; a known available quantity caps it); setting a line's quantity
 * to 0 or less removes it. Each line gets a unique id when it is added.
 * <p>
 * Wish list rules: one entry per product; looking a product up with a variant id matches only the
 * entry of that variant when the entry has one. Toggling adds an absent product and removes a
 * present one.
 */
public class AppDataHandler {
    static final String PREFS_NAME = "baselib_app_data";
    private static final String KEY_CART = "cart_items";
    private static final String KEY_WISHLIST = "wishlist_items";
    private static final String KEY_BUY_NOW = "buy_now_item";
    private static final String KEY_UNREAD = "unread_count";
    private static final String KEY_WISHLIST_SYNCED = "wishlist_synced";
    private static final String KEY_STORE_CONFIG = "store_config";
    private static final Type CART_TYPE = new TypeToken<ArrayList<ShoppingCartItem>>() {
    }.getType();
    private static final Type WISHLIST_TYPE = new TypeToken<ArrayList<WishListItem>>() {
    }.getType();

    private static AppDataHandler instance;

    /** The request service is running. */
    public static boolean isRunning;
    /** Home page product list state, shared by the home screens and the service replies. */
    public static boolean productsUpdated;
    public static boolean featuredChanged;
    public static boolean productsEnded;
    public static boolean productRequestPending;
    public static boolean smartBannersUpdated;
    public static boolean customBannersUpdated;
    /** Info pages and policies that arrived before the more page could show them. */
    public static JSONArray pendingPolicies;
    public static JSONArray pendingInfoPages;

    private final Gson gson = new Gson();
    private final SharedPreferences prefs;
    private final ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
    private final ArrayList<WishListItem> wishListItems = new ArrayList<>();
    private ShoppingCartItem buyNowItem;
    private ArrayList<BannerModel> smartCollections = new ArrayList<>();
    private ArrayList<BannerModel> customCollections = new ArrayList<>();
    private boolean cartUpdated;
    private boolean tabsLoaded;
    private boolean drawerLoaded;
    private boolean dataLoaded;

    /** A store kept in SharedPreferences (null: in memory only). */
    AppDataHandler(SharedPreferences prefs) {
        this.prefs = prefs;
        load();
    }

    public static synchronized AppDataHandler getInstance(Context context) {
        if (instance == null || (instance.prefs == null && context != null)) {
            Context app = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (app != null && AppConfig.appContext == null) {
                AppConfig.appContext = app;
            }
            instance = new AppDataHandler(app == null ? null : app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        }
        return instance;
    }

    /** The instance made by getInstance(Context) (or by the application context known to AppConfig). */
    public static AppDataHandler getInstance() {
        return getInstance(AppConfig.appContext);
    }

    /** The same as {@link #getInstance(Context)}. */
    public static AppDataHandler with(Context context) {
        return getInstance(context);
    }

    /** The local storage behind this store (StorageHelper.getInstance). */
    public static StorageHelper getStorage(Context context) {
        return StorageHelper.getInstance(context);
    }

    /** Keeps the chosen store's settings (a multi-store app) for the next start. */
    public static void saveStoreConfig(Context context, StoreModel store) {
        if (context == null || store == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_STORE_CONFIG, new Gson().toJson(store)).apply();
    }

    /** The store saved by {@link #saveStoreConfig}, or null. */
    public static StoreModel getStoreConfig(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_STORE_CONFIG, null);
        return json == null ? null : new Gson().fromJson(json, StoreModel.class);
    }

    /** Forgets the single instance (the next getInstance reads the storage again). */
    static synchronized void reset() {
        instance = null;
    }

    // ---------------------------------------------------------------- storage

    private synchronized void load() {
        cartItems.clear();
        wishListItems.clear();
        buyNowItem = null;
        if (prefs == null) {
            return;
        }
        ArrayList<ShoppingCartItem> cart = read(KEY_CART, CART_TYPE);
        if (cart != null) {
            cartItems.addAll(cart);
        }
        ArrayList<WishListItem> wishList = read(KEY_WISHLIST, WISHLIST_TYPE);
        if (wishList != null) {
            wishListItems.addAll(wishList);
        }
        buyNowItem = read(KEY_BUY_NOW, ShoppingCartItem.class);
    }

    private <T> T read(String key, Type type) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            AppLog.warn("AppDataHandler", "unreadable " + key + " dropped: " + e);
            return null;
        }
    }

    private void saveCart() {
        cartUpdated = true;
        AppConfig.cartCount = getCartCount();
        if (prefs != null) {
            prefs.edit().putString(KEY_CART, gson.toJson(cartItems, CART_TYPE)).apply();
        }
    }

    private void saveWishList() {
        if (prefs != null) {
            prefs.edit().putString(KEY_WISHLIST, gson.toJson(wishListItems, WISHLIST_TYPE)).apply();
        }
    }

    /** Reads the cart, wish list and buy-now item again from the storage. */
    public synchronized void refreshCart() {
        load();
        AppConfig.cartCount = getCartCount();
    }

    /** Empties the cart, the wish list, the buy-now item and the counts, in memory and in storage. */
    public synchronized void clearAll() {
        cartItems.clear();
        wishListItems.clear();
        buyNowItem = null;
        cartUpdated = true;
        AppConfig.cartCount = 0;
        if (prefs != null) {
            prefs.edit().remove(KEY_CART).remove(KEY_WISHLIST).remove(KEY_BUY_NOW).remove(KEY_UNREAD).apply();
        }
    }

    // ---------------------------------------------------------------- cart

    /**
     * The cart's lines, as a list of their own: the request service changes the cart on its worker
     * thread, so a screen's list (an adapter's) changes only when the screen reloads it. Change the
     * cart through this class so that it is kept.
     */
    public synchronized ArrayList<ShoppingCartItem> getCartItems() {
        return new ArrayList<>(cartItems);
    }

    /** The same as {@link #getCartItems()}. */
    public ArrayList<ShoppingCartItem> getShoppingCartData() {
        return getCartItems();
    }

    /** The same as {@link #getCartItems()}. */
    public ArrayList<ShoppingCartItem> getCartData() {
        return getCartItems();
    }

    /** The number of items in the cart (the sum of the lines' quantities). */
    public synchronized int getCartCount() {
        int count = 0;
        for (ShoppingCartItem item : cartItems) {
            count += item.getQuantity();
        }
        return count;
    }

    /** The index of the cart line that is the same line as the item, or -1. */
    public synchronized int findCartItem(ShoppingCartItem item) {
        if (item == null) {
            return -1;
        }
        for (int i = 0; i < cartItems.size(); i++) {
            if (sameLine(cartItems.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    /** The same as {@link #findCartItem}. */
    public int getItemIndex(ShoppingCartItem item) {
        return findCartItem(item);
    }

    /** The same as {@link #findCartItem}. */
    public int getCartItemIndex(ShoppingCartItem item) {
        return findCartItem(item);
    }

    /** The index of the first cart line of the product's variant at variantIndex, or -1. */
    public synchronized int getCartItemId(ProductModel product, int variantIndex) {
        String variantId = variantId(product, variantIndex);
        for (int i = 0; i < cartItems.size(); i++) {
            if (isOf(cartItems.get(i), product, variantId)) {
                return i;
            }
        }
        return -1;
    }

    /** How many of the product's variant at variantIndex the cart holds (all its lines). */
    public synchronized int getCartQuantity(ProductModel product, int variantIndex) {
        String variantId = variantId(product, variantIndex);
        int quantity = 0;
        for (ShoppingCartItem item : cartItems) {
            if (isOf(item, product, variantId)) {
                quantity += item.getQuantity();
            }
        }
        return quantity;
    }

    /**
     * Adds the item to the cart: to the quantity of its line when that line is there, else as a new
     * line. Returns the line's index.
     */
    public synchronized int addToCart(ShoppingCartItem item) {
        int added = Math.max(1, item.getQuantity());
        int index = findCartItem(item);
        if (index >= 0) {
            ShoppingCartItem line = cartItems.get(index);
            line.setQuantity(capped(line, line.getQuantity() + added));
        } else {
            ShoppingCartItem line = copyWithId(item);
            line.setQuantity(capped(line, added));
            cartItems.add(line);
            index = cartItems.size() - 1;
        }
        saveCart();
        return index;
    }

    /** Sets the quantity of the line at index; 0 or less removes the line. False for a bad index. */
    public synchronized boolean updateCartItem(int index, int quantity) {
        if (index < 0 || index >= cartItems.size()) {
            return false;
        }
        if (quantity <= 0) {
            cartItems.remove(index);
        } else {
            ShoppingCartItem line = cartItems.get(index);
            line.setQuantity(capped(line, quantity));
        }
        saveCart();
        return true;
    }

    /** Sets the quantity of the item's line to the item's quantity (0 removes). False when absent. */
    public synchronized boolean updateCartItem(ShoppingCartItem item) {
        return updateCartItem(findCartItem(item), item.getQuantity());
    }

    /** Removes the line at index. False for a bad index. */
    public synchronized boolean removeItem(int index) {
        if (index < 0 || index >= cartItems.size()) {
            return false;
        }
        cartItems.remove(index);
        saveCart();
        return true;
    }

    /** Removes the item's line. False when it is not in the cart. */
    public synchronized boolean removeCartItem(ShoppingCartItem item) {
        return removeItem(findCartItem(item));
    }

    public synchronized void clearCart() {
        cartItems.clear();
        saveCart();
    }

    /** Replaces the cart's lines (for example with the lines of a synced checkout). */
    public synchronized void setCartItems(ArrayList<ShoppingCartItem> items) {
        cartItems.clear();
        if (items != null) {
            for (ShoppingCartItem item : items) {
                cartItems.add(copyWithId(item));
            }
        }
        saveCart();
    }

    /** The item of a buy-now checkout (bought on its own, outside the cart), or null. */
    public synchronized ShoppingCartItem getBuyNowItem() {
        return buyNowItem;
    }

    /** The same as {@link #getBuyNowItem()}. */
    public ShoppingCartItem getSingleItem() {
        return getBuyNowItem();
    }

    /** Sets (null clears) the buy-now item; the cart is not changed. */
    public synchronized void setBuyNowItem(ShoppingCartItem item) {
        buyNowItem = item == null ? null : copyWithId(item);
        if (prefs != null) {
            if (buyNowItem == null) {
                prefs.edit().remove(KEY_BUY_NOW).apply();
            } else {
                prefs.edit().putString(KEY_BUY_NOW, gson.toJson(buyNowItem)).apply();
            }
        }
    }

    public boolean isCartUpdated() {
        return cartUpdated;
    }

    public void setCartUpdated(boolean cartUpdated) {
        this.cartUpdated = cartUpdated;
    }

    /** The configuration gives the app a cart. */
    public boolean isCartEnabled() {
        return AppConfig.Features.cartEnabled;
    }

    // ---------------------------------------------------------------- wish list

    /** The wish list's entries, as a list of their own (change the wish list through this class so that it is kept). */
    public synchronized ArrayList<WishListItem> getWishList() {
        return new ArrayList<>(wishListItems);
    }

    /** The index of the product's entry, or -1. */
    public synchronized int getWishListIndex(ProductModel product) {
        if (product == null) {
            return -1;
        }
        for (int i = 0; i < wishListItems.size(); i++) {
            ProductModel entry = wishListItems.get(i).getProduct();
            if (entry != null && same(entry.getProduct_id(), product.getProduct_id())) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the product's entry for that variant (an entry without a variant matches any), or -1. */
    public synchronized int getWishListIndex(ProductModel product, String variantId) {
        int index = getWishListIndex(product);
        if (index < 0 || TextUtils.isEmpty(variantId)) {
            return index;
        }
        String entryVariant = wishListItems.get(index).getVariant_id();
        return TextUtils.isEmpty(entryVariant) || entryVariant.equals(variantId) ? index : -1;
    }

    /** The same as {@link #getWishListIndex(ProductModel)}. */
    public int getWishlistIndex(ProductModel product) {
        return getWishListIndex(product);
    }

    /** The same as {@link #getWishListIndex(ProductModel)}. */
    public int findWishListIndex(ProductModel product) {
        return getWishListIndex(product);
    }

    /** The same as {@link #getWishListIndex(ProductModel)}. */
    public int findWishlistIndex(ProductModel product) {
        return getWishListIndex(product);
    }

    /** The same as {@link #getWishListIndex(ProductModel)}. */
    public int getShortlistIndex(ProductModel product) {
        return getWishListIndex(product);
    }

    /** The same as {@link #getWishListIndex(ProductModel, String)}. */
    public int getShortlistIndex(ProductModel product, String variantId) {
        return getWishListIndex(product, variantId);
    }

    /** The same as {@link #getWishListIndex(ProductModel)}. */
    public int indexOf(ProductModel product) {
        return getWishListIndex(product);
    }

    /**
     * The same as {@link #getWishListIndex(ProductModel)}: the callers send the add request when it
     * answers -1 (the product is not in the list yet).
     */
    public int addToFavorites(ProductModel product) {
        return getWishListIndex(product);
    }

    /** Adds the product (for that variant, may be null) unless it is there. Returns its index. */
    public synchronized int addToWishList(ProductModel product, String variantId) {
        int index = getWishListIndex(product);
        if (index >= 0) {
            return index;
        }
        wishListItems.add(newWishListItem(product, variantId));
        saveWishList();
        return wishListItems.size() - 1;
    }

    /** Removes the product's entry. False when it is not in the list. */
    public synchronized boolean removeFromWishList(ProductModel product) {
        return removeWishListItem(getWishListIndex(product));
    }

    /** Removes the entry at index. False for a bad index. */
    public synchronized boolean removeWishListItem(int index) {
        if (index < 0 || index >= wishListItems.size()) {
            return false;
        }
        wishListItems.remove(index);
        saveWishList();
        return true;
    }

    /** Adds the product when it is absent, removes it when present. True when it is now in the list. */
    public synchronized boolean toggleWishList(ProductModel product, String variantId) {
        if (removeFromWishList(product)) {
            return false;
        }
        addToWishList(product, variantId);
        return true;
    }

    /** Replaces the wish list (for example with the customer's list from the server). */
    public synchronized void setWishList(ArrayList<WishListItem> items) {
        wishListItems.clear();
        if (items != null) {
            wishListItems.addAll(items);
        }
        saveWishList();
    }

    public synchronized void clearWishList() {
        wishListItems.clear();
        saveWishList();
    }

    /** The local wish list has been merged with the customer's list on the server. */
    public boolean isWishListSynced() {
        return prefs != null && prefs.getBoolean(KEY_WISHLIST_SYNCED, false);
    }

    public void setWishListSynced(boolean synced) {
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_WISHLIST_SYNCED, synced).apply();
        }
    }

    // ---------------------------------------------------------------- counts and flags

    /** The number of pull notifications not seen yet. */
    public int getUnreadCount() {
        return prefs == null ? AppConfig.unreadNotificationCount : prefs.getInt(KEY_UNREAD, 0);
    }

    /** Keeps the unread count (and sets AppConfig's unread counts to it). */
    public void setUnreadCount(int count) {
        int value = Math.max(0, count);
        if (prefs != null) {
            prefs.edit().putInt(KEY_UNREAD, value).apply();
        }
        AppConfig.setUnreadNotificationCount(value);
    }

    public boolean isTabsLoaded() {
        return tabsLoaded;
    }

    public void setTabsLoaded(boolean tabsLoaded) {
        this.tabsLoaded = tabsLoaded;
    }

    public boolean isDrawerLoaded() {
        return drawerLoaded;
    }

    public void setDrawerLoaded(boolean drawerLoaded) {
        this.drawerLoaded = drawerLoaded;
    }

    /** The home page's data (collections, products) has been loaded; setDataLoaded sets it. */
    public boolean isDataReady() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public synchronized ArrayList<BannerModel> getSmartCollections() {
        return smartCollections;
    }

    public synchronized void setSmartCollections(ArrayList<BannerModel> collections) {
        smartCollections = collections == null ? new ArrayList<BannerModel>() : collections;
    }

    public synchronized ArrayList<BannerModel> getCustomCollections() {
        return customCollections;
    }

    public synchronized void setCustomCollections(ArrayList<BannerModel> collections) {
        customCollections = collections == null ? new ArrayList<BannerModel>() : collections;
    }

    // ---------------------------------------------------------------- rules

    /** Two items are the same cart line: same variant (or product), selling plan and attributes. */
    static boolean sameLine(ShoppingCartItem a, ShoppingCartItem b) {
        return same(lineKey(a), lineKey(b))
                && same(a.getSelling_plan_id(), b.getSelling_plan_id())
                && sameAttributes(a.getCustomAttributes(), b.getCustomAttributes());
    }

    private static String lineKey(ShoppingCartItem item) {
        if (!TextUtils.isEmpty(item.getVariant_id())) {
            return item.getVariant_id();
        }
        return item.getProduct() == null ? "" : "product:" + item.getProduct().getProduct_id();
    }

    private static boolean isOf(ShoppingCartItem item, ProductModel product, String variantId) {
        if (!TextUtils.isEmpty(variantId) && variantId.equals(item.getVariant_id())) {
            return true;
        }
        return TextUtils.isEmpty(variantId) && item.getProduct() != null && product != null
                && same(item.getProduct().getProduct_id(), product.getProduct_id());
    }

    private static String variantId(ProductModel product, int variantIndex) {
        if (product == null || product.getVariantList() == null || variantIndex < 0
                || variantIndex >= product.getVariantList().size()) {
            return null;
        }
        Variant variant = product.getVariantList().get(variantIndex);
        return variant == null ? null : variant.getVariants_Id();
    }

    private static int capped(ShoppingCartItem line, int quantity) {
        int available = line.getAvailQuantity();
        return available > 0 ? Math.min(quantity, available) : quantity;
    }

    private static boolean same(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    private static boolean sameAttributes(Map<String, String> a, Map<String, String> b) {
        boolean aEmpty = a == null || a.isEmpty();
        boolean bEmpty = b == null || b.isEmpty();
        return aEmpty || bEmpty ? aEmpty == bEmpty : a.equals(b);
    }

    /** A copy of the item with a line id (a new one when it has none). */
    private ShoppingCartItem copyWithId(ShoppingCartItem item) {
        JsonObject json = gson.toJsonTree(item).getAsJsonObject();
        JsonElement id = json.get("line_item_unique_id");
        if (id == null || id.isJsonNull() || id.getAsString().isEmpty()) {
            json.addProperty("line_item_unique_id", UUID.randomUUID().toString());
        }
        return gson.fromJson(json, ShoppingCartItem.class);
    }

    private WishListItem newWishListItem(ProductModel product, String variantId) {
        JsonObject json = new JsonObject();
        json.add("product", gson.toJsonTree(product));
        if (!TextUtils.isEmpty(variantId)) {
            json.addProperty("variant_id", variantId);
        }
        json.addProperty("available_onStore", true);
        return gson.fromJson(json, WishListItem.class);
    }
}
