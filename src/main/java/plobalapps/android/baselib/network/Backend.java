package plobalapps.android.baselib.network;

import java.net.URI;

/**
 * The one setting for the backends' addresses. Without it every request goes to the host that its
 * URL names. With the system property {@value #PROPERTY} set to a base address (such as
 * http://127.0.0.1:8480), every request goes there instead, the original host becoming the first
 * path segment: https://shop.example/api/graphql.json -> http://127.0.0.1:8480/shop.example/api/graphql.json
 */
public final class Backend {
    public static final String PROPERTY = "brivadex.backend";

    private Backend() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            rest += "?" + uri.getRawQuery();
        }
        return base.replaceAll("/+$", "") + "/" + uri.getHost() + rest;
    }
}
