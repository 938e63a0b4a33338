/*
 * Answers catalogue queries over the product maps that ShopData holds, reading products and
 * variants as maps and casting their fields ("variants", "price" as a string, "quantityAvailable",
 * "tags") directly. search splits a query into OR groups of ANDed terms, scores each term against
 * a product's title, tags, type, vendor and description, and ranks matches by their best group's
 * total. filter groups filter maps by kind, ORing within a kind and ANDing across kinds. facets
 * counts products per availability, type, vendor, tag and option value, each count with a JSON
 * filter input. page slices a list by Relay arguments.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The catalogue's computations over the shop's products, shared by the Storefront API and the
 * third-party search services: text search with relevance, filters, sort keys, facets and cursor
 * paging.
 */
public class Catalog {
    private final ShopData data;

    public Catalog(ShopData data) {
        this.data = data;
    }

    // ---- product facts

    public static double minPrice(Map<String, Object> product) {
        double min = Double.MAX_VALUE;
        for (Map<String, Object> v : ShopData.list(product, "variants")) min = Math.min(min, price(v));
        return min == Double.MAX_VALUE ? 0 : min;
    }

    public static double maxPrice(Map<String, Object> product) {
        double max = 0;
        for (Map<String, Object> v : ShopData.list(product, "variants")) max = Math.max(max, price(v));
        return max;
    }

    public static double price(Map<String, Object> variant) {
        return Double.parseDouble((String) variant.get("price"));
    }

    public static int quantity(Map<String, Object> variant) {
        return ((Number) variant.get("quantityAvailable")).intValue();
    }

    public static boolean available(Map<String, Object> product) {
        for (Map<String, Object> v : ShopData.list(product, "variants")) if (quantity(v) > 0) return true;
        return false;
    }

    public static int totalInventory(Map<String, Object> product) {
        int total = 0;
        for (Map<String, Object> v : ShopData.list(product, "variants")) total += quantity(v);
        return total;
    }

    /** A variant's selling plan allocations: one {sellingPlan} per plan of its product's selling plan groups. */
    public static List<Map<String, Object>> sellingPlanAllocations(Map<String, Object> product) {
        List<Map<String, Object>> allocations = new ArrayList<>();
        for (Map<String, Object> group : ShopData.list(product, "sellingPlanGroups")) {
            for (Map<String, Object> plan : ShopData.list(group, "sellingPlans")) {
                Map<String, Object> allocation = new LinkedHashMap<>();
                allocation.put("sellingPlan", plan);
                allocations.add(allocation);
            }
        }
        return allocations;
    }

    @SuppressWarnings("unchecked")
    public static List<String> tags(Map<String, Object> product) {
        return (List<String>) product.get("tags");
    }

    // ---- search

    /**
     * Products matching a query, best first, with their scores. The query is words (all must
     * match), "field:value" terms (title, tag, product_type, vendor, handle, id,
     * available_for_sale, variants.price:<n / >n), "OR" between terms and a trailing "*" for a
     * prefix. An empty query matches everything with score 0.
     */
    public Map<Map<String, Object>, Double> search(List<Map<String, Object>> products, String query) {
        Map<Map<String, Object>, Double> result = new LinkedHashMap<>();
        List<List<String>> alternatives = parse(query);
        for (Map<String, Object> product : products) {
            double best = -1;
            for (List<String> terms : alternatives) {
                double score = 0;
                for (String term : terms) {
                    double s = score(product, term);
                    if (s < 0) {
                        score = -1;
                        break;
                    }
                    score += s;
                }
                best = Math.max(best, score);
            }
            if (best >= 0) result.put(product, best);
        }
        List<Map.Entry<Map<String, Object>, Double>> entries = new ArrayList<>(result.entrySet());
        entries.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        Map<Map<String, Object>, Double> ranked = new LinkedHashMap<>();
        for (Map.Entry<Map<String, Object>, Double> e : entries) ranked.put(e.getKey(), e.getValue());
        return ranked;
    }

    /** Terms grouped by OR: [[a, b], [c]] means (a AND b) OR c. */
    static List<List<String>> parse(String query) {
        List<List<String>> groups = new ArrayList<>();
        List<String> current = new ArrayList<>();
        groups.add(current);
        if (query == null) return groups;
        StringBuilder token = new StringBuilder();
        boolean quoted = false;
        for (char c : (query + " ").toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (Character.isWhitespace(c) && !quoted || c == '(' || c == ')') {
                String t = token.toString().trim();
                token.setLength(0);
                if (t.isEmpty() || t.equals("AND")) continue;
                if (t.equals("OR")) {
                    current = new ArrayList<>();
                    groups.add(current);
                } else {
                    current.add(t);
                }
            } else {
                token.append(c);
            }
        }
        return groups;
    }

