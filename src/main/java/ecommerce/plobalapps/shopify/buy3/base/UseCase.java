package ecommerce.plobalapps.shopify.buy3.base;

import ecommerce.plobalapps.shopify.buy3.executor.TaskExecutor;

/**
 * A Storefront operation with one input and one result: run on the executor's pool, answered on the
 * main thread through its Callback.
 */
public abstract class UseCase<P, R> {
    protected final TaskExecutor executor;

    protected UseCase(TaskExecutor executor) {
        this.executor = executor;
    }

    /** The answer of a use case. */
    public interface Callback<R> {
        void onResponse(R response);

        void onError(Throwable throwable);
    }

    /** The work (blocking). */
    protected abstract R run(P params) throws Exception;

    public void execute(final P params, final Callback<R> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final R response = UseCase.this.run(params);
                    executor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    executor.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }
}
