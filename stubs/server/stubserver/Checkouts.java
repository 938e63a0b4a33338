/*
 * Serves the checkout mutations and reads of an in-memory GraphQL storefront. Each mutation looks
 * up a State by its id and refuses it when it is missing or already completed; otherwise it
 * changes the State and answers with a view. The view's prices come from totals(), which runs
 * afresh on every read. A card payment goes through Accounts, and its outcome decides what happens
 * next. The order is placed at once, or it waits until confirm() is called with the payment's
 * token, or the payment fails. placeOrder then freezes the totals on the checkout and lowers
 * stock, gift card balances and discount uses in the shared maps.
 */
package stubserver;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's checkouts, payments and orders. A checkout holds lines, e-mail, attributes, shipping
 * address and rate, a discount code and gift cards; everything else is computed on each read the way
 * a store computes it: line prices from the catalogue, discount allocations, shipping rates from the
 * address's zone and the order's subtotal and weight, tax from the address, gift cards paying up to
 * their balance, the amount due. A card payment (vaulted by Accounts) completes the checkout into an
 * order of its customer. Rules: stubs/data/shop/{discounts, gift_cards, shipping}.json.
 */
public class Checkouts {
    private static final String SHOP_NUMBER = "68000000";

    /** A line of a checkout. */
    static class Line {
        String id;
        String variantId;
        int quantity;
        List<Map<String, Object>> attributes = new ArrayList<>();
    }

    /** A gift card on a checkout. */
    static class AppliedCard {
        String id;
        Map<String, Object> card;
    }

    /** What a checkout holds. */
    static class State {
        String id;
        String token;
        String key;
        final List<Line> lines = new ArrayList<>();
        int lineSeq;
        String email;
        String note;
        List<Map<String, Object>> attributes = new ArrayList<>();
        Map<String, Object> address;
        String shippingHandle;
        String discountCode;
        final List<AppliedCard> cards = new ArrayList<>();
        String customerId;
        String createdAt;
        String updatedAt;
        String completedAt;
        String orderId;
        /** What the checkout came to when it was completed. */
        Totals completedTotals;
    }

    /** A payment of a checkout. */
    static class Payment {
        String id;
        String checkoutId;
        BigDecimal amount;
        String idempotencyKey;
        boolean ready;
        boolean test;
        String errorMessage;
        String nextActionUrl;
        String confirmToken;
        String status;
        Map<String, Object> billing;
        Map<String, Object> card;
    }

    /** One line with its price and discounts. */
    static class LineTotal {
        Line line;
        Map<String, Object> variant;
        Map<String, Object> product;
        BigDecimal unit;
        BigDecimal original;
        BigDecimal discount = BigDecimal.ZERO;
        final List<Map<String, Object>> allocations = new ArrayList<>();
    }

    /** What a checkout comes to. */
    static class Totals {
        final List<LineTotal> lines = new ArrayList<>();
        BigDecimal lineItemsSubtotal = BigDecimal.ZERO;
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal weightGrams = BigDecimal.ZERO;
        boolean requiresShipping;
        Map<String, Object> codeApplication;
        boolean codeApplicable;
        final List<Map<String, Object>> rates = new ArrayList<>();
        Map<String, Object> shippingRate;
        BigDecimal shipping = BigDecimal.ZERO;
        BigDecimal shippingDiscount = BigDecimal.ZERO;
        final List<Map<String, Object>> shippingAllocations = new ArrayList<>();
        BigDecimal tax = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        final List<BigDecimal> cardUses = new ArrayList<>();
        BigDecimal paymentDue = BigDecimal.ZERO;
    }

    private final Commerce commerce;
    private final ShopData data;
    private final Map<String, State> checkouts = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> discountRules;
    private final List<Map<String, Object>> giftCards;
    private final Map<String, Object> countries;
    private final List<Map<String, Object>> zones;
    private final Map<String, Integer> discountUses = new LinkedHashMap<>();
    private int nextOrder = 1001;
    private int nextPayment = 5000;

    @SuppressWarnings("unchecked")
    Checkouts(Commerce commerce) {
        this.commerce = commerce;
        this.data = commerce.data;
        discountRules = ShopData.maps(commerce.file("discounts"));
        giftCards = new ArrayList<>();
        for (Map<String, Object> card : ShopData.maps(commerce.file("gift_cards"))) giftCards.add(new LinkedHashMap<>(card));
        Map<String, Object> shipping = (Map<String, Object>) commerce.file("shipping");
        countries = shipping == null ? new LinkedHashMap<>() : (Map<String, Object>) shipping.get("countries");
        zones = shipping == null ? new ArrayList<>() : ShopData.list(shipping, "zones");
    }

    // ---- the schema

