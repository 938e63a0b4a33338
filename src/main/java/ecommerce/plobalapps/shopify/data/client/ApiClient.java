package ecommerce.plobalapps.shopify.data.client;

import java.util.concurrent.Callable;

import ecommerce.plobalapps.shopify.api.callbacks.ApiCallbacks;
import ecommerce.plobalapps.shopify.api.executors.ApiExecutor;
import plobalapps.android.baselib.model.ResponseModel;

/**
 * The data layer's runner of Storefront calls: a call runs in the background and its result, or
 * its failure, comes back on the main thread to a ResultCallback.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public <T> void enqueue(final Callable<T> call, final ApiCallbacks.ResultCallback<T> callback) {
        ApiExecutor.getInstance().background(() -> {
            try {
                final T result = call.call();
                ApiExecutor.getInstance().post(() -> callback.onSuccess(result));
            } catch (final Exception e) {
                ApiExecutor.getInstance().post(() -> callback.onFailure(e, ApiCallbacks.failure(e)));
            }
        });
    }

    /** Visible for the callers that build their own failure. */
    public static ResponseModel failure(Throwable error) {
        return ApiCallbacks.failure(error);
    }
}
