package ecommerce.plobalapps.shopify.requests.recommendations;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.modules.nosto.NostoProductsTask;

import java.util.ArrayList;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.ProductModel;

/**
 * Nosto's recommendations for the default cart (see NostoProductsTask): the products of the
 * integration's slot for the cart's first product.
 */
public class RequestNostoProductList {
    private final NostoProductsTask task;

    public RequestNostoProductList(Context context, Bundle bundle, String tag, String productId, Object slot, String url) {
        task = new NostoProductsTask(context, bundle, tag, productId, slot, url);
    }

    public Observable<ArrayList<ProductModel>> getObservable() {
        return task.getObservable();
    }
}