    /** A term's score for a product: -1 when it doesn't match. */
    private double score(Map<String, Object> product, String term) {
        boolean negate = term.startsWith("-") || term.startsWith("NOT:");
        if (negate) term = term.substring(term.startsWith("-") ? 1 : 4);
        double s = positiveScore(product, term);
        if (negate) return s < 0 ? 0 : -1;
        return s;
    }

    private double positiveScore(Map<String, Object> product, String term) {
        int colon = term.indexOf(':');
        if (colon > 0) {
            String field = term.substring(0, colon).toLowerCase(Locale.ROOT);
            String value = term.substring(colon + 1);
            switch (field) {
                case "title":
                    return matches((String) product.get("title"), value) ? 3 : -1;
                case "tag":
                    for (String tag : tags(product)) if (matches(tag, value) && tag.length() >= stripStar(value).length()) return 2;
                    return -1;
                case "product_type":
                    return equalsOrPrefix((String) product.get("productType"), value) ? 2 : -1;
                case "vendor":
                    return equalsOrPrefix((String) product.get("vendor"), value) ? 1 : -1;
                case "handle":
                    return product.get("handle").equals(value) ? 3 : -1;
                case "id":
                    String id = (String) product.get("id");
                    return id.equals(value) || id.endsWith("/" + value) ? 3 : -1;
                case "available_for_sale":
                    return available(product) == Boolean.parseBoolean(value) ? 0 : -1;
                case "variants.price":
                case "price":
                    return comparePrice(product, value) ? 0 : -1;
                default:
                    break;
            }
        }
        String word = stripStar(term).toLowerCase(Locale.ROOT);
        if (word.isEmpty() || word.equals("*")) return 0;
        double score = 0;
        if (matches((String) product.get("title"), term)) score += 3;
        for (String tag : tags(product)) if (matches(tag, term)) score += 2;
        if (matches((String) product.get("productType"), term)) score += 2;
        if (matches((String) product.get("vendor"), term)) score += 1;
        if (matches((String) product.get("description"), term)) score += 1;
        return score > 0 ? score : -1;
    }

