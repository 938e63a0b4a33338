package ecommerce.plobalapps.shopify.storefront;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * A task of the shop library: its work runs on the library's one worker thread, in the order the
 * tasks start (so a checkout that a later task keeps is never overwritten by an earlier task's
 * older copy), and the result comes back on the main thread to the caller's TaskCallback
 * (onTaskCompleted with the result, onTaskFailed with a {@link TaskFailure}'s result or the error's
 * message; never null). start(), execute(), executeTask() and run() all start it.
 */
public abstract class StorefrontTask {
    protected final int requestCode;
    protected final Object replyTo;
    protected final Context context;
    protected final TaskCallback callback;

    protected StorefrontTask(int requestCode, Object replyTo, Context context, TaskCallback callback) {
        this.requestCode = requestCode;
        this.replyTo = replyTo;
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.callback = callback;
    }

    /** The work: returns the result, or throws a TaskFailure (or any exception) on failure. */
    protected abstract Object perform() throws Exception;

    public void start() {
        Schedulers.single().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                Object result;
                boolean ok;
                try {
                    result = perform();
                    ok = true;
                } catch (TaskFailure failure) {
                    result = failure.result;
                    ok = false;
                } catch (Exception e) {
                    result = e.getMessage() == null ? e.toString() : e.getMessage();
                    ok = false;
                }
                deliver(ok, result == null ? "" : result);
            }
        });
    }

    public void execute() {
        start();
    }

    public void executeTask() {
        start();
    }

    public void run() {
        start();
    }

    private void deliver(final boolean ok, final Object result) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onTaskCompleted(result);
                } else {
                    callback.onTaskFailed(result);
                }
            }
        });
    }

    protected ShopSession session() {
        return ShopSession.get(context);
    }

    /** The message of a shop refusal, for the screens. */
    protected static TaskFailure failure(StorefrontException e) {
        return new TaskFailure(e.getMessage() == null ? "" : e.getMessage());
    }
}
