package plobalapps.android.baselib.service;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.WishListItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * 10: the wish list (AppDataHandler's; with the account wish list of the app details it is the
 * signed-in customer's list, so it asks for a sign-in).
 */
final class WishListRequests extends RequestGroup {

    WishListRequests(Context context) {
        super(context);
    }

    /**
     * TAG add toggles the product of wish_list (VARIANT or id: its variant): absent it is added,
     * present it is removed. TAG list gives the list, TAG clear_list empties it. Reply TAG,
     * REQUEST_STATUS, ID (the product's index before the toggle: -1 when it was added), deleted
     * (only when removed), products (the list's WishListItems), show_out_of_stock_products, and the
     * request's adapter_position and product_position.
     */
    void wishList(Bundle request, Reply reply) {
        String tag = request.getString("TAG");
        reply.echo(request, "TAG", "adapter_position", "product_position", k("tag_analytics_feature_name"));
        AppDataHandler store = store();
        reply.data.putBoolean(k("json_key_show_out_of_stock_products"),
                Utility.getInstance(context).showOutOfStockProducts(k("show_out_of_stock_products_home")));
        if (AppConfig.WishlistSettings.isAccountWishlist && !signedIn() && !is(tag, "clear_list")) {
            reply.status(false).putMessage(text("login_error_message_fav_list", "Please log in to see your wishlist."));
            return;
        }
        if (is(tag, "add")) {
            ProductModel product = request.getParcelable(k("wish_list"));
            if (product == null) {
                reply.status(false).putMessage(text("service_request_failed", "Something went wrong. Please try again."));
                return;
            }
            String variant = request.getString("VARIANT");
            if (TextUtils.isEmpty(variant)) {
                variant = request.getString("id");
            }
            if (TextUtils.isEmpty(variant) && product.getVariantList() != null && !product.getVariantList().isEmpty()) {
                variant = product.getVariantList().get(0).getVariants_Id();
            }
            int index = store.getWishListIndex(product);
            if (index >= 0) {
                store.removeWishListItem(index);
                reply.data.putBoolean("deleted", true);
                reply.putMessage(text("remove_from_wishlist", "Removed from your wishlist"));
            } else {
                store.addToWishList(product, variant);
                reply.putMessage(text("adding_to_wishlist", "Added to your wishlist"));
            }
            reply.data.putInt("ID", index);
            reply.status(true);
        } else if (is(tag, "clear_list")) {
            store.clearWishList();
            reply.status(true);
        } else {
            reply.status(true);
        }
        reply.data.putParcelableArrayList("products", new ArrayList<WishListItem>(store.getWishList()));
    }
}
