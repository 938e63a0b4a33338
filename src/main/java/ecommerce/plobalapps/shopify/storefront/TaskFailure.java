package ecommerce.plobalapps.shopify.storefront;

/**
 * Ends a task with a failure: {@link #result} goes to the caller's onTaskFailed (a message, a
 * ResponseModel, a CheckoutError ...).
 */
public class TaskFailure extends Exception {
    public final transient Object result;

    public TaskFailure(Object result) {
        super(String.valueOf(result));
        this.result = result == null ? "" : result;
    }
}
