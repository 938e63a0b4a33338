/*
 * Each request code is mapped to one handler in one of five request groups (app, account, cart,
 * wish list, catalogue), and all of them share the context given at construction. RequestService's
 * worker thread calls handle with a copy of the request Bundle and a Reply built for the same
 * what. When handle returns true, the service sends that reply; when it returns false, nothing is
 * sent. Codes 34 and 59 are routed further by a value inside the request. Exceptions from any
 * handler go up to RequestService, which then sends a failure reply.
 */
package plobalapps.android.baselib.service;

import android.content.Context;
import android.os.Bundle;

/**
 * The request codes and the handler of each. Every handler fills the reply with the keys that the
 * screens' handlers read for that code (see each handler); false means the code is unknown and
 * gets no reply.
 */
final class Requests {
    private final AppRequests app;
    private final AccountRequests account;
    private final CartRequests cart;
    private final WishListRequests wishList;
    private final CatalogueRequests catalogue;
    private final Context context;

    /**
     * The groups are built once here and reused for every request, because the service creates a
     * single Requests in onCreate.
     */
    Requests(Context context) {
        this.context = context;
        app = new AppRequests(context);
        account = new AccountRequests(context);
        cart = new CartRequests(context);
        wishList = new WishListRequests(context);
        catalogue = new CatalogueRequests(context);
    }

    /**
     * Returning true only tells the caller to call reply.send(). If a handler has already sent the
     * reply, that second send does nothing, since Reply sends at most once.
     */
    boolean handle(int what, Bundle request, Reply reply) throws Exception {
        switch (what) {
            case 1:
                app.appDetails(request, reply);
                return true;
            case 2:
                catalogue.collections(request, reply);
                return true;
            case 4:
                app.dataStatus(request, reply);
                return true;
            case 8:
                account.login(request, reply);
                return true;
            case 9:
                cart.cart(request, reply);
                return true;
            case 10:
                wishList.wishList(request, reply);
                return true;
            case 11:
                app.infoPages(request, reply);
                return true;
            case 12:
                catalogue.sortOptions(request, reply);
                return true;
            case 14:
                app.currency(request, reply);
                return true;
            case 15:
                account.accountPage(request, reply);
                return true;
            case 16:
                cart.checkoutViewType(request, reply);
                return true;
            case 18:
                catalogue.featuredProducts(request, reply);
                return true;
            case 20:
                account.register(request, reply);
                return true;
            case 23:
                account.logout(request, reply);
                return true;
            case 24:
                app.clearCache(request, reply);
                return true;
            case 27:
                cart.orderDetails(request, reply);
                return true;
            case 29:
                catalogue.title(request, reply);
                return true;
            case 31:
                cart.validate(request, reply);
                return true;
            case 33:
                catalogue.filters(request, reply);
                return true;
            case 34:
                pageFlags(request, reply);
                return true;
            case 38:
                app.policies(request, reply);
                return true;
            case 39:
                app.resync(request, reply);
                return true;
            case 42:
                account.customerAccountSetting(request, reply);
                return true;
            case 43:
                cart.webCheckout(request, reply);
                return true;
            case 48:
                account.orders(request, reply);
                return true;
            case 49:
                account.customer(request, reply);
                return true;
            // Codes 55 and 56 share one handler. The Reply still carries the request's own what,
            // so the screen gets back whichever code it sent.
            case 55:
            case 56:
                catalogue.sectionProducts(request, reply);
                return true;
            case 59:
                integration(request, reply);
                return true;
            case 60:
                app.changeCurrency(request, reply);
                return true;
            case 61:
                app.refreshCurrencies(request, reply);
                return true;
            case 62:
                account.deleteAccount(request, reply);
                return true;
            // An unknown code gets no message at all, not even a REQUEST_STATUS of false. The
            // screen must not wait for one.
            default:
                return false;
        }
    }

    /** 34: the flags of a page, by TAG: the cart's order details, the product list's, the more page's. */
    private void pageFlags(Bundle request, Reply reply) throws Exception {
        // TAG is read under the literal key, not a string-resource value. It is echoed so the
        // screen can match the reply to its page.
        String tag = request.getString("TAG");
        reply.echo(request, "TAG");
        // Texts.is matches the resource value or the bare name, ignoring case. A null or unmatched
        // TAG falls through to productListFlags.
        if (Texts.is(context, tag, "cart_order_details")) {
            cart.orderDetailsFlag(request, reply);
        } else if (Texts.is(context, tag, "more_page")) {
            app.morePage(request, reply);
        } else {
            catalogue.productListFlags(request, reply);
        }
    }

    /** 59: an integration: the cart's local-delivery slots, recommendations, or an event to record. */
    private void integration(Bundle request, Reply reply) throws Exception {
        // The key comes from the string resources, but the value is compared exactly and
        // case-sensitively. Any other value, including null or a differently cased one, goes to
        // recommendations.
        String type = request.getString(Texts.key(context, "type"));
        if ("local_delivery".equals(type)) {
            cart.localDelivery(request, reply);
        } else {
            catalogue.recommendations(request, reply);
        }
    }
}
