package ecommerce.plobalapps.shopify.data;

import android.content.Context;

import ecommerce.plobalapps.shopify.storefront.ShopSession;

/**
 * The shop data kept on the device: the signed-in customer, its token, the checkout, the discount
 * choices and a guest's addresses. clearData() forgets all of it (the session ended).
 */
public class LocalDataHandler {
    private final Context context;

    public LocalDataHandler(Context context) {
        this.context = context;
    }

    public void clearData() {
        ShopSession.get(context).clear();
    }
}
