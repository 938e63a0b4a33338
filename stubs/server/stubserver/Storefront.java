/*
 * Answers GraphQL POST requests against the stub's shop data. handle checks the shop domain in the
 * path, the access token header and the method, then runs the query on a graphql-java schema
 * merged from the sorted .graphqls files. The data fetchers that wiring registers resolve fields
 * from ShopData maps, with Catalog for search, sorting and paging and Commerce for the fields it
 * wires. Every executed query gets status 200 and a JSON body that holds data and, if there were
 * any, GraphQL errors.
 */
package stubserver;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLError;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLSchema;
import graphql.schema.TypeResolver;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeDefinitionRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The shop's Storefront API: POST /{shop domain}/api/{version}/graphql.json with the storefront
 * access token, executed by graphql-java over the shop's data. The schema is the .graphqls files
 * beside this class (stubs/server/stubserver); the fields are wired to their data in
 * {@link #wiring}, the one place to extend (customers, checkouts, discounts, gift cards, orders).
 */
public class Storefront {
    public static final String TOKEN_HEADER = "X-Shopify-Storefront-Access-Token";
    /** Global id type -> GraphQL type, for Node. Extend it with the types you add. */
    public static final Map<String, String> NODE_TYPES = new LinkedHashMap<>();

    static {
        NODE_TYPES.put("Product", "Product");
        NODE_TYPES.put("ProductVariant", "ProductVariant");
        NODE_TYPES.put("Collection", "Collection");
        NODE_TYPES.put("ShopPolicy", "ShopPolicy");
        NODE_TYPES.put("ProductOption", "ProductOption");
        NODE_TYPES.put("Metafield", "Metafield");
    }

    final ShopData data;
    final Catalog catalog;
    final Commerce commerce;
    private final GraphQL graphQL;

    public Storefront(ShopData data) throws IOException {
        this.data = data;
        this.catalog = new Catalog(data);
        this.commerce = new Commerce(data);
        TypeDefinitionRegistry registry = new TypeDefinitionRegistry();
        SchemaParser parser = new SchemaParser();
        File[] files = schemaDir(data).listFiles((dir, name) -> name.endsWith(".graphqls"));
        if (files == null || files.length == 0) throw new IOException("no .graphqls schema in " + schemaDir(data));
        Arrays.sort(files);
        for (File file : files) {
            registry.merge(parser.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
        RuntimeWiring.Builder builder = RuntimeWiring.newRuntimeWiring();
        wiring(builder);
        GraphQLSchema schema = new SchemaGenerator().makeExecutableSchema(registry, builder.build());
        graphQL = GraphQL.newGraphQL(schema).build();
    }

    static File schemaDir(ShopData data) {
        String dir = System.getProperty("brivadex.stubschema");
        if (dir != null) return new File(dir);
        File beside = new File(data.dir.getAbsoluteFile().getParentFile(), "server/stubserver");
        return beside.isDirectory() ? beside : new File("stubs/server/stubserver");
    }

    /** Executes one request: {"query", "variables", "operationName"}. */
    @SuppressWarnings("unchecked")
    public StubServer.Response handle(StubServer.Request request) {
        String shopDomain = (String) data.shop.get("myshopifyDomain");
        if (!request.segment(0).equals(shopDomain) || !"graphql.json".equals(request.segment(request.segments.size() - 1))) {
            return StubServer.Response.json(404, errors("Not Found"));
        }
        if (!data.shop.get("storefrontAccessToken").equals(request.header(TOKEN_HEADER))) {
            return StubServer.Response.json(401, errors("[API] Invalid API key or access token (unrecognized login or wrong password)"));
        }
        if (!"POST".equals(request.method)) {
            return StubServer.Response.json(405, errors("Use POST"));
        }
        Map<String, Object> body = request.bodyJson();
        Object variables = body.get("variables");
        ExecutionInput input = ExecutionInput.newExecutionInput()
                .query((String) body.get("query"))
                .operationName((String) body.get("operationName"))
                .variables(variables instanceof Map ? (Map<String, Object>) variables : new LinkedHashMap<>())
                .graphQLContext(Map.of("request", request))
                .build();
        ExecutionResult result = graphQL.execute(input);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", result.getData());
        if (!result.getErrors().isEmpty()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (GraphQLError error : result.getErrors()) list.add(error.toSpecification());
            reply.put("errors", list);
        }
        return StubServer.Response.json(200, reply);
    }

    static Map<String, Object> errors(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("message", message);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("errors", List.of(error));
        return map;
    }

    // ---------------------------------------------------------------------------------------
    // The wiring: every field that isn't read straight from its data map.

    void wiring(RuntimeWiring.Builder w) {
        for (String name : new String[]{"URL", "DateTime", "HTML", "Decimal", "JSON"}) w.scalar(stringScalar(name));
        TypeResolver byId = env -> {
            Map<String, Object> obj = env.getObject();
            String id = String.valueOf(obj.get("id"));
            String type = id.startsWith("gid://shopify/") ? id.substring(14, id.indexOf('/', 14)) : "";
            String typeName = NODE_TYPES.getOrDefault(type, "Product");
            return (GraphQLObjectType) env.getSchema().getType(typeName);
        };
        w.type("Node", t -> t.typeResolver(byId));
        w.type("HasMetafields", t -> t.typeResolver(byId));
        w.type("SearchResultItem", t -> t.typeResolver(byId));
        commerce.wire(w);

        w.type("QueryRoot", t -> t
                .dataFetcher("shop", env -> data.shop)
                .dataFetcher("node", env -> node(env.getArgument("id")))
                .dataFetcher("nodes", env -> {
                    List<Object> nodes = new ArrayList<>();
                    for (Object id : (List<?>) env.getArgument("ids")) nodes.add(node((String) id));
                    return nodes;
                })
                .dataFetcher("collection", env -> env.getArgument("id") != null
                        ? typed(data.node(env.getArgument("id")), "Collection") : data.collectionByHandle(env.getArgument("handle")))
                .dataFetcher("collectionByHandle", env -> data.collectionByHandle(env.getArgument("handle")))
                .dataFetcher("collections", env -> {
                    List<Map<String, Object>> list = new ArrayList<>();
                    String query = env.getArgument("query");
                    for (Map<String, Object> c : data.collections) {
                        // Only titles are matched here; any query text other than a leading
                        // "title:" prefix is taken as title text, whereas the real Storefront
                        // API's collections query also filters on other fields such as the update
                        // time.
                        if (query == null || Catalog.matches((String) c.get("title"), query.replaceFirst("^title:", ""))) list.add(c);
                    }
                    if ("TITLE".equals(arg(env, "sortKey"))) {
                        list.sort((a, b) -> ((String) a.get("title")).compareToIgnoreCase((String) b.get("title")));
                    } else if ("UPDATED_AT".equals(arg(env, "sortKey"))) {
                        list.sort((a, b) -> ((String) a.get("updatedAt")).compareTo((String) b.get("updatedAt")));
                    }
                    if (Boolean.TRUE.equals(env.getArgument("reverse"))) java.util.Collections.reverse(list);
                    return connection(list, env, null);
                })
                .dataFetcher("product", env -> env.getArgument("id") != null
                        ? typed(data.node(env.getArgument("id")), "Product") : data.productByHandle(env.getArgument("handle")))
                .dataFetcher("productByHandle", env -> data.productByHandle(env.getArgument("handle")))
                .dataFetcher("products", env -> {
                    List<Map<String, Object>> list = new ArrayList<>(catalog.search(data.products, env.getArgument("query")).keySet());
                    catalog.sort(list, arg(env, "sortKey"), Boolean.TRUE.equals(env.getArgument("reverse")));
                    return connection(list, env, null);
                })
                .dataFetcher("productRecommendations", env -> recommendations(env.getArgument("productId"), 10))
                .dataFetcher("search", this::search)
                .dataFetcher("predictiveSearch", this::predictiveSearch));

        w.type("Shop", t -> t
                .dataFetcher("privacyPolicy", env -> policy("privacyPolicy"))
                .dataFetcher("refundPolicy", env -> policy("refundPolicy"))
                .dataFetcher("shippingPolicy", env -> policy("shippingPolicy"))
                .dataFetcher("termsOfService", env -> policy("termsOfService")));

        DataFetcher<Object> description = env -> {
            String text = (String) ((Map<?, ?>) env.getSource()).get("description");
            Integer truncateAt = env.getArgument("truncateAt");
            return truncateAt != null && text.length() > truncateAt ? text.substring(0, truncateAt) + "…" : text;
        };
        // Collections and variants always give null for metafield and an empty list for metafields
        // in this stub, whereas the real Storefront API returns the metafields stored on those
        // resources.
        DataFetcher<Object> noMetafield = env -> null;
        DataFetcher<Object> noMetafields = env -> new ArrayList<>();

        w.type("Collection", t -> t
                .dataFetcher("description", description)
                .dataFetcher("descriptionHtml", env -> "<p>" + source(env).get("description") + "</p>")
                .dataFetcher("onlineStoreUrl", env -> storeUrl("collections", source(env)))
                .dataFetcher("products", env -> {
                    List<Map<String, Object>> base = data.productsOf(source(env));
                    List<Map<String, Object>> list = new ArrayList<>(catalog.filter(base, env.getArgument("filters")));
                    catalog.sort(list, arg(env, "sortKey"), Boolean.TRUE.equals(env.getArgument("reverse")));
                    return connection(list, env, catalog.facets(base));
                })
                .dataFetcher("metafield", noMetafield)
                .dataFetcher("metafields", noMetafields));

        w.type("Product", t -> t
                .dataFetcher("description", description)
                .dataFetcher("onlineStoreUrl", env -> storeUrl("products", source(env)))
                .dataFetcher("availableForSale", env -> Catalog.available(source(env)))
                .dataFetcher("totalInventory", env -> Catalog.totalInventory(source(env)))
                .dataFetcher("options", env -> {
                    List<Map<String, Object>> options = ShopData.list(source(env), "options");
                    Integer first = env.getArgument("first");
                    return first == null ? options : options.subList(0, Math.min(first, options.size()));
                })
                .dataFetcher("variants", env -> connection(ShopData.list(source(env), "variants"), env, null))
                .dataFetcher("variantBySelectedOptions", env -> variantBySelectedOptions(source(env), env.getArgument("selectedOptions")))
                .dataFetcher("images", env -> connection(ShopData.list(source(env), "images"), env, null))
                .dataFetcher("featuredImage", env -> {
                    List<Map<String, Object>> images = ShopData.list(source(env), "images");
                    return images.isEmpty() ? null : images.get(0);
                })
                .dataFetcher("priceRange", env -> priceRange(source(env), "price"))
                .dataFetcher("compareAtPriceRange", env -> priceRange(source(env), "compareAtPrice"))
                .dataFetcher("collections", env -> connection(data.collectionsOf(source(env)), env, null))
                .dataFetcher("requiresSellingPlan", env -> Boolean.TRUE.equals(source(env).get("requiresSellingPlan")))
                .dataFetcher("sellingPlanGroups", env -> connection(ShopData.list(source(env), "sellingPlanGroups"), env, null))
                .dataFetcher("metafield", env -> metafield(source(env), env.getArgument("namespace"), env.getArgument("key")))
                .dataFetcher("metafields", env -> {
                    List<Object> fields = new ArrayList<>();
                    for (Map<String, Object> id : ShopData.maps(env.getArgument("identifiers"))) {
                        fields.add(metafield(source(env), (String) id.get("namespace"), (String) id.get("key")));
                    }
                    return fields;
                }));

        w.type("ProductVariant", t -> t
                .dataFetcher("availableForSale", env -> Catalog.quantity(source(env)) > 0)
                .dataFetcher("currentlyNotInStock", env -> Catalog.quantity(source(env)) <= 0)
                .dataFetcher("price", env -> money(source(env).get("price")))
                .dataFetcher("compareAtPrice", env -> source(env).get("compareAtPrice") == null ? null : money(source(env).get("compareAtPrice")))
                .dataFetcher("image", env -> data.node((String) source(env).get("imageId")))
                .dataFetcher("product", env -> data.productOfVariant((String) source(env).get("id")))
                .dataFetcher("sellingPlanAllocations", env -> connection(
                        Catalog.sellingPlanAllocations(data.productOfVariant((String) source(env).get("id"))), env, null))
                .dataFetcher("metafield", noMetafield)
                .dataFetcher("metafields", noMetafields));

        w.type("SellingPlanGroup", t -> t
                .dataFetcher("sellingPlans", env -> connection(ShopData.list(source(env), "sellingPlans"), env, null)));

        DataFetcher<Object> imageUrl = env -> {
            String url = (String) source(env).get("url");
            Map<String, Object> transform = env.getArgument("transform");
            Object width = transform != null ? transform.get("maxWidth") : env.getArgument("maxWidth");
            Object height = transform != null ? transform.get("maxHeight") : env.getArgument("maxHeight");
            if (width == null && height == null) return url;
            return url + (url.contains("?") ? "&" : "?") + "width=" + (width == null ? "" : width) + "&height=" + (height == null ? "" : height);
        };
        w.type("Image", t -> t
                .dataFetcher("url", imageUrl)
                .dataFetcher("transformedSrc", imageUrl)
                .dataFetcher("originalSrc", env -> source(env).get("url"))
                .dataFetcher("src", env -> source(env).get("url")));
    }

    // ---------------------------------------------------------------------------------------

    /** An argument as text ("null" when absent). */
    static String arg(DataFetchingEnvironment env, String name) {
        Object value = env.getArgument(name);
        return String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> source(DataFetchingEnvironment env) {
        return (Map<String, Object>) env.getSource();
    }

    private Map<String, Object> node(String id) {
        Map<String, Object> commerceNode = commerce.node(id);
        if (commerceNode != null) return commerceNode;
        Map<String, Object> node = data.node(id);
        if (node != null) return node;
        for (String key : new String[]{"privacyPolicy", "refundPolicy", "shippingPolicy", "termsOfService"}) {
            Map<String, Object> policy = policy(key);
            if (policy != null && id.equals(policy.get("id"))) return policy;
        }
        return null;
    }

    private static Map<String, Object> typed(Map<String, Object> node, String type) {
        return node != null && String.valueOf(node.get("id")).startsWith("gid://shopify/" + type + "/") ? node : null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> policy(String key) {
        return (Map<String, Object>) ((Map<String, Object>) data.shop.get("policies")).get(key);
    }

    private String storeUrl(String kind, Map<String, Object> item) {
        return ((Map<?, ?>) data.shop.get("primaryDomain")).get("url") + "/" + kind + "/" + item.get("handle");
    }

    Map<String, Object> money(Object amount) {
        Map<String, Object> money = new LinkedHashMap<>();
        money.put("amount", String.valueOf(amount));
        money.put("currencyCode", data.shop.get("currencyCode"));
        return money;
    }

    private Map<String, Object> priceRange(Map<String, Object> product, String field) {
        double min = Double.MAX_VALUE;
        double max = 0;
        for (Map<String, Object> v : ShopData.list(product, "variants")) {
            Object value = v.get(field);
            double p = value == null ? 0 : Double.parseDouble((String) value);
            min = Math.min(min, p);
            max = Math.max(max, p);
        }
        Map<String, Object> range = new LinkedHashMap<>();
        range.put("minVariantPrice", money(String.format(Locale.ROOT, "%.2f", min == Double.MAX_VALUE ? 0 : min)));
        range.put("maxVariantPrice", money(String.format(Locale.ROOT, "%.2f", max)));
        return range;
    }

    private static Map<String, Object> metafield(Map<String, Object> owner, String namespace, String key) {
        for (Map<String, Object> field : ShopData.list(owner, "metafields")) {
            if (field.get("namespace").equals(namespace) && field.get("key").equals(key)) {
                Map<String, Object> copy = new LinkedHashMap<>(field);
                // The metafield id is made up each time from the owner's numeric id followed by a
                // hash of namespace and key, reduced modulo 1000; it is not a stored id, as it is
                // in the real API, and two keys can share it.
                copy.put("id", "gid://shopify/Metafield/" + Catalog.numericId((String) owner.get("id")) + Math.abs((namespace + key).hashCode() % 1000));
                return copy;
            }
        }
        return null;
    }

    private static Map<String, Object> variantBySelectedOptions(Map<String, Object> product, List<Map<String, Object>> selected) {
        for (Map<String, Object> variant : ShopData.list(product, "variants")) {
            boolean all = true;
            for (Map<String, Object> want : selected) {
                boolean found = false;
                for (Map<String, Object> have : ShopData.list(variant, "selectedOptions")) {
                    found |= have.get("name").equals(want.get("name")) && have.get("value").equals(want.get("value"));
                }
                all &= found;
            }
            if (all) return variant;
        }
        return null;
    }

    /** A Relay connection of a list, paged by the field's first/after/last/before arguments. */
    static Map<String, Object> connection(List<? extends Object> list, DataFetchingEnvironment env, List<Map<String, Object>> filters) {
        Catalog.Page<Object> page = Catalog.page(new ArrayList<Object>(list), env.getArgument("first"), env.getArgument("after"),
                env.getArgument("last"), env.getArgument("before"));
        List<Map<String, Object>> edges = new ArrayList<>();
        for (int i = 0; i < page.items.size(); i++) {
            Map<String, Object> edge = new LinkedHashMap<>();
            edge.put("cursor", page.cursors.get(i));
            edge.put("node", page.items.get(i));
            edges.add(edge);
        }
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("hasNextPage", page.hasNextPage);
        pageInfo.put("hasPreviousPage", page.hasPreviousPage);
        pageInfo.put("startCursor", page.cursors.isEmpty() ? null : page.cursors.get(0));
        pageInfo.put("endCursor", page.cursors.isEmpty() ? null : page.cursors.get(page.cursors.size() - 1));
        Map<String, Object> connection = new LinkedHashMap<>();
        connection.put("edges", edges);
        connection.put("nodes", page.items);
        connection.put("pageInfo", pageInfo);
        connection.put("filters", filters == null ? new ArrayList<>() : filters);
        connection.put("productFilters", filters == null ? new ArrayList<>() : filters);
        connection.put("totalCount", list.size());
        return connection;
    }

    private Object search(DataFetchingEnvironment env) {
        String query = env.getArgument("query");
        List<Map<String, Object>> base = new ArrayList<>(catalog.search(data.products, query).keySet());
        if ("HIDE".equals(arg(env, "unavailableProducts"))) base.removeIf(p -> !Catalog.available(p));
        List<Map<String, Object>> list = new ArrayList<>(catalog.filter(base, env.getArgument("productFilters")));
        if ("LAST".equals(arg(env, "unavailableProducts"))) list.sort((a, b) -> Boolean.compare(!Catalog.available(a), !Catalog.available(b)));
        catalog.sort(list, arg(env, "sortKey"), Boolean.TRUE.equals(env.getArgument("reverse")));
        return connection(list, env, catalog.facets(base));
    }

    private Object predictiveSearch(DataFetchingEnvironment env) {
        String query = env.getArgument("query");
        Integer limit = env.getArgument("limit");
        int max = limit == null ? 10 : limit;
        List<Map<String, Object>> products = new ArrayList<>(catalog.search(data.products, query + "*").keySet());
        List<Map<String, Object>> collections = new ArrayList<>();
        for (Map<String, Object> c : data.collections) if (Catalog.matches((String) c.get("title"), query + "*")) collections.add(c);
        List<Map<String, Object>> queries = new ArrayList<>();
        for (String text : suggestions(query, max)) {
            Map<String, Object> suggestion = new LinkedHashMap<>();
            suggestion.put("text", text);
            suggestion.put("styledText", text.replaceFirst("(?i)^(" + java.util.regex.Pattern.quote(query) + ")", "<mark>$1</mark>"));
            queries.add(suggestion);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("products", products.subList(0, Math.min(max, products.size())));
        result.put("collections", collections.subList(0, Math.min(max, collections.size())));
        result.put("queries", queries);
        return result;
    }

    /** Words of titles, tags and product types that start with the typed text. */
    List<String> suggestions(String typed, int max) {
        String prefix = typed == null ? "" : typed.trim().toLowerCase(Locale.ROOT);
        java.util.TreeSet<String> words = new java.util.TreeSet<>();
        for (Map<String, Object> p : data.products) {
            List<String> texts = new ArrayList<>(Catalog.tags(p));
            texts.add((String) p.get("title"));
            texts.add((String) p.get("productType"));
            for (String text : texts) {
                String lower = text.toLowerCase(Locale.ROOT);
                if (!prefix.isEmpty() && lower.startsWith(prefix)) words.add(lower);
                for (String word : lower.split("[^a-z0-9]+")) if (!prefix.isEmpty() && word.startsWith(prefix)) words.add(word);
            }
        }
        List<String> result = new ArrayList<>(words);
        return result.subList(0, Math.min(max, result.size()));
    }

    /** Products related to one: sharing its type or tags, best sellers first; the product itself left out. */
    List<Map<String, Object>> recommendations(String productId, int limit) {
        Map<String, Object> product = data.node(productId);
        if (product == null) product = data.productOfVariant(productId);
        List<Map<String, Object>> related = new ArrayList<>();
        if (product == null) return related;
        final Map<String, Object> self = product;
        for (Map<String, Object> p : data.products) {
            if (p == self) continue;
            int shared = 0;
            for (String tag : Catalog.tags(p)) if (Catalog.tags(self).contains(tag)) shared++;
            if (p.get("productType").equals(self.get("productType"))) shared += 2;
            if (shared > 0) related.add(p);
        }
        related.sort((a, b) -> {
            int byShared = Integer.compare(sharedWith(self, b), sharedWith(self, a));
            return byShared != 0 ? byShared : Double.compare(((Number) b.get("sales")).doubleValue(), ((Number) a.get("sales")).doubleValue());
        });
        return related.subList(0, Math.min(limit, related.size()));
    }

    private static int sharedWith(Map<String, Object> self, Map<String, Object> p) {
        int shared = p.get("productType").equals(self.get("productType")) ? 2 : 0;
        for (String tag : Catalog.tags(p)) if (Catalog.tags(self).contains(tag)) shared++;
        return shared;
    }

    private static GraphQLScalarType stringScalar(String name) {
        return GraphQLScalarType.newScalar().name(name).coercing(new Coercing<Object, Object>() {
            @Override
            public Object serialize(Object value) {
                return value instanceof Number || value instanceof Boolean ? value : String.valueOf(value);
            }

            @Override
            public Object parseValue(Object input) {
                return input;
            }

            @Override
            public Object parseLiteral(Object input) {
                if (input instanceof graphql.language.StringValue) return ((graphql.language.StringValue) input).getValue();
                if (input instanceof graphql.language.IntValue) return ((graphql.language.IntValue) input).getValue();
                if (input instanceof graphql.language.FloatValue) return ((graphql.language.FloatValue) input).getValue();
                return String.valueOf(input);
            }
        }).build();
    }
}
