/*
 * A process-wide singleton that runs work on a cached thread pool and posts results through a
 * Handler on the main looper. UseCase uses both halves: execute for the blocking run, and
 * postToMain for the callback.
 */
package ecommerce.plobalapps.shopify.buy3.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases: their work on a background pool, their results on the main thread.
 */
public final class TaskExecutor {
    private static TaskExecutor instance;

    /**
     * A cached pool starts threads as needed and reuses idle ones, so use cases started together
     * do not wait for one another.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
    }

    /**
     * Synchronized, so threads that ask for the instance at the same time on first use all get the
     * same one.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable work) {
        pool.execute(work);
    }

    public void postToMain(Runnable result) {
        main.post(result);
    }
}
