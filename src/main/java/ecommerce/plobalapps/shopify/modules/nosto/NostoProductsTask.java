package ecommerce.plobalapps.shopify.modules.nosto;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.api.products.ProductListTask;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.ProductModel;

/**
 * The cart's Nosto strip: the products that Nosto recommends in a slot for a product of the cart
 * (the integration's extra_details is the slot, its value the service's address). Emits the
 * ArrayList of ProductModel.
 */
public class NostoProductsTask {
    private final Context context;
    private final String productId;
    private final String slot;
    private final String url;

    public NostoProductsTask(Context context, Bundle bundle, String tag, String productId, Object slot, String url) {
        this.context = context;
        this.productId = productId;
        this.slot = slot == null ? "" : String.valueOf(slot);
        this.url = url;
    }

    public Observable<ArrayList<ProductModel>> getObservable() {
        return Observable.fromCallable(new Callable<ArrayList<ProductModel>>() {
            @Override
            public ArrayList<ProductModel> call() throws Exception {
                return ProductListTask.recommend(context, productId, slot, url);
            }
        });
    }
}
