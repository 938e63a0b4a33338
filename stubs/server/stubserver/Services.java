/*
 * Each third-party service is answered in-process from the shop's own product data, and every
 * search provider checks the same single configured api_key, whereas the real services each hold
 * their own keys and their own indexes.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The third-party services that the configuration's integrations point at, computed from the
 * shop's products: the search providers (search.brivadex.example/{provider}/v1/...), the
 * recommendation services (reco.brivadex.example/nosto/v1, limespot.brivadex.example/v1), and the
 * image and web-page hosts (cdn.brivadex.example, shop.brivadex.example).
 *
 * Every search provider takes the text in q, a sort in sort_by (relevance, title, price,
 * created, best_selling) and sort_order (asc, desc), a collection (id or handle), a page window
 * (startIndex/maxResults, paginationStartsFrom/noOfResults, page (1-based) with
 * hitsPerPage/resultsPerPage/limit/per_page) and filters in the provider's own syntax
 * (restrictBy[field]=a|b, filter.field=a, pf_t_field[]=a, or filters="field:a AND (field:b OR
 * field:c)"). Filter fields: tag, product_type, vendor, price (min-max), available, collections
 * and the option names (size, color ...). Each answers in its own envelope around one item shape.
 */
public class Services {
    static final String SEARCH_HOST = "search.brivadex.example";
    static final String RECO_HOST = "reco.brivadex.example";
    static final String LIMESPOT_HOST = "limespot.brivadex.example";
    static final String CDN_HOST = "cdn.brivadex.example";
    static final String PAGES_HOST = "shop.brivadex.example";

    private final ShopData data;
    private final Catalog catalog;
    private final Set<String> limespotTokens = new HashSet<>();

    public Services(ShopData data) {
        this.data = data;
        this.catalog = new Catalog(data);
    }

    public boolean serves(String host) {
        return host.equals(SEARCH_HOST) || host.equals(RECO_HOST) || host.equals(LIMESPOT_HOST)
                || host.equals(CDN_HOST) || host.equals(PAGES_HOST);
    }