    void wire(RuntimeWiring.Builder w) {
        w.type("Checkout", t -> t
                .dataFetcher("lineItems", env -> Storefront.connection(list(env, "lineItemsList"), env, null))
                .dataFetcher("discountApplications", env -> Storefront.connection(list(env, "discountApplicationsList"), env, null)));
        w.type("Order", t -> t
                .dataFetcher("lineItems", env -> Storefront.connection(list(env, "lineItemsList"), env, null))
                .dataFetcher("discountApplications", env -> Storefront.connection(list(env, "discountApplicationsList"), env, null)));
        w.type("Mutation", t -> t
                .dataFetcher("checkoutCreate", env -> create(Commerce.arg(env, "input")))
                .dataFetcher("checkoutLineItemsReplace", env -> linesReplace(env.getArgument("checkoutId"), env.getArgument("lineItems"), "userErrors", false))
                .dataFetcher("checkoutLineItemsAdd", env -> linesReplace(env.getArgument("checkoutId"), env.getArgument("lineItems"), "checkoutUserErrors", true))
                .dataFetcher("checkoutEmailUpdateV2", env -> emailUpdate(env.getArgument("checkoutId"), env.getArgument("email")))
                .dataFetcher("checkoutAttributesUpdateV2", env -> attributesUpdate(env.getArgument("checkoutId"), Commerce.arg(env, "input")))
                .dataFetcher("checkoutShippingAddressUpdateV2", env -> addressUpdate(env.getArgument("checkoutId"), Commerce.arg(env, "shippingAddress")))
                .dataFetcher("checkoutShippingLineUpdate", env -> shippingLineUpdate(env.getArgument("checkoutId"), env.getArgument("shippingRateHandle")))
                .dataFetcher("checkoutCustomerAssociateV2", env -> customerAssociate(env.getArgument("checkoutId"), env.getArgument("customerAccessToken")))
                .dataFetcher("checkoutCustomerDisassociateV2", env -> customerDisassociate(env.getArgument("checkoutId")))
                .dataFetcher("checkoutDiscountCodeApplyV2", env -> discountApply(env.getArgument("checkoutId"), env.getArgument("discountCode")))
                .dataFetcher("checkoutDiscountCodeRemove", env -> discountRemove(env.getArgument("checkoutId")))
                .dataFetcher("checkoutGiftCardsAppend", env -> giftCardsAppend(env.getArgument("checkoutId"), env.getArgument("giftCardCodes")))
                .dataFetcher("checkoutGiftCardRemoveV2", env -> giftCardRemove(env.getArgument("checkoutId"), env.getArgument("appliedGiftCardId")))
                .dataFetcher("checkoutCompleteWithCreditCardV2", env -> completeWithCard(env.getArgument("checkoutId"), Commerce.arg(env, "payment")))
                .dataFetcher("checkoutCompleteFree", env -> completeFree(env.getArgument("checkoutId"))));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(DataFetchingEnvironment env, String key) {
        Object value = Storefront.source(env).get(key);
        return value == null ? new ArrayList<>() : (List<Object>) value;
    }

    // ---- mutations

    synchronized Map<String, Object> create(Map<String, Object> input) {
        List<Map<String, Object>> errors = new ArrayList<>();
        State s = new State();
        s.token = Commerce.token(16);
        s.key = Commerce.token(16);
        s.id = "gid://shopify/Checkout/" + s.token + "?key=" + s.key;
        s.createdAt = Commerce.now();
        s.updatedAt = s.createdAt;
        errors.addAll(setLines(s, ShopData.maps(input.get("lineItems")), false, "input"));
        String email = Commerce.str(input, "email");
        if (!Commerce.blank(email)) {
            if (!Commerce.validEmail(email.trim())) errors.add(Commerce.userError("INVALID", "Email is invalid", "input", "email"));
            else s.email = email.trim().toLowerCase();
        }
        s.note = Commerce.str(input, "note");
        s.attributes = attributes(input.get("customAttributes"));
        Object address = input.get("shippingAddress");
        if (address instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> a = (Map<String, Object>) address;
            errors.addAll(addressErrors(a, "input", "shippingAddress"));
            s.address = mailingAddress("gid://shopify/MailingAddress/" + Math.abs(s.token.hashCode()) + "?model_name=CheckoutAddress", a, this);
        }
        if (!errors.isEmpty()) return Commerce.payload("checkoutUserErrors", errors, "checkout", null);
        checkouts.put(s.id, s);
        return ok(s);
    }

    synchronized Map<String, Object> linesReplace(String id, List<Map<String, Object>> lines, String errorsKey, boolean add) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, errorsKey);
        if (refused != null) return refused;
        List<Line> before = new ArrayList<>(s.lines);
        List<Map<String, Object>> errors = setLines(s, lines, add, "lineItems");
        if (!errors.isEmpty()) {
            s.lines.clear();
            s.lines.addAll(before);
            return Commerce.payload(errorsKey, errors, "checkout", view(s));
        }
        touch(s);
        return Commerce.payload(errorsKey, new ArrayList<>(), "checkout", view(s));
    }

    synchronized Map<String, Object> emailUpdate(String id, String email) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        if (!Commerce.validEmail(email == null ? null : email.trim())) {
            return Commerce.payload("checkoutUserErrors", Commerce.errors(Commerce.userError("INVALID", "Email is invalid", "email")), "checkout", view(s));
        }
        s.email = email.trim().toLowerCase();
        touch(s);
        return ok(s);
    }

    synchronized Map<String, Object> attributesUpdate(String id, Map<String, Object> input) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        if (input.containsKey("note")) s.note = Commerce.str(input, "note");
        if (input.containsKey("customAttributes")) s.attributes = attributes(input.get("customAttributes"));
        touch(s);
        return ok(s);
    }

    synchronized Map<String, Object> addressUpdate(String id, Map<String, Object> input) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        List<Map<String, Object>> errors = addressErrors(input, "shippingAddress");
        if (!errors.isEmpty()) return Commerce.payload("checkoutUserErrors", errors, "checkout", view(s));
        s.address = mailingAddress("gid://shopify/MailingAddress/" + Math.abs((s.token + Commerce.now()).hashCode()) + "?model_name=CheckoutAddress", input, this);
        Totals totals = totals(s);
        if (s.shippingHandle != null && totals.shippingRate == null) s.shippingHandle = null;
        touch(s);
        return ok(s);
    }

    synchronized Map<String, Object> shippingLineUpdate(String id, String handle) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        Totals totals = totals(s);
        for (Map<String, Object> rate : totals.rates) {
            if (rate.get("handle").equals(handle)) {
                s.shippingHandle = handle;
                touch(s);
                return ok(s);
            }
        }
        String message = s.address == null ? "Shipping address is missing" : "Shipping rate is not available for this checkout";
        return Commerce.payload("checkoutUserErrors",
                Commerce.errors(Commerce.userError(s.address == null ? "BLANK" : "SHIPPING_RATE_EXPIRED", message, "shippingRateHandle")),
                "checkout", view(s));
    }

    synchronized Map<String, Object> customerAssociate(String id, String token) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        Customers.Customer c = commerce.customers.byToken(token);
        if (c == null) {
            return Commerce.payload("checkoutUserErrors",
                    Commerce.errors(Commerce.userError("INVALID", "Customer access token is invalid", "customerAccessToken")),
                    "checkout", view(s), "customer", null);
        }
        s.customerId = c.id;
        s.email = c.email;
        touch(s);
        return Commerce.payload("checkoutUserErrors", new ArrayList<>(), "checkout", view(s), "customer", commerce.customers.view(c));
    }

    synchronized Map<String, Object> customerDisassociate(String id) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        s.customerId = null;
        touch(s);
        return ok(s);
    }

    /**
     * Applies a discount code. Unknown, disabled, expired or used-up codes are refused and the
     * checkout keeps what it had; a code whose conditions the checkout doesn't meet is kept but not
     * applicable (a notice).
     */
    synchronized Map<String, Object> discountApply(String id, String code) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        Map<String, Object> rule = rule(code);
        String problem = rule == null ? "DISCOUNT_NOT_FOUND" : hardProblem(rule);
        if (problem != null) {
            return Commerce.payload("checkoutUserErrors",
                    Commerce.errors(Commerce.userError(problem, discountMessage(problem), "discountCode")), "checkout", view(s));
        }
        s.discountCode = (String) rule.get("code");
        touch(s);
        String notice = conditionProblem(s, rule, baseTotals(s));
        if (notice != null) {
            return Commerce.payload("checkoutUserErrors",
                    Commerce.errors(Commerce.userError(notice, discountMessage(notice), "discountCode")), "checkout", view(s));
        }
        return ok(s);
    }

    synchronized Map<String, Object> discountRemove(String id) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        s.discountCode = null;
        touch(s);
        return ok(s);
    }

    /** Appends gift cards; all or none (an unknown, disabled, expired or empty card refuses them all). */
    synchronized Map<String, Object> giftCardsAppend(String id, List<String> codes) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        List<Map<String, Object>> errors = new ArrayList<>();
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            String code = normalize(codes.get(i));
            String problem = null;
            Map<String, Object> card = null;
            if (code.length() < 8) {
                problem = "GIFT_CARD_CODE_INVALID";
            } else {
                card = giftCard(code);
                if (card == null) problem = "GIFT_CARD_NOT_FOUND";
                else if (!Boolean.TRUE.equals(card.get("enabled"))) problem = "GIFT_CARD_DISABLED";
                else if (card.get("expires_on") != null && Instant.parse(card.get("expires_on") + "T23:59:59Z").isBefore(Instant.now())) problem = "GIFT_CARD_EXPIRED";
                else if (!String.valueOf(card.get("currency")).equals(data.shop.get("currencyCode"))) problem = "GIFT_CARD_CURRENCY_MISMATCH";
                else if (Commerce.dec(card.get("balance")).signum() <= 0) problem = "GIFT_CARD_DEPLETED";
                else if (applied(s, card) || found.contains(card)) problem = "GIFT_CARD_ALREADY_APPLIED";
            }
            if (problem != null) errors.add(Commerce.userError(problem, giftCardMessage(problem), "giftCardCodes", String.valueOf(i)));
            else found.add(card);
        }
        if (s.cards.size() + found.size() > 5) errors.add(Commerce.userError("GIFT_CARD_UNUSABLE", "No more than 5 gift cards can be used", "giftCardCodes"));
        if (!errors.isEmpty()) return Commerce.payload("checkoutUserErrors", errors, "checkout", view(s));
        for (Map<String, Object> card : found) {
            AppliedCard applied = new AppliedCard();
            applied.id = "gid://shopify/AppliedGiftCard/" + card.get("id").toString().replaceAll("\\D", "");
            applied.card = card;
            s.cards.add(applied);
        }
        touch(s);
        return ok(s);
    }

    synchronized Map<String, Object> giftCardRemove(String id, String appliedId) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        if (!s.cards.removeIf(card -> card.id.equals(appliedId))) {
            return Commerce.payload("checkoutUserErrors",
                    Commerce.errors(Commerce.userError("GIFT_CARD_NOT_FOUND", "Gift card is not applied to the checkout", "appliedGiftCardId")),
                    "checkout", view(s));
        }
        touch(s);
        return ok(s);
    }

    /** Pays the amount due with a vaulted card; the card's outcome completes the checkout or not. */
    synchronized Map<String, Object> completeWithCard(String id, Map<String, Object> input) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) {
            refused.put("payment", null);
            return refused;
        }
        String key = Commerce.str(input, "idempotencyKey");
        for (Payment earlier : payments.values()) {
            if (earlier.checkoutId.equals(s.id) && earlier.idempotencyKey != null && earlier.idempotencyKey.equals(key)) {
                return Commerce.payload("checkoutUserErrors", new ArrayList<>(), "checkout", view(s), "payment", paymentView(earlier));
            }
        }
        Totals totals = totals(s);
        List<Map<String, Object>> errors = readiness(s, totals);
        @SuppressWarnings("unchecked") Map<String, Object> amount = (Map<String, Object>) input.get("paymentAmount");
        if (errors.isEmpty() && (amount == null || Commerce.dec(amount.get("amount")).compareTo(totals.paymentDue) != 0)) {
            errors.add(Commerce.userError("TOTAL_PRICE_MISMATCH", "Payment amount does not match the amount due", "payment", "paymentAmount"));
        }
        if (errors.isEmpty() && !String.valueOf(data.shop.get("currencyCode")).equals(String.valueOf(amount.get("currencyCode")))) {
            errors.add(Commerce.userError("INVALID", "Currency is not the checkout's", "payment", "paymentAmount", "currencyCode"));
        }
        @SuppressWarnings("unchecked") Map<String, Object> billing = (Map<String, Object>) input.get("billingAddress");
        if (errors.isEmpty()) errors.addAll(addressErrors(billing == null ? new LinkedHashMap<>() : billing, "payment", "billingAddress"));
        Map<String, Object> card = commerce.accounts.vaulted(Commerce.str(input, "vaultId"));
        if (errors.isEmpty() && card == null) errors.add(Commerce.userError("INVALID", "Vault session is invalid or expired", "payment", "vaultId"));
        if (!errors.isEmpty()) return Commerce.payload("checkoutUserErrors", errors, "checkout", view(s), "payment", null);

        Payment p = new Payment();
        p.id = "gid://shopify/Payment/" + (nextPayment++) + "?checkout=" + s.token;
        p.checkoutId = s.id;
        p.amount = totals.paymentDue;
        p.idempotencyKey = key;
        p.test = Boolean.TRUE.equals(input.get("test"));
        p.billing = mailingAddress(null, billing, this);
        p.card = card;
        payments.put(p.id, p);
        String outcome = commerce.accounts.outcome(card);
        // An approved card places the order inside this call, so the payment returned is already
        // ready. The real Storefront API handles card payments asynchronously: it first returns a
        // payment that is not yet ready, and clients poll it until it is.
        if ("approved".equals(outcome)) {
            placeOrder(s, totals, p);
        } else if ("action_required".equals(outcome)) {
            p.confirmToken = Commerce.token(12);
            p.nextActionUrl = commerce.accounts.confirmUrl(p.confirmToken);
            p.status = "PENDING";
        } else {
            p.ready = true;
            p.status = "FAILURE";
            p.errorMessage = outcome;
        }
        return Commerce.payload("checkoutUserErrors", new ArrayList<>(), "checkout", view(s), "payment", paymentView(p));
    }

    /** Completes a checkout that gift cards and discounts pay in full. */
    synchronized Map<String, Object> completeFree(String id) {
        State s = checkouts.get(id);
        Map<String, Object> refused = refuse(s, "checkoutUserErrors");
        if (refused != null) return refused;
        Totals totals = totals(s);
        List<Map<String, Object>> errors = readiness(s, totals);
        if (errors.isEmpty() && totals.paymentDue.signum() > 0) {
            errors.add(Commerce.userError("MISSING_PAYMENT_INPUT", "Payment is required for this checkout", "checkoutId"));
        }
        if (!errors.isEmpty()) return Commerce.payload("checkoutUserErrors", errors, "checkout", view(s));
        placeOrder(s, totals, null);
        return ok(s);
    }

    /** The buyer confirmed (or refused) a card payment that its issuer asked about. */
    synchronized boolean confirm(String confirmToken, boolean approved) {
        for (Payment p : payments.values()) {
            if (confirmToken.equals(p.confirmToken) && !p.ready) {
                State s = checkouts.get(p.checkoutId);
                p.nextActionUrl = null;
                if (!approved || s.completedAt != null) {
                    p.ready = true;
                    p.status = "FAILURE";
                    p.errorMessage = "The card issuer did not confirm the payment";
                    return false;
                }
                Totals totals = totals(s);
                if (totals.paymentDue.compareTo(p.amount) != 0 || !readiness(s, totals).isEmpty()) {
                    p.ready = true;
                    p.status = "FAILURE";
                    p.errorMessage = "The checkout changed during the payment";
                    return false;
                }
                placeOrder(s, totals, p);
                return true;
            }
        }
        return false;
    }

    // ---- reads

    synchronized Map<String, Object> checkoutView(String id) {
        State s = checkouts.get(id);
        return s == null ? null : view(s);
    }

    synchronized Map<String, Object> order(String id) {
        return orders.get(id);
    }

    synchronized Map<String, Object> paymentView(String id) {
        Payment p = payments.get(id);
        return p == null ? null : paymentView(p);
    }

    synchronized List<Map<String, Object>> orders(Customers.Customer c, String sortKey, boolean reverse) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : c.orderIds) list.add(orders.get(id));
        Comparator<Map<String, Object>> order = "TOTAL_PRICE".equals(sortKey)
                ? Comparator.comparing(o -> Commerce.dec(((Map<?, ?>) o.get("totalPrice")).get("amount")))
                : "PROCESSED_AT".equals(sortKey) ? Comparator.comparing(o -> (String) o.get("processedAt"))
                : Comparator.comparing(o -> (Integer) o.get("orderNumber"));
        list.sort(order);
        if (reverse) java.util.Collections.reverse(list);
        return list;
    }

    synchronized Map<String, Object> lastIncompleteCheckout(Customers.Customer c) {
        State last = null;
        for (State s : checkouts.values()) {
            if (c.id.equals(s.customerId) && s.completedAt == null) last = s;
        }
        return last == null ? null : view(last);
    }

    // ---- totals

    /** The checkout's lines, discounts, shipping, tax, gift cards and amount due. */
    Totals totals(State s) {
        if (s.completedTotals != null) return s.completedTotals;
        Totals t = baseTotals(s);
        Map<String, Object> rule = s.discountCode == null ? null : rule(s.discountCode);
        if (rule != null) {
            t.codeApplicable = hardProblem(rule) == null && conditionProblem(s, rule, t) == null;
            t.codeApplication = application(rule, t.codeApplicable);
            if (t.codeApplicable && "LINE_ITEM".equals(rule.get("target"))) allocateLines(t, rule);
        }
        BigDecimal lineDiscounts = BigDecimal.ZERO;
        for (LineTotal line : t.lines) lineDiscounts = lineDiscounts.add(line.discount);
        t.subtotal = t.lineItemsSubtotal.subtract(lineDiscounts);

        if (t.requiresShipping && s.address != null) {
            Map<String, Object> zone = zone((String) s.address.get("countryCodeV2"));
            for (Map<String, Object> rate : zone == null ? new ArrayList<Map<String, Object>>() : ShopData.list(zone, "rates")) {
                if (rateApplies(rate, t.subtotal, t.weightGrams)) {
                    Map<String, Object> offered = new LinkedHashMap<>();
                    BigDecimal price = Commerce.dec(rate.get("price"));
                    offered.put("handle", "shopify-" + String.valueOf(rate.get("title")).replace(" ", "%20") + "-" + Commerce.cents(price).toPlainString());
                    offered.put("title", rate.get("title"));
                    offered.put("price", commerce.money(price));
                    offered.put("priceValue", price);
                    t.rates.add(offered);
                    if (offered.get("handle").equals(s.shippingHandle)) t.shippingRate = offered;
                }
            }
        }
        if (t.shippingRate != null) {
            t.shipping = (BigDecimal) t.shippingRate.get("priceValue");
            if (rule != null && t.codeApplicable && "SHIPPING_LINE".equals(rule.get("target"))) {
                BigDecimal value = Commerce.dec(rule.get("value"));
                t.shippingDiscount = "percentage".equals(rule.get("type"))
                        ? Commerce.cents(t.shipping.multiply(value).divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP))
                        : value.min(t.shipping);
                if (t.shippingDiscount.signum() > 0) {
                    Map<String, Object> allocation = new LinkedHashMap<>();
                    allocation.put("allocatedAmount", commerce.money(t.shippingDiscount));
                    allocation.put("discountApplication", t.codeApplication);
                    t.shippingAllocations.add(allocation);
                }
            }
        }
        t.tax = s.address == null ? BigDecimal.ZERO
                : Commerce.cents(t.subtotal.multiply(taxRate(s.address)).divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP));
        t.total = t.subtotal.add(t.shipping).subtract(t.shippingDiscount).add(t.tax);
        BigDecimal remaining = t.total;
        for (AppliedCard card : s.cards) {
            BigDecimal use = Commerce.dec(card.card.get("balance")).min(remaining).max(BigDecimal.ZERO);
            t.cardUses.add(use);
            remaining = remaining.subtract(use);
        }
        t.paymentDue = remaining;
        return t;
    }

    /** Lines, their prices and the weight, before discounts. */
    private Totals baseTotals(State s) {
        Totals t = new Totals();
        for (Line line : s.lines) {
            LineTotal lt = new LineTotal();
            lt.line = line;
            lt.variant = data.node(line.variantId);
            lt.product = data.productOfVariant(line.variantId);
            lt.unit = Commerce.dec(lt.variant.get("price"));
            lt.original = lt.unit.multiply(BigDecimal.valueOf(line.quantity));
            t.lineItemsSubtotal = t.lineItemsSubtotal.add(lt.original);
            if (!Boolean.FALSE.equals(lt.variant.get("requiresShipping"))) t.requiresShipping = true;
            t.weightGrams = t.weightGrams.add(grams(lt.variant).multiply(BigDecimal.valueOf(line.quantity)));
            t.lines.add(lt);
        }
        return t;
    }

    /** Gives the code's value to the lines it is for: a percentage of each, or an amount spread over them. */
    private void allocateLines(Totals t, Map<String, Object> rule) {
        List<LineTotal> entitled = entitled(t, rule);
        BigDecimal value = Commerce.dec(rule.get("value"));
        if ("percentage".equals(rule.get("type"))) {
            for (LineTotal line : entitled) {
                allocate(line, Commerce.cents(line.original.multiply(value).divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP)), t.codeApplication);
            }
        } else if ("EACH".equals(rule.get("allocation"))) {
            for (LineTotal line : entitled) {
                allocate(line, value.multiply(BigDecimal.valueOf(line.line.quantity)).min(line.original), t.codeApplication);
            }
        } else {
            BigDecimal base = BigDecimal.ZERO;
            for (LineTotal line : entitled) base = base.add(line.original);
            BigDecimal total = value.min(base);
            BigDecimal given = BigDecimal.ZERO;
            for (int i = 0; i < entitled.size(); i++) {
                LineTotal line = entitled.get(i);
                BigDecimal share = i == entitled.size() - 1 ? total.subtract(given)
                        : Commerce.cents(total.multiply(line.original).divide(base, 6, RoundingMode.HALF_UP));
                given = given.add(share);
                allocate(line, share, t.codeApplication);
            }
        }
    }

    private void allocate(LineTotal line, BigDecimal amount, Map<String, Object> application) {
        if (amount.signum() <= 0) return;
        line.discount = line.discount.add(amount);
        Map<String, Object> allocation = new LinkedHashMap<>();
        allocation.put("allocatedAmount", commerce.money(amount));
        allocation.put("discountApplication", application);
        line.allocations.add(allocation);
    }

    private List<LineTotal> entitled(Totals t, Map<String, Object> rule) {
        List<LineTotal> entitled = new ArrayList<>();
        List<?> collections = (List<?>) rule.get("collections");
        for (LineTotal line : t.lines) {
            if (!"ENTITLED".equals(rule.get("selection")) || collections == null) {
                entitled.add(line);
                continue;
            }
            for (Map<String, Object> collection : data.collectionsOf(line.product)) {
                if (collections.contains(collection.get("handle"))) {
                    entitled.add(line);
                    break;
                }
            }
        }
        return entitled;
    }

    private Map<String, Object> application(Map<String, Object> rule, boolean applicable) {
        Map<String, Object> app = new LinkedHashMap<>();
        app.put("__kind", "DiscountCodeApplication");
        app.put("allocationMethod", "percentage".equals(rule.get("type")) ? "EACH" : String.valueOf(rule.getOrDefault("allocation", "ACROSS")));
        app.put("targetSelection", String.valueOf(rule.getOrDefault("selection", "ALL")));
        app.put("targetType", String.valueOf(rule.getOrDefault("target", "LINE_ITEM")));
        Map<String, Object> value = new LinkedHashMap<>();
        if ("percentage".equals(rule.get("type"))) {
            value.put("percentage", Commerce.dec(rule.get("value")).doubleValue());
        } else {
            value.putAll(commerce.money(Commerce.dec(rule.get("value"))));
        }
        app.put("value", value);
        app.put("code", rule.get("code"));
        app.put("applicable", applicable);
        return app;
    }

    // ---- discount rules

    private Map<String, Object> rule(String code) {
        if (code == null) return null;
        for (Map<String, Object> rule : discountRules) {
            if (String.valueOf(rule.get("code")).equalsIgnoreCase(code.trim())) return rule;
        }
        return null;
    }

    /** Why a code can't be used at all (disabled, not started or ended, used up), or null. */
    private String hardProblem(Map<String, Object> rule) {
        if (!Boolean.TRUE.equals(rule.get("enabled"))) return "DISCOUNT_DISABLED";
        Instant now = Instant.now();
        if (rule.get("starts_at") != null && Instant.parse((String) rule.get("starts_at")).isAfter(now)) return "DISCOUNT_NOT_FOUND";
        if (rule.get("ends_at") != null && Instant.parse((String) rule.get("ends_at")).isBefore(now)) return "DISCOUNT_EXPIRED";
        Object limit = rule.get("usage_limit");
        if (limit != null && discountUses.getOrDefault(String.valueOf(rule.get("code")), 0) >= ((Number) limit).intValue()) {
            return "DISCOUNT_LIMIT_REACHED";
        }
        return null;
    }

    /** Why the checkout doesn't get the code (its minimum, its products, once per customer), or null. */
    private String conditionProblem(State s, Map<String, Object> rule, Totals t) {
        if (Boolean.TRUE.equals(rule.get("once_per_customer"))) {
            Customers.Customer c = s.customerId != null ? commerce.customers.byId(s.customerId) : commerce.customers.byEmail(s.email);
            if (c != null && c.usedDiscountCodes.contains(String.valueOf(rule.get("code")))) {
                return "CUSTOMER_ALREADY_USED_ONCE_PER_CUSTOMER_DISCOUNT_NOTICE";
            }
        }
        List<LineTotal> entitled = entitled(t, rule);
        BigDecimal base = BigDecimal.ZERO;
        for (LineTotal line : entitled) base = base.add(line.original);
        if (entitled.isEmpty() || base.compareTo(Commerce.dec(rule.get("minimum_subtotal"))) < 0) {
            return "CART_DOES_NOT_MEET_DISCOUNT_REQUIREMENTS_NOTICE";
        }
        if ("SHIPPING_LINE".equals(rule.get("target")) && !t.requiresShipping) return "CART_DOES_NOT_MEET_DISCOUNT_REQUIREMENTS_NOTICE";
        return null;
    }

    private static String discountMessage(String code) {
        switch (code) {
            case "DISCOUNT_DISABLED":
                return "Discount code is disabled";
            case "DISCOUNT_EXPIRED":
                return "Discount code has expired";
            case "DISCOUNT_LIMIT_REACHED":
                return "Discount code usage limit has been reached";
            case "CUSTOMER_ALREADY_USED_ONCE_PER_CUSTOMER_DISCOUNT_NOTICE":
                return "Discount code can be used once per customer";
            case "CART_DOES_NOT_MEET_DISCOUNT_REQUIREMENTS_NOTICE":
                return "Your cart does not meet the requirements for this discount code";
            default:
                return "Unable to find a valid discount matching the code entered";
        }
    }

    // ---- gift cards

    private static String normalize(String code) {
        return code == null ? "" : code.replaceAll("[\\s-]", "").toUpperCase();
    }

    private Map<String, Object> giftCard(String code) {
        for (Map<String, Object> card : giftCards) {
            if (normalize(String.valueOf(card.get("code"))).equals(code)) return card;
        }
        return null;
    }

    private static boolean applied(State s, Map<String, Object> card) {
        for (AppliedCard applied : s.cards) if (applied.card == card) return true;
        return false;
    }

    private static String giftCardMessage(String code) {
        switch (code) {
            case "GIFT_CARD_CODE_INVALID":
                return "Gift card code is invalid";
            case "GIFT_CARD_DISABLED":
                return "Gift card is disabled";
            case "GIFT_CARD_EXPIRED":
                return "Gift card has expired";
            case "GIFT_CARD_DEPLETED":
                return "Gift card has no balance left";
            case "GIFT_CARD_ALREADY_APPLIED":
                return "Gift card is already applied";
            case "GIFT_CARD_CURRENCY_MISMATCH":
                return "Gift card currency does not match the checkout's";
            default:
                return "Gift card was not found";
        }
    }

    // ---- shipping and tax

    @SuppressWarnings("unchecked")
    String countryCode(String nameOrCode) {
        if (nameOrCode == null) return null;
        for (Map.Entry<String, Object> entry : countries.entrySet()) {
            Map<String, Object> country = (Map<String, Object>) entry.getValue();
            if (entry.getKey().equalsIgnoreCase(nameOrCode.trim()) || String.valueOf(country.get("name")).equalsIgnoreCase(nameOrCode.trim())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> country(String code) {
        return code == null ? null : (Map<String, Object>) countries.get(code);
    }

    /** The province's code in the country (null: unknown; "" when the country has no provinces). */
    @SuppressWarnings("unchecked")
    String provinceCode(String countryCode, String nameOrCode) {
        Map<String, Object> country = country(countryCode);
        Map<String, Object> provinces = country == null ? null : (Map<String, Object>) country.get("provinces");
        if (provinces == null || provinces.isEmpty()) return "";
        if (nameOrCode == null) return null;
        for (Map.Entry<String, Object> entry : provinces.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(nameOrCode.trim())
                    || String.valueOf(((Map<String, Object>) entry.getValue()).get("name")).equalsIgnoreCase(nameOrCode.trim())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private String provinceName(String countryCode, String provinceCode) {
        Map<String, Object> country = country(countryCode);
        Map<String, Object> provinces = country == null ? null : (Map<String, Object>) country.get("provinces");
        Object province = provinces == null || provinceCode == null ? null : provinces.get(provinceCode);
        return province == null ? null : String.valueOf(((Map<String, Object>) province).get("name"));
    }

    private Map<String, Object> zone(String countryCode) {
        for (Map<String, Object> zone : zones) {
            if (((List<?>) zone.get("countries")).contains(countryCode)) return zone;
        }
        return null;
    }

    private static boolean rateApplies(Map<String, Object> rate, BigDecimal subtotal, BigDecimal grams) {
        if (rate.get("min_subtotal") != null && subtotal.compareTo(Commerce.dec(rate.get("min_subtotal"))) < 0) return false;
        if (rate.get("max_subtotal") != null && subtotal.compareTo(Commerce.dec(rate.get("max_subtotal"))) > 0) return false;
        if (rate.get("min_weight_grams") != null && grams.compareTo(Commerce.dec(rate.get("min_weight_grams"))) < 0) return false;
        return rate.get("max_weight_grams") == null || grams.compareTo(Commerce.dec(rate.get("max_weight_grams"))) <= 0;
    }

    @SuppressWarnings("unchecked")
    private BigDecimal taxRate(Map<String, Object> address) {
        String code = (String) address.get("countryCodeV2");
        Map<String, Object> country = country(code);
        if (country == null) return BigDecimal.ZERO;
        BigDecimal rate = Commerce.dec(country.get("tax_rate"));
        Map<String, Object> provinces = (Map<String, Object>) country.get("provinces");
        Object province = provinces == null ? null : provinces.get(address.get("provinceCode"));
        if (province != null) rate = rate.add(Commerce.dec(((Map<String, Object>) province).get("tax_rate")));
        return rate;
    }

    private static BigDecimal grams(Map<String, Object> variant) {
        BigDecimal weight = Commerce.dec(variant.get("weight"));
        switch (String.valueOf(variant.get("weightUnit"))) {
            case "KILOGRAMS":
                return weight.multiply(BigDecimal.valueOf(1000));
            case "POUNDS":
                return weight.multiply(new BigDecimal("453.592"));
            case "OUNCES":
                return weight.multiply(new BigDecimal("28.3495"));
            default:
                return weight;
        }
    }

    // ---- checks

    private List<Map<String, Object>> setLines(State s, List<Map<String, Object>> inputs, boolean add, String... field) {
        List<Map<String, Object>> errors = new ArrayList<>();
        if (!add) s.lines.clear();
        for (int i = 0; i < inputs.size(); i++) {
            Map<String, Object> input = inputs.get(i);
            String variantId = Commerce.str(input, "variantId");
            int quantity = input.get("quantity") == null ? 0 : ((Number) input.get("quantity")).intValue();
            String[] path = path(field, "lineItems", String.valueOf(i));
            Map<String, Object> variant = variantId == null ? null : data.node(variantId);
            if (variant == null || !variantId.startsWith("gid://shopify/ProductVariant/")) {
                errors.add(Commerce.userError("INVALID", "Variant is invalid", path(path, "variantId")));
                continue;
            }
            if (quantity <= 0) {
                errors.add(Commerce.userError("GREATER_THAN_OR_EQUAL_TO", "Quantity must be greater than or equal to 1", path(path, "quantity")));
                continue;
            }
            List<Map<String, Object>> attrs = attributes(input.get("customAttributes"));
            Line line = null;
            for (Line existing : s.lines) {
                if (existing.variantId.equals(variantId) && existing.attributes.equals(attrs)) line = existing;
            }
            if (line == null) {
                line = new Line();
                line.id = "gid://shopify/CheckoutLineItem/" + Catalog.numericId(variantId) + (s.lineSeq++) + "?checkout=" + s.token;
                line.variantId = variantId;
                line.attributes = attrs;
                s.lines.add(line);
            }
            line.quantity += quantity;
            int available = available(variant);
            if (line.quantity > available) {
                errors.add(Commerce.userError("NOT_ENOUGH_IN_STOCK", available <= 0 ? "This item is sold out"
                        : "Not enough items available. Only " + available + " left.", path(path, "quantity")));
            }
        }
        return errors;
    }

    private static int available(Map<String, Object> variant) {
        Object quantity = variant.get("quantityAvailable");
        return quantity == null ? Integer.MAX_VALUE : ((Number) quantity).intValue();
    }

    private List<Map<String, Object>> addressErrors(Map<String, Object> input, String... field) {
        List<Map<String, Object>> errors = new ArrayList<>();
        for (String key : new String[]{"firstName", "lastName", "address1", "city", "country", "zip"}) {
            if (Commerce.blank(Commerce.str(input, key))) errors.add(Commerce.userError("BLANK", key + " can't be blank", path(field, key)));
        }
        String code = countryCode(Commerce.str(input, "country"));
        if (!Commerce.blank(Commerce.str(input, "country"))) {
            if (code == null || !((List<?>) data.shop.get("shipsToCountries")).contains(code)) {
                errors.add(Commerce.userError("NOT_SUPPORTED", "Country is not supported", path(field, "country")));
            } else if (provinceCode(code, Commerce.str(input, "province")) == null) {
                errors.add(Commerce.userError(Commerce.blank(Commerce.str(input, "province")) ? "BLANK" : "INVALID_PROVINCE_IN_COUNTRY",
                        "Province is not valid for the country", path(field, "province")));
            }
        }
        return errors;
    }

    /** What a checkout lacks to be paid: lines, e-mail, stock, shipping address and rate. */
    private List<Map<String, Object>> readiness(State s, Totals t) {
        List<Map<String, Object>> errors = new ArrayList<>();
        if (s.lines.isEmpty()) errors.add(Commerce.userError("EMPTY", "Checkout is empty", "checkoutId"));
        if (Commerce.blank(s.email)) errors.add(Commerce.userError("BLANK", "Email can't be blank", "email"));
        for (int i = 0; i < t.lines.size(); i++) {
            LineTotal line = t.lines.get(i);
            if (line.line.quantity > available(line.variant)) {
                errors.add(Commerce.userError("NOT_ENOUGH_IN_STOCK", "Not enough items available", "lineItems", String.valueOf(i), "quantity"));
            }
        }
        if (t.requiresShipping && s.address == null) errors.add(Commerce.userError("BLANK", "Shipping address can't be blank", "shippingAddress"));
        else if (t.requiresShipping && t.shippingRate == null) errors.add(Commerce.userError("BLANK", "Shipping rate can't be blank", "shippingLine"));
        return errors;
    }

    private Map<String, Object> refuse(State s, String errorsKey) {
        if (s == null) {
            return Commerce.payload(errorsKey, Commerce.errors(Commerce.userError("INVALID", "Checkout does not exist", "checkoutId")), "checkout", null);
        }
        if (s.completedAt != null) {
            return Commerce.payload(errorsKey, Commerce.errors(Commerce.userError("ALREADY_COMPLETED", "Checkout is already completed.", "checkoutId")),
                    "checkout", view(s));
        }
        return null;
    }

    private static String[] path(String[] field, String... more) {
        String[] all = new String[field.length + more.length];
        System.arraycopy(field, 0, all, 0, field.length);
        System.arraycopy(more, 0, all, field.length, more.length);
        return all;
    }

    // ---- orders

    /** Completes the checkout into an order: stock, gift card balances and discount uses go down. */
    private void placeOrder(State s, Totals t, Payment payment) {
        int number = nextOrder++;
        String now = Commerce.now();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", "gid://shopify/Order/" + (4400000 + number));
        order.put("name", "#" + number);
        order.put("orderNumber", number);
        order.put("email", s.email);
        order.put("phone", s.address == null ? null : s.address.get("phone"));
        order.put("processedAt", now);
        // Every order here is PAID, whatever the payment did. In the real Storefront API, a shop
        // that only authorizes card payments gets AUTHORIZED orders instead.
        order.put("financialStatus", "PAID");
        order.put("fulfillmentStatus", "UNFULFILLED");
        order.put("canceledAt", null);
        order.put("currencyCode", data.shop.get("currencyCode"));
        order.put("statusUrl", ((Map<?, ?>) data.shop.get("primaryDomain")).get("url") + "/" + SHOP_NUMBER + "/orders/" + Commerce.token(16));
        order.put("subtotalPrice", commerce.money(t.subtotal));
        order.put("totalShippingPrice", commerce.money(t.shipping.subtract(t.shippingDiscount)));
        order.put("totalTax", commerce.money(t.tax));
        order.put("totalPrice", commerce.money(t.total));
        order.put("currentTotalPrice", commerce.money(t.total));
        order.put("totalRefunded", commerce.money(BigDecimal.ZERO));
        order.put("shippingAddress", s.address);
        List<Map<String, Object>> applications = new ArrayList<>();
        if (t.codeApplication != null && t.codeApplicable) applications.add(t.codeApplication);
        order.put("discountApplicationsList", applications);
        List<Map<String, Object>> lines = new ArrayList<>();
        for (LineTotal line : t.lines) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("title", line.product.get("title"));
            item.put("quantity", line.line.quantity);
            item.put("currentQuantity", line.line.quantity);
            item.put("variant", line.variant);
            item.put("customAttributes", line.line.attributes);
            item.put("originalTotalPrice", commerce.money(line.original));
            item.put("discountedTotalPrice", commerce.money(line.original.subtract(line.discount)));
            item.put("discountAllocations", line.allocations);
            lines.add(item);
            Object quantity = line.variant.get("quantityAvailable");
            if (quantity != null) line.variant.put("quantityAvailable", ((Number) quantity).intValue() - line.line.quantity);
        }
        order.put("lineItemsList", lines);
        for (int i = 0; i < s.cards.size(); i++) {
            Map<String, Object> card = s.cards.get(i).card;
            card.put("balance", Commerce.cents(Commerce.dec(card.get("balance")).subtract(t.cardUses.get(i))).toPlainString());
        }
        Customers.Customer customer = s.customerId != null ? commerce.customers.byId(s.customerId) : commerce.customers.byEmail(s.email);
        if (t.codeApplication != null && t.codeApplicable) {
            String code = String.valueOf(t.codeApplication.get("code"));
            discountUses.merge(code, 1, Integer::sum);
            if (customer != null) customer.usedDiscountCodes.add(code);
        }
        if (customer != null) customer.orderIds.add((String) order.get("id"));
        orders.put((String) order.get("id"), order);
        s.completedTotals = t;
        s.completedAt = now;
        s.orderId = (String) order.get("id");
        touch(s);
        if (payment != null) {
            payment.ready = true;
            payment.status = "SUCCESS";
        }
    }

    // ---- views

    private Map<String, Object> ok(State s) {
        return Commerce.payload("checkoutUserErrors", new ArrayList<>(), "checkout", view(s));
    }

    private static void touch(State s) {
        s.updatedAt = Commerce.now();
    }

    /** The Checkout object of the schema. */
    Map<String, Object> view(State s) {
        Totals t = totals(s);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", s.id);
        v.put("webUrl", ((Map<?, ?>) data.shop.get("primaryDomain")).get("url") + "/" + SHOP_NUMBER + "/checkouts/" + s.token + "?key=" + s.key);
        // Always true in this stub. The real Storefront API's Checkout.ready can be false while
        // the checkout is still being calculated, and clients there poll until it turns true.
        v.put("ready", true);
        v.put("requiresShipping", t.requiresShipping);
        v.put("email", s.email);
        v.put("note", s.note);
        v.put("createdAt", s.createdAt);
        v.put("updatedAt", s.updatedAt);
        v.put("completedAt", s.completedAt);
        v.put("currencyCode", data.shop.get("currencyCode"));
        // Both tax flags are fixed at false here, so prices are always tax-exclusive and no
        // customer is ever exempt. In the real API these values follow the shop's tax settings and
        // the customer.
        v.put("taxExempt", false);
        v.put("taxesIncluded", false);
        v.put("customAttributes", s.attributes);
        List<Map<String, Object>> lines = new ArrayList<>();
        for (LineTotal line : t.lines) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", line.line.id);
            item.put("title", line.product.get("title"));
            item.put("quantity", line.line.quantity);
            item.put("variant", line.variant);
            item.put("customAttributes", line.line.attributes);
            item.put("discountAllocations", line.allocations);
            item.put("unitPrice", commerce.money(line.unit));
            lines.add(item);
        }
        v.put("lineItemsList", lines);
        v.put("lineItemsSubtotalPrice", commerce.money(t.lineItemsSubtotal));
        v.put("subtotalPrice", commerce.money(t.subtotal));
        v.put("totalTax", commerce.money(t.tax));
        v.put("totalPrice", commerce.money(t.total));
        v.put("paymentDue", commerce.money(t.paymentDue));
        v.put("shippingAddress", s.address);
        Map<String, Object> shippingLine = null;
        if (t.shippingRate != null) {
            shippingLine = new LinkedHashMap<>(t.shippingRate);
            shippingLine.remove("priceValue");
        }
        v.put("shippingLine", shippingLine);
        v.put("shippingDiscountAllocations", t.shippingAllocations);
        if (t.requiresShipping) {
            Map<String, Object> available = new LinkedHashMap<>();
            // Rates are always ready in the same response here. The real availableShippingRates
            // often reports ready as false right after the address changes and has to be polled.
            available.put("ready", true);
            List<Map<String, Object>> rates = new ArrayList<>();
            for (Map<String, Object> rate : t.rates) {
                Map<String, Object> copy = new LinkedHashMap<>(rate);
                copy.remove("priceValue");
                rates.add(copy);
            }
            available.put("shippingRates", rates);
            v.put("availableShippingRates", available);
        } else {
            v.put("availableShippingRates", null);
        }
        List<Map<String, Object>> applications = new ArrayList<>();
        if (t.codeApplication != null) applications.add(t.codeApplication);
        v.put("discountApplicationsList", applications);
        List<Map<String, Object>> cards = new ArrayList<>();
        for (int i = 0; i < s.cards.size(); i++) {
            AppliedCard card = s.cards.get(i);
            String code = normalize(String.valueOf(card.card.get("code")));
            Map<String, Object> applied = new LinkedHashMap<>();
            applied.put("id", card.id);
            applied.put("lastCharacters", code.substring(code.length() - 4).toLowerCase());
            applied.put("amountUsed", commerce.money(t.cardUses.get(i)));
            // This equals amountUsed here because the stub only knows the shop currency. The real
            // field is in the checkout's presentment currency, which can differ from the shop's
            // when several currencies are sold.
            applied.put("presentmentAmountUsed", commerce.money(t.cardUses.get(i)));
            BigDecimal balance = Commerce.dec(card.card.get("balance"));
            applied.put("balance", commerce.money(s.completedAt == null ? balance.subtract(t.cardUses.get(i)) : balance.max(BigDecimal.ZERO)));
            cards.add(applied);
        }
        v.put("appliedGiftCards", cards);
        v.put("order", s.orderId == null ? null : orders.get(s.orderId));
        v.put("orderStatusUrl", s.orderId == null ? null : orders.get(s.orderId).get("statusUrl"));
        return v;
    }

    private Map<String, Object> paymentView(Payment p) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", p.id);
        v.put("amount", commerce.money(p.amount));
        v.put("ready", p.ready);
        v.put("test", p.test);
        v.put("idempotencyKey", p.idempotencyKey);
        v.put("errorMessage", p.errorMessage);
        v.put("nextActionUrl", p.nextActionUrl);
        v.put("creditCard", p.card == null ? null : commerce.accounts.cardView(p.card));
        v.put("billingAddress", p.billing);
        v.put("checkout", view(checkouts.get(p.checkoutId)));
        Map<String, Object> transaction = new LinkedHashMap<>();
        transaction.put("amount", commerce.money(p.amount));
        transaction.put("kind", "SALE");
        transaction.put("statusV2", p.status);
        transaction.put("test", p.test);
        v.put("transaction", transaction);
        return v;
    }

    /** A MailingAddress from its input, with the country's and province's names and codes. */
    static Map<String, Object> mailingAddress(String id, Map<String, Object> input, Checkouts rules) {
        Map<String, Object> a = new LinkedHashMap<>();
        if (id != null) a.put("id", id);
        for (String key : new String[]{"address1", "address2", "city", "company", "firstName", "lastName", "phone", "zip"}) {
            String value = Commerce.str(input, key);
            a.put(key, Commerce.blank(value) ? null : value.trim());
        }
        String code = rules.countryCode(Commerce.str(input, "country"));
        Map<String, Object> country = rules.country(code);
        a.put("country", country == null ? Commerce.str(input, "country") : country.get("name"));
        a.put("countryCodeV2", code);
        String province = code == null ? null : rules.provinceCode(code, Commerce.str(input, "province"));
        a.put("provinceCode", province == null || province.isEmpty() ? null : province);
        String provinceName = rules.provinceName(code, province);
        a.put("province", provinceName != null ? provinceName : Commerce.str(input, "province"));
        a.put("name", ((a.get("firstName") == null ? "" : a.get("firstName")) + " " + (a.get("lastName") == null ? "" : a.get("lastName"))).trim());
        return a;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> attributes(Object input) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (input instanceof List) {
            for (Object item : (List<Object>) input) {
                Map<String, Object> attribute = new LinkedHashMap<>();
                attribute.put("key", ((Map<String, Object>) item).get("key"));
                attribute.put("value", ((Map<String, Object>) item).get("value"));
                list.add(attribute);
            }
        }
        return list;
    }
}
