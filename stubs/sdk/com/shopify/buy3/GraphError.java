// Stand-in for the Shopify Mobile Buy SDK's GraphError (com.shopify.buy3): a failed Storefront call.
package com.shopify.buy3;

public class GraphError extends Exception {
    public GraphError(String message) {
        super(message);
    }

    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