    public StubServer.Response handle(StubServer.Request r) throws IOException {
        switch (r.segment(0)) {
            case SEARCH_HOST:
                return search(r);
            case RECO_HOST:
                return nosto(r);
            case LIMESPOT_HOST:
                return limespot(r);
            case CDN_HOST:
                return image(r);
            default:
                // Any path on the pages host gets a 200 page built only from its last segment,
                // whereas a real storefront answers 404 for a page that does not exist.
                String title = r.segments.size() > 1 ? r.segments.get(r.segments.size() - 1).replace('-', ' ') : "Home";
                String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                        + data.shop.get("name") + "</p></body></html>";
                return StubServer.Response.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- search providers

    private StubServer.Response search(StubServer.Request r) {
        String provider = r.segment(1);
        String last = r.segments.get(r.segments.size() - 1);
        Map<String, Object> params = new LinkedHashMap<>(r.query);
        if ("POST".equals(r.method)) params.putAll(r.bodyJson());
        String key = firstOf(params, "api_key", "ticket", "key", "siteId", "shop");
        String header = r.header("X-Algolia-API-Key");
        Object expected = ((Map<?, ?>) data.integrations.get("search")).get("api_key");
        // Only the API key is compared here, whether it comes from the header or a parameter. The
        // real Algolia API also requires an X-Algolia-Application-Id header, and this stub never
        // reads one.
        if (!String.valueOf(expected).equals(header != null ? header : key)) {
            return StubServer.Response.json(401, StubServer.error(401, "invalid api key"));
        }
        String q = firstOf(params, "q", "query", "term");
        data.record("search", provider + ": " + q);
        if (provider.equals("instantsearch") && last.equals("keywords")) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("q", q);
            reply.put("suggestions", suggestions(q));
            return StubServer.Response.json(200, reply);
        }
        List<Map<String, Object>> base = new ArrayList<>(catalog.search(data.products, q).keySet());
        String collection = firstOf(params, "collection");
        if (!collection.isEmpty()) base.retainAll(collection(collection));
        List<Map<String, Object>> matched = applyFilters(base, filters(r, params));
        sort(matched, firstOf(params, "sort_by"), firstOf(params, "sort_order"));
        int perPage = intOf(params, 10, "maxResults", "noOfResults", "hitsPerPage", "resultsPerPage", "limit", "per_page");
        int start = params.containsKey("startIndex") || params.containsKey("paginationStartsFrom")
                ? intOf(params, 0, "startIndex", "paginationStartsFrom")
                : (intOf(params, provider.equals("algolia") ? 0 : 1, "page") - (provider.equals("algolia") ? 0 : 1)) * perPage;
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = Math.max(0, start); i < Math.min(matched.size(), start + perPage); i++) items.add(item(matched.get(i)));
        int total = matched.size();
        int pages = (total + perPage - 1) / perPage;
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (provider) {
            case "searchanise":
                if (last.equals("facets")) {
                    reply.put("facets", facets(base));
                    break;
                }
                reply.put("totalItems", total);
                reply.put("startIndex", start);
                reply.put("itemsPerPage", perPage);
                reply.put("items", items);
                reply.put("facets", facets(base));
                reply.put("suggestions", suggestions(q));
                reply.put("categories", categories(params, q));
                break;
            case "algolia":
                reply.put("hits", items);
                reply.put("nbHits", total);
                reply.put("page", start / perPage);
                reply.put("nbPages", pages);
                reply.put("hitsPerPage", perPage);
                reply.put("query", q);
                break;
            case "klevu":
                reply.put("meta", Map.of("totalResultsFound", total, "paginationStartFrom", start, "noOfResults", perPage));
                reply.put("result", items);
                break;
            case "liquid":
                reply.put("products", items);
                reply.put("total", total);
                reply.put("page", start / perPage + 1);
                reply.put("has_more", start + perPage < total);
                break;
            case "searchspring":
                reply.put("pagination", Map.of("totalResults", total, "currentPage", start / perPage + 1, "totalPages", pages, "perPage", perPage));
                reply.put("results", items);
                reply.put("facets", facets(base));
                break;
            case "boost":
                reply.put("total_product", total);
                reply.put("products", items);
                reply.put("filter", Map.of("options", facets(base)));
                break;
            case "instantsearch":
                reply.put("items", items);
                reply.put("total", total);
                reply.put("categories", categories(params, q));
                break;
            default:
                return StubServer.Response.json(404, StubServer.error(404, "unknown provider " + provider));
        }
        return StubServer.Response.json(200, reply);
    }

    private List<Map<String, Object>> collection(String idOrHandle) {
        Map<String, Object> c = data.node(idOrHandle);
        if (c == null) {
            for (Map<String, Object> each : data.collections) {
                if (each.get("handle").equals(idOrHandle) || String.valueOf(Catalog.numericId((String) each.get("id"))).equals(idOrHandle)) c = each;
            }
        }
        return c == null || !c.containsKey("products") ? new ArrayList<>() : data.productsOf(c);
    }

