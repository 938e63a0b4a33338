/*
 * Reads one checkout from the Storefront API by its id as a UseCase: run executes on the
 * TaskExecutor pool, and its ConfigModel reaches the callback on the main thread. run queries the
 * checkout node, loads the payment settings, and then maps the node into a Checkout. It marks the
 * checkout as a guest checkout unless a signed-in shop session exists.
 */
package ecommerce.plobalapps.shopify.buy3.checkout;

import com.shopify.buy3.GraphClient;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.base.UseCase;
import ecommerce.plobalapps.shopify.buy3.executor.TaskExecutor;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.CheckoutMapper;
import ecommerce.plobalapps.shopify.storefront.Json;
import ecommerce.plobalapps.shopify.storefront.PaymentSettings;
import ecommerce.plobalapps.shopify.storefront.ShopSession;
import ecommerce.plobalapps.shopify.storefront.StorefrontClient;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontQueries;

import org.json.JSONObject;

import plobalapps.android.baselib.model.ConfigModel;

/**
 * Reads a checkout by id from the shop. Answers a ConfigModel whose object1 is the Checkout
 * (null when the shop has no such checkout).
 */
public class CheckoutUseCase extends UseCase<ID, ConfigModel> {
    private final GraphClient graphClient;

    public CheckoutUseCase(TaskExecutor executor, GraphClient graphClient) {
        super(executor);
        this.graphClient = graphClient;
    }

    @Override
    protected ConfigModel run(ID id) throws StorefrontException {
        // The id is sent as text under the "id" variable, and only the "node" object of the reply
        // is kept. A reply without a node leaves object1 null instead of raising an error.
        JSONObject node = Json.obj(StorefrontClient.query(graphClient, StorefrontQueries.CHECKOUT, Json.of("id", id.toString())), "node");
        ConfigModel model = new ConfigModel();
        if (node != null) {
            // The payment settings are loaded before the mapper builds the Checkout, and only when
            // a node was found.
            PaymentSettings.load();
            Checkout checkout = CheckoutMapper.checkout(node);
            // The checkout is a guest checkout when there is no current session or the session is
            // not signed in.
            checkout.isGuestCheckout = ShopSession.current() == null || !ShopSession.current().isSignedIn();
            model.object1 = checkout;
        }
        return model;
    }
}
