package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;

import ecommerce.plobalapps.shopify.storefront.CustomerService;
import ecommerce.plobalapps.shopify.storefront.Refusal;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;
import plobalapps.android.baselib.callbacks.TaskCallback;

/**
 * Signs a customer in with a Multipass token (customerAccessTokenCreateWithMultipass); the shop
 * creates the account on first use. Fails with a ResponseModel coded INVALID_MULTIPASS_REQUEST when
 * the token's signature, encryption or age is wrong.
 */
public class MultipassLoginTask extends StorefrontTask {
    private final String multipassToken;

    public MultipassLoginTask(Context context, String multipassToken, TaskCallback callback) {
        super(-1, null, context, callback);
        this.multipassToken = multipassToken;
    }

    @Override
    protected Object perform() throws Exception {
        try {
            return new CustomerService(context).loginWithMultipass(multipassToken);
        } catch (StorefrontException e) {
            throw new TaskFailure(new Refusal(e));
        }
    }
}
