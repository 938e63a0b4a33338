package ecommerce.plobalapps.shopify.api.callbacks;

/** The callbacks of the Storefront collection queries. */
public final class ShopifyCallbacks {
    private ShopifyCallbacks() {
    }

    /**
     * A page of a collection: the products (ArrayList of ProductModel), the page's end cursor, whether
     * a next page exists, and a ConfigModel of the collection {object1: id, object2: title,
     * object3: metafields, object4: handle}.
     */
    public interface MultiResponseCallback {
        void onResponse(Object response1, Object response2, Object response3, Object response4);

        void onError(Throwable error);
    }

    /** One result: for a collection lookup the ConfigModel of the collection. */
    public interface ResponseCallback {
        void onResponse(Object response);

        void onError(Throwable error);
    }
}
