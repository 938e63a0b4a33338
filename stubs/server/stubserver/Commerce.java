/*
 * Builds the commerce part of the schema. The constructor creates the checkout, customer and
 * account parts, each holding this object, and registers the commerce node types with Storefront.
 * node sends a global id to the part that owns it, chosen by id prefix. wire installs the type
 * resolvers and payment-settings fetchers, then passes the builder to customers and checkouts.
 * Static helpers shared by those parts make hex tokens, read decimals, round money to cents and
 * build user errors and mutation payloads.
 */
package stubserver;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLObjectType;
import graphql.schema.TypeResolver;
import graphql.schema.idl.RuntimeWiring;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's commerce side: customers (Customers), checkouts, payments and orders (Checkouts),
 * and the app-config, script and card-vault endpoints around them (Accounts). Wired into the
 * Storefront schema by {@link #wire}; its data is stubs/data/shop/{customers, discounts, gift_cards,
 * shipping, accounts}.json.
 */
public class Commerce {
    static final SecureRandom RANDOM = new SecureRandom();

    final ShopData data;
    final Customers customers;
    final Checkouts checkouts;
    final Accounts accounts;

    public Commerce(ShopData data) {
        this.data = data;
        this.checkouts = new Checkouts(this);
        this.customers = new Customers(this);
        this.accounts = new Accounts(this);
        Storefront.NODE_TYPES.put("Checkout", "Checkout");
        Storefront.NODE_TYPES.put("CheckoutLineItem", "CheckoutLineItem");
        Storefront.NODE_TYPES.put("Order", "Order");
        Storefront.NODE_TYPES.put("Payment", "Payment");
        Storefront.NODE_TYPES.put("MailingAddress", "MailingAddress");
        Storefront.NODE_TYPES.put("AppliedGiftCard", "AppliedGiftCard");
    }

    /** The commerce data file of the shop (stubs/data/shop/{name}.json). */
    Object file(String name) {
        return data.json("shop/" + name + ".json");
    }

    /** A customer, checkout, order, payment or address by its global id, or null. */
    Map<String, Object> node(String id) {
        if (id == null) return null;
        if (id.startsWith("gid://shopify/Checkout/")) return checkouts.checkoutView(id);
        if (id.startsWith("gid://shopify/Order/")) return checkouts.order(id);
        if (id.startsWith("gid://shopify/Payment/")) return checkouts.paymentView(id);
        if (id.startsWith("gid://shopify/MailingAddress/")) return customers.address(id);
        return null;
    }

    void wire(RuntimeWiring.Builder w) {
        TypeResolver discountKind = env -> {
            Map<?, ?> obj = env.getObject();
            return (GraphQLObjectType) env.getSchema().getType(String.valueOf(obj.get("__kind")));
        };
        w.type("DiscountApplication", t -> t.typeResolver(discountKind));
        w.type("PricingValue", t -> t.typeResolver(env -> {
            Map<?, ?> obj = env.getObject();
            return (GraphQLObjectType) env.getSchema().getType(obj.containsKey("percentage") ? "PricingPercentageValue" : "MoneyV2");
        }));
        w.type("PaymentSettings", t -> t
                .dataFetcher("cardVaultUrl", env -> accounts.vaultUrl())
                .dataFetcher("supportedDigitalWallets", env -> new ArrayList<>()));
        customers.wire(w);
        checkouts.wire(w);
    }

    // ---- helpers shared by the commerce classes

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String token(int bytes) {
        byte[] raw = new byte[bytes];
        RANDOM.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static BigDecimal dec(Object value) {
        if (value == null) return BigDecimal.ZERO;
        if (value instanceof BigDecimal) return (BigDecimal) value;
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    static BigDecimal cents(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    Map<String, Object> money(BigDecimal amount) {
        Map<String, Object> money = new LinkedHashMap<>();
        money.put("amount", cents(amount).toPlainString());
        money.put("currencyCode", data.shop.get("currencyCode"));
        return money;
    }

    /** A user error of a payload: {code, field, message}. */
    static Map<String, Object> userError(String code, String message, String... field) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("field", field.length == 0 ? null : List.of(field));
        error.put("message", message);
        return error;
    }

    /** A mutation payload: the given entries and the error list under errorsKey. */
    static Map<String, Object> payload(String errorsKey, List<Map<String, Object>> errors, Object... entries) {
        Map<String, Object> payload = new LinkedHashMap<>();
        for (int i = 0; i + 1 < entries.length; i += 2) payload.put((String) entries[i], entries[i + 1]);
        payload.put(errorsKey, errors);
        return payload;
    }

    static List<Map<String, Object>> errors(Map<String, Object>... errors) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> error : errors) if (error != null) list.add(error);
        return list;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> arg(DataFetchingEnvironment env, String name) {
        Object value = env.getArgument(name);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }
}
