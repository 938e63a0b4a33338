package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;

import com.shopify.buy3.GraphClient;

import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.data.discount.DiscountModel;
import ecommerce.plobalapps.shopify.data.model.CustomerAccessToken;
import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.data.model.LocalDiscount;
import ecommerce.plobalapps.shopify.data.models.CartCache;
import ecommerce.plobalapps.shopify.data.models.CartDetailsModel;
import ecommerce.plobalapps.shopify.data.models.CartItemModel;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.storefront.CartLines;
import ecommerce.plobalapps.shopify.storefront.OrderSummary;
import ecommerce.plobalapps.shopify.storefront.ShopSession;

import java.util.ArrayList;

/**
 * The shop SDK's entry point for the screens: the Storefront client of the shop, and the customer,
 * checkout, cart and discount that the session keeps (ShopSession).
 */
public class SDKUtility {
    private static SDKUtility instance;
    /** The local cart's lines as the checkout takes them; read again by each getInstance. */
    public static ArrayList<CartItemModel> CartLineItemList = new ArrayList<>();
    private final Context context;

    private SDKUtility(Context context) {
        this.context = context;
    }

    public static synchronized SDKUtility getInstance(Context context) {
        AppBackend.init(context);
        if (instance == null) {
            instance = new SDKUtility(AppBackend.context());
        }
        try {
            CartLineItemList = CartLines.read(instance.context);
        } catch (RuntimeException e) {
            CartLineItemList = new ArrayList<>();
        }
        return instance;
    }

    /**
     * The shop's Storefront client, or null while the shop is not known yet (the queries then read
     * it from the app details).
     */
    public static GraphClient graphClient() {
        return StoreConfig.getInstance().currentClient();
    }

    private static ShopSession session() {
        ShopSession session = ShopSession.current();
        if (session == null && AppBackend.context() != null) {
            session = ShopSession.get(AppBackend.context());
        }
        return session;
    }

    public static CustomerModel getCustomer() {
        ShopSession session = session();
        return session == null ? null : session.getCustomer();
    }

    public static void setCustomer(CustomerModel customer) {
        ShopSession session = session();
        if (session != null) {
            session.setCustomer(customer);
        }
    }

    /** The signed-in customer's token; signed out, a token holder without a token (the shop refuses it). */
    public static CustomerAccessToken getCustomerAccessToken() {
        ShopSession session = session();
        CustomerAccessToken token = session == null ? null : session.getAccessToken();
        return token == null ? new CustomerAccessToken() : token;
    }

    public CartDetailsModel getCart() {
        return CartCache.get();
    }

    public Checkout getCheckoutNew() {
        ShopSession session = session();
        return session == null ? null : session.getCheckout();
    }

    public void setCheckoutNew(Checkout checkout) {
        ShopSession session = session();
        if (session != null) {
            session.setCheckout(checkout);
        }
    }

    /** The checkout's order summary rows and amount due (see OrderSummary). */
    public Bundle getOrderDetailsFromCheckOut() {
        return OrderSummary.of(context, getCheckoutNew());
    }

    public LocalDiscount getLocalDiscount() {
        ShopSession session = session();
        return session == null ? null : session.getLocalDiscount();
    }

    public void setLocalDiscount(Object discount) {
        ShopSession session = session();
        if (session != null) {
            session.setLocalDiscount((DiscountModel) discount);
        }
    }

    public void clearCheckOut() {
        ShopSession session = session();
        if (session != null) {
            session.clearCheckout();
        }
        CartCache.clear();
    }

    /** Forgets the shop's session: customer, checkout, cart and the paging state. */
    public void clearSDK() {
        ShopSession session = session();
        if (session != null) {
            session.clear();
        }
        CartCache.clear();
        StoreConfig.getInstance().resetPaging();
    }
}
