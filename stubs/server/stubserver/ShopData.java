package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data, read from stubs/data: the apps' details, screen configurations and
 * notifications, and the shop (products, collections, policies). Products and collections are kept
 * as the JSON maps of the files; the server's state (recorded push tokens and error reports, and
 * what other parts add) lives here too.
 */
public class ShopData {
    public final File dir;
    public final Map<String, Object> shop;
    public final List<Map<String, Object>> products;
    public final List<Map<String, Object>> collections;
    public final Map<String, Object> integrations;
    /** Requests recorded by kind ("push-tokens", "errors", ...). */
    public final Map<String, List<Object>> recorded = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Extra app-config endpoints by their segment after /apps/{id}/ (hooks, customers, social-login ...). */
    public final Map<String, StubServer.AppHandler> appHandlers = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> byId = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> variantProduct = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public ShopData(File dir) throws IOException {
        this.dir = dir;
        if (!new File(dir, "shop/shop.json").isFile()) {
            throw new IOException("no stub data in " + dir.getAbsolutePath());
        }
        shop = (Map<String, Object>) json("shop/shop.json");
        products = (List<Map<String, Object>>) json("shop/products.json");
        collections = (List<Map<String, Object>>) json("shop/collections.json");
        integrations = (Map<String, Object>) json("integrations.json");
        for (Map<String, Object> product : products) {
            byId.put((String) product.get("id"), product);
            for (Map<String, Object> variant : list(product, "variants")) {
                variantProduct.put((String) variant.get("id"), product);
                byId.put((String) variant.get("id"), variant);
            }
            for (Map<String, Object> image : list(product, "images")) byId.put((String) image.get("id"), image);
        }
        for (Map<String, Object> collection : collections) byId.put((String) collection.get("id"), collection);
    }

    /** A data file's JSON (Map or List), read afresh. */
    public Object json(String path) {
        try {
            String text = new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
            return StubServer.GSON.fromJson(text, Object.class);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean hasApp(String appId) {
        return appId.matches("[A-Za-z0-9_.-]+") && new File(dir, "apps/" + appId + "/details.json").isFile();
    }

    /**
     * Screen configurations that the merchant has changed since the data was read, by
     * "appId/file name" (file name as below); they are served in place of the files.
     */
    public final Map<String, Object> editedConfigs = Collections.synchronizedMap(new LinkedHashMap<>());

    /** A screen configuration by name: lower case, other characters than a-z and 0-9 as "_". */
    public Object config(String appId, String name) {
        String file = name.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
        if (file.isEmpty()) return null;
        Object edited = editedConfigs.get(appId + "/" + file);
        return edited != null ? edited : json("apps/" + appId + "/configs/" + file + ".json");
    }

    /** The page of notifications after lastId (newest first); an empty lastId gives the first page. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> notifications(String appId, String lastId) {
        Map<String, Object> all = (Map<String, Object>) json("apps/" + appId + "/notifications.json");
        List<Map<String, Object>> items = all == null ? new ArrayList<>() : (List<Map<String, Object>>) all.get("notifications");
        int size = all == null ? 10 : ((Number) all.get("page_size")).intValue();
        int from = 0;
        if (lastId != null && !lastId.isEmpty()) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (lastId.equals(items.get(i).get("notification_id"))) from = i + 1;
            }
        }
        Map<String, Object> reply = StubServer.ok();
        reply.put("notifications", items.subList(from, Math.min(items.size(), from + size)));
        reply.put("has_more", from + size < items.size());
        return reply;
    }

    public void record(String kind, Object value) {
        recorded.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>())).add(value);
    }

    /** A product, variant, image or collection by its global id. */
    public Map<String, Object> node(String id) {
        return byId.get(id);
    }

    /** The product that a variant belongs to. */
    public Map<String, Object> productOfVariant(String variantId) {
        return variantProduct.get(variantId);
    }

    public Map<String, Object> productByHandle(String handle) {
        for (Map<String, Object> product : products) {
            if (product.get("handle").equals(handle)) return product;
        }
        return null;
    }

    public Map<String, Object> collectionByHandle(String handle) {
        for (Map<String, Object> collection : collections) {
            if (collection.get("handle").equals(handle)) return collection;
        }
        return null;
    }

    /** The products of a collection in its manual order. */
    public List<Map<String, Object>> productsOf(Map<String, Object> collection) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object handle : (List<?>) collection.get("products")) {
            Map<String, Object> product = productByHandle((String) handle);
            if (product != null) result.add(product);
        }
        return result;
    }

    /** The collections that hold a product. */
    public List<Map<String, Object>> collectionsOf(Map<String, Object> product) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> collection : collections) {
            if (((List<?>) collection.get("products")).contains(product.get("handle"))) result.add(collection);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> maps(Object value) {
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }
}