    private static boolean comparePrice(Map<String, Object> product, String value) {
        try {
            if (value.startsWith(">=")) return maxPrice(product) >= Double.parseDouble(value.substring(2));
            if (value.startsWith("<=")) return minPrice(product) <= Double.parseDouble(value.substring(2));
            if (value.startsWith(">")) return maxPrice(product) > Double.parseDouble(value.substring(1));
            if (value.startsWith("<")) return minPrice(product) < Double.parseDouble(value.substring(1));
            return minPrice(product) == Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String stripStar(String s) {
        return s.endsWith("*") ? s.substring(0, s.length() - 1) : s;
    }

    private static boolean equalsOrPrefix(String text, String value) {
        if (text == null) return false;
        String v = value.toLowerCase(Locale.ROOT);
        String t = text.toLowerCase(Locale.ROOT);
        return v.endsWith("*") ? t.startsWith(stripStar(v)) : t.equals(v);
    }

    /** Whether a word of the text starts with the term (case-insensitive; a plural "s" is dropped). */
    static boolean matches(String text, String term) {
        if (text == null) return false;
        String t = stripStar(term).toLowerCase(Locale.ROOT).trim();
        if (t.isEmpty()) return true;
        String lower = text.toLowerCase(Locale.ROOT);
        if (t.contains(" ")) return lower.contains(t);
        String singular = t.length() > 3 && t.endsWith("s") ? t.substring(0, t.length() - 1) : t;
        for (String word : lower.split("[^a-z0-9]+")) {
            if (word.startsWith(t) || word.startsWith(singular)) return true;
        }
        return false;
    }

    // ---- filters (Storefront ProductFilter input maps)

    public List<Map<String, Object>> filter(List<Map<String, Object>> products, List<Map<String, Object>> filters) {
        if (filters == null || filters.isEmpty()) return products;
        // filters of one kind are ORed (as the Storefront does for values of one filter), kinds are ANDed
        Map<String, List<Map<String, Object>>> byKind = new LinkedHashMap<>();
        for (Map<String, Object> f : filters) byKind.computeIfAbsent(kind(f), k -> new ArrayList<>()).add(f);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> product : products) {
            boolean all = true;
            for (List<Map<String, Object>> group : byKind.values()) {
                boolean any = false;
                for (Map<String, Object> f : group) any |= accepts(product, f);
                all &= any;
            }
            if (all) result.add(product);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static String kind(Map<String, Object> filter) {
        if (filter.get("variantOption") != null) {
            return "option:" + ((Map<String, Object>) filter.get("variantOption")).get("name").toString().toLowerCase(Locale.ROOT);
        }
        return filter.keySet().isEmpty() ? "" : filter.keySet().iterator().next();
    }

    @SuppressWarnings("unchecked")
    public boolean accepts(Map<String, Object> product, Map<String, Object> filter) {
        for (Map.Entry<String, Object> e : filter.entrySet()) {
            Object value = e.getValue();
            if (value == null) continue;
            switch (e.getKey()) {
                case "available":
                    if (available(product) != (Boolean) value) return false;
                    break;
                case "tag":
                    if (!containsIgnoreCase(tags(product), (String) value)) return false;
                    break;
                case "productType":
                    if (!((String) value).equalsIgnoreCase((String) product.get("productType"))) return false;
                    break;
                case "productVendor":
                    if (!((String) value).equalsIgnoreCase((String) product.get("vendor"))) return false;
                    break;
                case "price": {
                    Map<String, Object> range = (Map<String, Object>) value;
                    double min = range.get("min") == null ? 0 : ((Number) range.get("min")).doubleValue();
                    double max = range.get("max") == null ? Double.MAX_VALUE : ((Number) range.get("max")).doubleValue();
                    boolean inRange = false;
                    for (Map<String, Object> v : ShopData.list(product, "variants")) {
                        double p = price(v);
                        inRange |= p >= min && p <= max;
                    }
                    if (!inRange) return false;
                    break;
                }
                case "variantOption": {
                    Map<String, Object> option = (Map<String, Object>) value;
                    if (!hasOption(product, (String) option.get("name"), (String) option.get("value"))) return false;
                    break;
                }
                case "productMetafield": {
                    Map<String, Object> m = (Map<String, Object>) value;
                    boolean found = false;
                    for (Map<String, Object> field : ShopData.list(product, "metafields")) {
                        found |= field.get("namespace").equals(m.get("namespace")) && field.get("key").equals(m.get("key"))
                                && field.get("value").equals(m.get("value"));
                    }
                    if (!found) return false;
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    public static boolean hasOption(Map<String, Object> product, String name, String value) {
        for (Map<String, Object> v : ShopData.list(product, "variants")) {
            for (Map<String, Object> o : ShopData.list(v, "selectedOptions")) {
                if (((String) o.get("name")).equalsIgnoreCase(name) && ((String) o.get("value")).equalsIgnoreCase(value)) return true;
            }
        }
        return false;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list) if (s.equalsIgnoreCase(value)) return true;
        return false;
    }

    // ---- sort

    /**
     * Sorts in place by a Storefront sort key (ProductSortKeys, ProductCollectionSortKeys or
     * SearchSortKeys). MANUAL, COLLECTION_DEFAULT and RELEVANCE keep the given order (a
     * collection's manual order or the search ranking).
     */
    public void sort(List<Map<String, Object>> products, String key, boolean reverse) {
        Comparator<Map<String, Object>> comparator = null;
        switch (key == null ? "" : key) {
            case "TITLE":
                comparator = Comparator.comparing(p -> ((String) p.get("title")).toLowerCase(Locale.ROOT));
                break;
            case "PRICE":
                comparator = Comparator.comparingDouble(Catalog::minPrice);
                break;
            case "BEST_SELLING":
                comparator = Comparator.comparingDouble(p -> -((Number) p.get("sales")).doubleValue());
                break;
            case "CREATED":
            case "CREATED_AT":
                comparator = Comparator.comparing(p -> (String) p.get("createdAt"));
                break;
            case "UPDATED_AT":
                comparator = Comparator.comparing(p -> (String) p.get("updatedAt"));
                break;
            case "ID":
                comparator = Comparator.comparing(p -> numericId((String) p.get("id")));
                break;
            case "PRODUCT_TYPE":
                comparator = Comparator.comparing(p -> (String) p.get("productType"));
                break;
            case "VENDOR":
                comparator = Comparator.comparing(p -> (String) p.get("vendor"));
                break;
            default:
                break;
        }
        if (comparator != null) products.sort(comparator);
        if (reverse) java.util.Collections.reverse(products);
    }

    public static long numericId(String gid) {
        try {
            return Long.parseLong(gid.substring(gid.lastIndexOf('/') + 1));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- facets

    /**
     * The Storefront filters (facets) of a product list: availability, price, product type,
     * vendor, tag and each variant option, with the count of products for each value.
     */
    public List<Map<String, Object>> facets(List<Map<String, Object>> products) {
        List<Map<String, Object>> filters = new ArrayList<>();
        int inStock = 0;
        for (Map<String, Object> p : products) if (available(p)) inStock++;
        List<Map<String, Object>> availability = new ArrayList<>();
        availability.add(facetValue("filter.v.availability.1", "In stock", inStock, "{\"available\":true}"));
        availability.add(facetValue("filter.v.availability.0", "Out of stock", products.size() - inStock, "{\"available\":false}"));
        filters.add(facet("filter.v.availability", "Availability", "LIST", availability));

        double max = 0;
        for (Map<String, Object> p : products) max = Math.max(max, maxPrice(p));
        List<Map<String, Object>> price = new ArrayList<>();
        price.add(facetValue("filter.v.price", "Price", products.size(),
                "{\"price\":{\"min\":0.0,\"max\":" + Math.ceil(max) + "}}"));
        filters.add(facet("filter.v.price", "Price", "PRICE_RANGE", price));

        addListFacet(filters, products, "filter.p.product_type", "Product type", "productType");
        addListFacet(filters, products, "filter.p.vendor", "Vendor", "productVendor");
        addListFacet(filters, products, "filter.p.tag", "Tag", "tag");
        Map<String, TreeMap<String, Integer>> options = new LinkedHashMap<>();
        for (Map<String, Object> p : products) {
            for (Map<String, Object> option : ShopData.list(p, "options")) {
                String name = (String) option.get("name");
                if (name.equals("Title")) continue;
                for (Object v : (List<?>) option.get("values")) {
                    options.computeIfAbsent(name, k -> new TreeMap<>()).merge((String) v, 1, Integer::sum);
                }
            }
        }
        for (Map.Entry<String, TreeMap<String, Integer>> e : options.entrySet()) {
            String id = "filter.v.option." + e.getKey().toLowerCase(Locale.ROOT);
            List<Map<String, Object>> values = new ArrayList<>();
            for (Map.Entry<String, Integer> v : e.getValue().entrySet()) {
                values.add(facetValue(id + "." + v.getKey().toLowerCase(Locale.ROOT), v.getKey(), v.getValue(),
                        "{\"variantOption\":{\"name\":" + quote(e.getKey()) + ",\"value\":" + quote(v.getKey()) + "}}"));
            }
            filters.add(facet(id, e.getKey(), "LIST", values));
        }
        return filters;
    }

    private void addListFacet(List<Map<String, Object>> filters, List<Map<String, Object>> products, String id, String label, String inputKey) {
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (Map<String, Object> p : products) {
            if (inputKey.equals("tag")) {
                for (String tag : tags(p)) counts.merge(tag, 1, Integer::sum);
            } else {
                counts.merge((String) p.get(inputKey.equals("productType") ? "productType" : "vendor"), 1, Integer::sum);
            }
        }
        List<Map<String, Object>> values = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            values.add(facetValue(id + "." + e.getKey().toLowerCase(Locale.ROOT).replace(' ', '-'), e.getKey(), e.getValue(),
                    "{\"" + inputKey + "\":" + quote(e.getKey()) + "}"));
        }
        filters.add(facet(id, label, "LIST", values));
    }

    private static Map<String, Object> facet(String id, String label, String type, List<Map<String, Object>> values) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("label", label);
        map.put("type", type);
        map.put("values", values);
        return map;
    }

    private static Map<String, Object> facetValue(String id, String label, int count, String input) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("label", label);
        map.put("count", count);
        map.put("input", input);
        return map;
    }

    static String quote(String s) {
        return StubServer.GSON.toJson(s);
    }

    // ---- paging

    /** One page of a list: the items with their cursors and the page info. */
    public static class Page<T> {
        public final List<T> items = new ArrayList<>();
        public final List<String> cursors = new ArrayList<>();
        public boolean hasNextPage;
        public boolean hasPreviousPage;
    }

    /**
     * A page by Relay arguments: first/after or last/before. A cursor is the base64 of
     * "offset:N", N being the item's position in the full (filtered and sorted) list.
     */
    public static <T> Page<T> page(List<T> all, Integer first, String after, Integer last, String before) {
        // The Storefront API rejects a connection query that gives neither first nor last, and
        // caps both at 250; this stub returns the whole remaining list when both are null and sets
        // no cap.
        int from = 0;
        int to = all.size();
        if (after != null && !after.isEmpty()) from = Math.min(all.size(), offset(after) + 1);
        if (before != null && !before.isEmpty()) to = Math.max(from, Math.min(to, offset(before)));
        if (first != null) to = Math.min(to, from + Math.max(0, first));
        if (last != null) from = Math.max(from, to - Math.max(0, last));
        Page<T> page = new Page<>();
        for (int i = from; i < to; i++) {
            page.items.add(all.get(i));
            page.cursors.add(cursor(i));
        }
        page.hasNextPage = to < all.size();
        page.hasPreviousPage = from > 0;
        return page;
    }

    public static String cursor(int offset) {
        return Base64.getEncoder().encodeToString(("offset:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    public static int offset(String cursor) {
        try {
            String text = new String(Base64.getDecoder().decode(cursor), StandardCharsets.UTF_8);
            return Integer.parseInt(text.substring(text.indexOf(':') + 1));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid cursor: " + cursor);
        }
    }

    public ShopData data() {
        return data;
    }
}