    /** The filters of a request as field -> accepted values (fields ANDed, values ORed). */
    private Map<String, List<String>> filters(StubServer.Request r, Map<String, Object> params) {
        Map<String, List<String>> filters = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : r.queryAll.entrySet()) {
            String k = e.getKey();
            String field = null;
            if (k.startsWith("restrictBy[") && k.endsWith("]")) field = k.substring(11, k.length() - 1);
            else if (k.startsWith("filter.")) field = k.substring(7);
            else if (k.startsWith("pf_t_")) field = k.substring(5).replace("[]", "");
            if (field == null) continue;
            for (String v : e.getValue()) {
                for (String one : v.split("\\|")) filters.computeIfAbsent(field.toLowerCase(Locale.ROOT), f -> new ArrayList<>()).add(one);
            }
        }
        String expression = firstOf(params, "filters");
        for (List<String> group : Catalog.parse(expression.replace(" OR ", " | "))) {
            for (String term : group) {
                for (String alt : term.split("\\|")) {
                    int colon = alt.indexOf(':');
                    if (colon > 0) {
                        filters.computeIfAbsent(alt.substring(0, colon).toLowerCase(Locale.ROOT), f -> new ArrayList<>())
                                .add(alt.substring(colon + 1).replaceAll("^\"|\"$", ""));
                    }
                }
            }
        }
        return filters;
    }

    private List<Map<String, Object>> applyFilters(List<Map<String, Object>> products, Map<String, List<String>> filters) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> p : products) {
            boolean all = true;
            for (Map.Entry<String, List<String>> f : filters.entrySet()) {
                boolean any = false;
                for (String value : f.getValue()) any |= accepts(p, f.getKey(), value);
                all &= any;
            }
            if (all) result.add(p);
        }
        return result;
    }

    private boolean accepts(Map<String, Object> p, String field, String value) {
        switch (field) {
            case "tag":
            case "tags":
                for (String tag : Catalog.tags(p)) if (tag.equalsIgnoreCase(value)) return true;
                return false;
            case "product_type":
                return value.equalsIgnoreCase((String) p.get("productType"));
            case "vendor":
                return value.equalsIgnoreCase((String) p.get("vendor"));
            case "available":
                return Catalog.available(p) == Boolean.parseBoolean(value);
            case "collections":
            case "collection":
                return collection(value.trim()).contains(p);
            case "price": {
                String[] range = value.split("-");
                double min = range[0].isEmpty() ? 0 : Double.parseDouble(range[0]);
                double max = range.length < 2 || range[1].isEmpty() ? Double.MAX_VALUE : Double.parseDouble(range[1]);
                for (Map<String, Object> v : ShopData.list(p, "variants")) {
                    if (Catalog.price(v) >= min && Catalog.price(v) <= max) return true;
                }
                return false;
            }
            default:
                return Catalog.hasOption(p, field, value);
        }
    }

    private void sort(List<Map<String, Object>> products, String by, String order) {
        boolean desc = "desc".equalsIgnoreCase(order);
        switch (by.toLowerCase(Locale.ROOT)) {
            case "title":
                catalog.sort(products, "TITLE", desc);
                break;
            case "price":
                catalog.sort(products, "PRICE", desc);
                break;
            case "created":
                catalog.sort(products, "CREATED_AT", desc);
                break;
            case "best_selling":
                catalog.sort(products, "BEST_SELLING", desc);
                break;
            default:
                break;
        }
    }

    /** The provider facets: [{attribute, title, buckets: [{value, title, count}]}]. */
    private List<Map<String, Object>> facets(List<Map<String, Object>> products) {
        List<Map<String, Object>> facets = new ArrayList<>();
        for (Map<String, Object> filter : catalog.facets(products)) {
            String id = (String) filter.get("id");
            String attribute = id.startsWith("filter.v.option.") ? id.substring(16)
                    : id.equals("filter.p.product_type") ? "product_type" : id.equals("filter.p.vendor") ? "vendor"
                    : id.equals("filter.p.tag") ? "tag" : id.equals("filter.v.availability") ? "available" : "price";
            List<Map<String, Object>> buckets = new ArrayList<>();
            for (Map<String, Object> v : ShopData.list(filter, "values")) {
                String label = (String) v.get("label");
                String value = attribute.equals("available") ? String.valueOf(label.equals("In stock"))
                        : attribute.equals("price") ? "0-" + ((String) v.get("input")).replaceAll(".*\"max\":([0-9.]+).*", "$1") : label;
                Map<String, Object> bucket = new LinkedHashMap<>();
                bucket.put("value", value);
                bucket.put("title", label);
                bucket.put("count", v.get("count"));
                buckets.add(bucket);
            }
            Map<String, Object> facet = new LinkedHashMap<>();
            facet.put("attribute", attribute);
            facet.put("title", filter.get("label"));
            facet.put("type", filter.get("type"));
            facet.put("buckets", buckets);
            facets.add(facet);
        }
        return facets;
    }

    /** The collections whose title matches the text, when the request asks for categories ("1" or "true"). */
    private List<Map<String, Object>> categories(Map<String, Object> params, String q) {
        List<Map<String, Object>> categories = new ArrayList<>();
        String wanted = firstOf(params, "categories");
        if ("1".equals(wanted) || "true".equals(wanted)) {
            for (Map<String, Object> c : data.collections) {
                if (!q.isEmpty() && Catalog.matches((String) c.get("title"), q + "*")) {
                    categories.add(Map.of("id", c.get("id"), "title", c.get("title"), "handle", c.get("handle")));
                }
            }
        }
        return categories;
    }

    private List<String> suggestions(String q) {
        List<String> words = new ArrayList<>();
        String prefix = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        if (prefix.isEmpty()) return words;
        java.util.TreeSet<String> set = new java.util.TreeSet<>();
        for (Map<String, Object> p : data.products) {
            List<String> texts = new ArrayList<>(Catalog.tags(p));
            texts.add((String) p.get("title"));
            texts.add((String) p.get("productType"));
            for (String text : texts) {
                String lower = text.toLowerCase(Locale.ROOT);
                if (lower.startsWith(prefix)) set.add(lower);
            }
        }
        words.addAll(set);
        return words.subList(0, Math.min(10, words.size()));
    }

    /** The item shape that every provider returns for a product. */
    Map<String, Object> item(Map<String, Object> p) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", p.get("id"));
        item.put("product_id", String.valueOf(Catalog.numericId((String) p.get("id"))));
        item.put("handle", p.get("handle"));
        item.put("title", p.get("title"));
        item.put("vendor", p.get("vendor"));
        item.put("product_type", p.get("productType"));
        item.put("tags", p.get("tags"));
        item.put("description", p.get("description"));
        item.put("url", ((Map<?, ?>) data.shop.get("primaryDomain")).get("url") + "/products/" + p.get("handle"));
        item.put("price", String.format(Locale.ROOT, "%.2f", Catalog.minPrice(p)));
        String compare = null;
        for (Map<String, Object> v : ShopData.list(p, "variants")) if (v.get("compareAtPrice") != null) compare = (String) v.get("compareAtPrice");
        item.put("compare_at_price", compare);
        item.put("available", Catalog.available(p));
        item.put("quantity", Catalog.totalInventory(p));
        List<String> images = new ArrayList<>();
        for (Map<String, Object> image : ShopData.list(p, "images")) images.add((String) image.get("url"));
        item.put("image", images.isEmpty() ? null : images.get(0));
        item.put("images", images);
        List<Map<String, Object>> options = new ArrayList<>();
        for (Map<String, Object> o : ShopData.list(p, "options")) options.add(Map.of("name", o.get("name"), "values", o.get("values")));
        item.put("options", options);
        List<Map<String, Object>> variants = new ArrayList<>();
        for (Map<String, Object> v : ShopData.list(p, "variants")) {
            Map<String, Object> variant = new LinkedHashMap<>();
            variant.put("id", v.get("id"));
            variant.put("title", v.get("title"));
            variant.put("sku", v.get("sku"));
            variant.put("price", v.get("price"));
            variant.put("compare_at_price", v.get("compareAtPrice"));
            variant.put("available", Catalog.quantity(v) > 0);
            variant.put("quantity", v.get("quantityAvailable"));
            variant.put("options", v.get("selectedOptions"));
            variants.add(variant);
        }
        item.put("variants", variants);
        return item;
    }

    // ---- recommendations

    /** POST /reco.brivadex.example/nosto/v1/recommendations {api_key, slot, product_id, limit}. */
    private StubServer.Response nosto(StubServer.Request r) {
        Map<String, Object> body = r.bodyJson();
        Map<?, ?> config = (Map<?, ?>) data.integrations.get("nosto");
        if (!config.get("api_key").equals(body.get("api_key"))) {
            return StubServer.Response.json(401, StubServer.error(401, "invalid api key"));
        }
        String slot = String.valueOf(body.get("slot"));
        Map<?, ?> slotConfig = (Map<?, ?>) ((Map<?, ?>) config.get("slots")).get(slot);
        if (slotConfig == null) return StubServer.Response.json(404, StubServer.error(404, "unknown slot " + slot));
        int limit = body.get("limit") == null ? 10 : ((Number) body.get("limit")).intValue();
        List<Map<String, Object>> products = recommend((String) slotConfig.get("strategy"), (String) body.get("product_id"), limit);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("slot", slot);
        reply.put("products", items(products));
        return StubServer.Response.json(200, reply);
    }

    /** GET /limespot.brivadex.example/v1/token?key= and /v1/recommendations?token=&type=&product_id=&limit=. */
    private StubServer.Response limespot(StubServer.Request r) {
        Map<?, ?> config = (Map<?, ?>) data.integrations.get("limespot");
        if (r.segment(2).equals("token")) {
            if (!config.get("api_key").equals(r.query("key"))) return StubServer.Response.json(401, StubServer.error(401, "invalid key"));
            String token = UUID.randomUUID().toString();
            limespotTokens.add(token);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("token", token);
            reply.put("expires_in", config.get("token_ttl_seconds"));
            return StubServer.Response.json(200, reply);
        }
        // Issued tokens stay valid for the life of this object. The token reply reports
        // expires_in, but this stub never enforces that expiry, unlike a real token service.
        if (!limespotTokens.contains(r.query("token"))) return StubServer.Response.json(401, StubServer.error(401, "invalid token"));
        String type = r.query("type");
        int limit = r.query("limit").isEmpty() ? 10 : Integer.parseInt(r.query("limit"));
        String strategy = type.equals("NewArrival") ? "newest" : type.equals("Popular") || type.equals("YouMayLike") ? "best_selling" : "related";
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("type", type);
        reply.put("products", items(recommend(strategy, r.query("product_id"), limit)));
        return StubServer.Response.json(200, reply);
    }

    private List<Map<String, Object>> recommend(String strategy, String productId, int limit) {
        List<Map<String, Object>> products;
        Map<String, Object> self = productId == null ? null : data.node(productId.startsWith("gid://") ? productId : "gid://shopify/Product/" + productId);
        if ("related".equals(strategy) && self != null) {
            products = relatedTo(self);
        } else {
            products = new ArrayList<>(data.products);
            catalog.sort(products, "newest".equals(strategy) ? "CREATED_AT" : "BEST_SELLING", "newest".equals(strategy));
            products.remove(self);
        }
        products.removeIf(p -> !Catalog.available(p));
        return products.subList(0, Math.min(limit, products.size()));
    }

    private List<Map<String, Object>> relatedTo(Map<String, Object> self) {
        List<Map<String, Object>> related = new ArrayList<>();
        for (Map<String, Object> p : data.products) {
            if (p == self) continue;
            for (String tag : Catalog.tags(p)) {
                if (Catalog.tags(self).contains(tag) || p.get("productType").equals(self.get("productType"))) {
                    related.add(p);
                    break;
                }
            }
        }
        catalog.sort(related, "BEST_SELLING", false);
        return related;
    }

    private List<Map<String, Object>> items(List<Map<String, Object>> products) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> p : products) items.add(item(p));
        return items;
    }

    // ---- images

    /** A small PNG of the colour in the URL's color parameter (grey without one). */
    private StubServer.Response image(StubServer.Request r) throws IOException {
        // The image host ignores the requested path and always draws a flat 32x32 PNG, whereas a
        // real CDN returns the stored image for that path. A color value that does not parse as
        // hex falls back to grey rather than giving an error.
        Color color = Color.LIGHT_GRAY;
        try {
            if (!r.query("color").isEmpty()) color = new Color(Integer.parseInt(r.query("color"), 16));
        } catch (NumberFormatException ignored) {
        }
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return StubServer.Response.of(200, "image/png", out.toByteArray());
    }

    private static String firstOf(Map<String, Object> params, String... keys) {
        for (String key : keys) {
            Object value = params.get(key);
            if (value != null) return String.valueOf(value);
        }
        return "";
    }

    private static int intOf(Map<String, Object> params, int fallback, String... keys) {
        String value = firstOf(params, keys);
        try {
            return value.isEmpty() ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
