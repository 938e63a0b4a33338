/*
 * Runs blocking work on one shared cached thread pool and posts results through a Handler on the
 * main Looper, so listeners are always called on the main thread. execute joins both halves; post
 * and background expose each alone.
 */
package ecommerce.plobalapps.shopify.api.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ecommerce.plobalapps.shopify.api.callbacks.ApiCallbacks;

/**
 * Runs the catalogue's blocking requests on a background thread and reports their result on the
 * main thread.
 */
public class ApiExecutor {
    private static final ApiExecutor INSTANCE = new ApiExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ApiExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(final Callable<?> work, final ApiCallbacks.ResponseListener listener) {
        executor.execute(() -> {
            try {
                // Any Exception thrown by call, checked or runtime, is posted to onError;
                // onResponse is posted only when call returns normally.
                final Object result = work.call();
                main.post(() -> listener.onResponse(result));
            } catch (final Exception e) {
                main.post(() -> listener.onError(e));
            }
        });
    }

    public void post(Runnable runnable) {
        main.post(runnable);
    }

    public void background(Runnable runnable) {
        executor.execute(runnable);
    }
}
