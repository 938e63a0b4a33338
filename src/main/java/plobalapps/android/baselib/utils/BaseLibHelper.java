package plobalapps.android.baselib.utils;

import android.app.Activity;

import java.util.ArrayList;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ProductModel;

/**
 * PreferenceHelper under the name some screens use, plus getProductDetails: the full details of
 * products, fetched by the loader that the app registers ({@link #setProductDetailsLoader}; the
 * app's own product-details fetcher does the work).
 */
public class BaseLibHelper extends PreferenceHelper {
    private static BaseLibHelper instance;
    private static ProductDetailsLoader productDetailsLoader;

    /** Fetches the details of products and answers the callback with them. */
    public interface ProductDetailsLoader {
        void load(Activity activity, ArrayList<ProductModel> products, String source, Object disposables,
                  boolean withPrices, boolean withMetafields, TaskCallback callback);
    }

    private BaseLibHelper() {
    }

    public static synchronized BaseLibHelper getInstance() {
        if (instance == null) {
            instance = new BaseLibHelper();
        }
        return instance;
    }

    public static void setProductDetailsLoader(ProductDetailsLoader loader) {
        productDetailsLoader = loader;
    }

    public void getProductDetails(Activity activity, ArrayList<ProductModel> products, String source, Object disposables,
                                  boolean withPrices, boolean withMetafields, TaskCallback callback) {
        if (productDetailsLoader == null) {
            if (callback != null) {
                callback.onTaskFailed("no product details loader");
            }
            return;
        }
        productDetailsLoader.load(activity, products, source, disposables, withPrices, withMetafields, callback);
    }
}
