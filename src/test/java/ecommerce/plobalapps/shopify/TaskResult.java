package ecommerce.plobalapps.shopify;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.callbacks.TaskCallback;

/** The outcome of a shop task (onTaskCompleted or onTaskFailed), awaited on the main looper. */
final class TaskResult implements TaskCallback {
    volatile Object completed;
    volatile Object failed;

    @Override
    public void onTaskCompleted(Object result) {
        completed = result;
    }

    @Override
    public void onTaskFailed(Object error) {
        failed = error;
    }

    /** Waits for the task; returns its result, or fails the test with the task's failure. */
    @SuppressWarnings("unchecked")
    <T> T await() throws Exception {
        StubBackend.await(() -> completed != null || failed != null);
        if (failed != null) {
            throw new AssertionError("task failed: " + failed);
        }
        return (T) completed;
    }

    /** Waits for the task, which must fail; returns the failure. */
    @SuppressWarnings("unchecked")
    <T> T awaitFailure() throws Exception {
        StubBackend.await(() -> completed != null || failed != null);
        if (completed != null) {
            throw new AssertionError("task should have failed, completed with " + completed);
        }
        return (T) failed;
    }

    /** The first item of an Observable run on an io thread (its error when it fails). */
    static Object first(Observable<?> observable) {
        try {
            return observable.subscribeOn(Schedulers.io()).blockingFirst();
        } catch (RuntimeException e) {
            return e.getCause() != null ? e.getCause() : e;
        }
    }
}
