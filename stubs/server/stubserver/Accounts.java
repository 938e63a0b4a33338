package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The HTTP endpoints around customers and payments: on the app-config backend
 * /apps/{id}/customers/sync, /apps/{id}/social-login and /apps/{id}/hooks/{name}; the card vault
 * (cardvault.example: /sessions and the issuer's confirmation pages /3ds/{token}); the shop's
 * customer scripts (scripts.example/api/customer-search, /api/customer-update) and referral script
 * (scripts.shopbackend.example/scripts/referral). Settings: stubs/data/shop/accounts.json (with the
 * social sign-in accounts known from earlier sign-ins, social_accounts).
 */
public class Accounts {
    static final String VAULT_HOST = "cardvault.example";
    static final String SCRIPTS_HOST = "scripts.example";
    static final String REFERRAL_HOST = "scripts.shopbackend.example";

    private final Commerce commerce;
    private final Map<String, Object> settings;
    private final Map<String, Map<String, Object>> socialAccounts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> vault = new LinkedHashMap<>();
    private int nextSocial = 300;

    @SuppressWarnings("unchecked")
    Accounts(Commerce commerce) {
        this.commerce = commerce;
        Map<String, Object> file = (Map<String, Object>) commerce.file("accounts");
        settings = file == null ? new LinkedHashMap<>() : file;
        for (Map<String, Object> seed : ShopData.maps(settings.get("social_accounts"))) {
            socialAccounts.put(String.valueOf(seed.get("email")).toLowerCase(), new LinkedHashMap<>(seed));
        }
        commerce.data.appHandlers.put("customers", this::customers);
        commerce.data.appHandlers.put("social-login", this::socialLogin);
        commerce.data.appHandlers.put("hooks", this::hook);
    }

    public boolean serves(String host) {
        return host.equals(VAULT_HOST) || host.equals(SCRIPTS_HOST) || host.equals(REFERRAL_HOST);
    }

    public StubServer.Response handle(StubServer.Request r) {
        switch (r.segment(0)) {
            case VAULT_HOST:
                return "sessions".equals(r.segment(1)) ? deposit(r) : confirmation(r);
            case SCRIPTS_HOST:
                return script(r);
            default:
                return referral(r);
        }
    }

    String vaultUrl() {
        return "https://" + VAULT_HOST + "/sessions";
    }

    String confirmUrl(String token) {
        return "https://" + VAULT_HOST + "/3ds/" + token;
    }

    // ---- the card vault

    /** POST /sessions {"credit_card": {number, first_name, last_name, month, year, verification_value}}. */
    @SuppressWarnings("unchecked")
    private StubServer.Response deposit(StubServer.Request r) {
        if (!"POST".equals(r.method)) return StubServer.Response.json(405, StubServer.error(405, "Use POST"));
        Map<String, Object> card = (Map<String, Object>) r.bodyJson().get("credit_card");
        Map<String, Object> errors = new LinkedHashMap<>();
        if (card == null) card = new LinkedHashMap<>();
        String number = String.valueOf(card.getOrDefault("number", "")).replaceAll("[\\s-]", "");
        String brand = brand(number);
        if (!number.matches("[0-9]{12,19}") || !luhn(number)) errors.put("number", List.of("is invalid"));
        else if (brand == null || !((List<?>) ((Map<?, ?>) commerce.data.shop.get("paymentSettings")).get("acceptedCardBrands")).contains(brand)) {
            errors.put("number", List.of("card brand is not accepted"));
        }
        int month = intOf(card.get("month"));
        int year = intOf(card.get("year"));
        if (year > 0 && year < 100) year += 2000;
        if (month < 1 || month > 12) errors.put("month", List.of("is invalid"));
        else if (year < 2000 || YearMonth.of(year, month).isBefore(YearMonth.now())) errors.put("year", List.of("is expired"));
        String cvv = String.valueOf(card.getOrDefault("verification_value", ""));
        if (!cvv.matches("AMERICAN_EXPRESS".equals(brand) ? "[0-9]{4}" : "[0-9]{3}")) errors.put("verification_value", List.of("is invalid"));
        for (String key : new String[]{"first_name", "last_name"}) {
            if (Commerce.blank(Commerce.str(card, key))) errors.put(key, List.of("can't be blank"));
        }
        if (!errors.isEmpty()) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("errors", errors);
            return StubServer.Response.json(422, reply);
        }
        Map<String, Object> kept = new LinkedHashMap<>();
        kept.put("number", number);
        kept.put("brand", brand);
        kept.put("lastDigits", number.substring(number.length() - 4));
        kept.put("maskedNumber", "•••• •••• •••• " + number.substring(number.length() - 4));
        kept.put("expiryMonth", month);
        kept.put("expiryYear", year);
        kept.put("firstName", card.get("first_name"));
        kept.put("lastName", card.get("last_name"));
        String id = "west-" + Commerce.token(16);
        synchronized (vault) {
            vault.put(id, kept);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", id);
        return StubServer.Response.json(200, reply);
    }

    /** The card of a vault session, which it uses up; null for an unknown or used session. */
    Map<String, Object> vaulted(String id) {
        synchronized (vault) {
            return id == null ? null : vault.remove(id);
        }
    }

    /** "approved", "action_required", or the decline message (the test cards of accounts.json). */
    String outcome(Map<String, Object> card) {
        String number = String.valueOf(card.get("number"));
        if (list("declined_cards").contains(number)) return "Your card was declined.";
        if (list("insufficient_funds_cards").contains(number)) return "Your card has insufficient funds.";
        if (list("action_required_cards").contains(number)) return "action_required";
        return "approved";
    }

    Map<String, Object> cardView(Map<String, Object> card) {
        Map<String, Object> view = new LinkedHashMap<>(card);
        view.remove("number");
        return view;
    }

    /** GET /3ds/{token}: the issuer's page; /3ds/{token}/approve or /decline answers it. */
    private StubServer.Response confirmation(StubServer.Request r) {
        String token = r.segment(2);
        String answer = r.segment(3);
        String page;
        if (answer.isEmpty()) {
            page = "<html><body><h1>Confirm your payment</h1><p><a href=\"/" + VAULT_HOST + "/3ds/" + token + "/approve\">Approve</a> "
                    + "<a href=\"/" + VAULT_HOST + "/3ds/" + token + "/decline\">Decline</a></p></body></html>";
        } else {
            boolean done = commerce.checkouts.confirm(token, "approve".equals(answer));
            page = "<html><body><h1>" + (done ? "Payment confirmed" : "Payment not confirmed") + "</h1></body></html>";
        }
        return StubServer.Response.of(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- app-config backend

    /** POST /apps/{id}/customers/sync {action GET|UPDATE, app_key, customer}. */
    @SuppressWarnings("unchecked")
    private StubServer.Response customers(String appId, StubServer.Request r) {
        Map<String, Object> body = r.bodyJson();
        if (!"sync".equals(r.segment(6)) || !"POST".equals(r.method)) return StubServer.Response.json(404, StubServer.error(404, "no such endpoint"));
        if (!appKey(appId).equals(body.get("app_key"))) return StubServer.Response.json(401, StubServer.error(401, "invalid app key"));
        Map<String, Object> customer = (Map<String, Object>) body.get("customer");
        String email = customer == null ? null : Commerce.str(customer, "email");
        if (!Commerce.validEmail(email)) return StubServer.Response.json(422, StubServer.error(422, "a customer e-mail is required"));
        Map<String, Object> account;
        synchronized (socialAccounts) {
            account = socialAccounts.get(email.toLowerCase());
            if (account == null) {
                account = new LinkedHashMap<>();
                account.put("id", "social-" + (nextSocial++));
                account.put("email", email.toLowerCase());
                account.put("password", Commerce.token(9));
                socialAccounts.put(email.toLowerCase(), account);
            }
            for (String key : new String[]{"first_name", "last_name", "phone"}) {
                if (!Commerce.blank(Commerce.str(customer, key))) account.put(key, customer.get(key));
            }
            if ("UPDATE".equalsIgnoreCase(Commerce.str(body, "action")) && !Commerce.blank(Commerce.str(customer, "password"))) {
                account.put("password", new String(Base64.getDecoder().decode(Commerce.str(customer, "password")), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> reply = StubServer.ok();
        reply.put("customer", exported(account, false));
        return StubServer.Response.json(200, reply);
    }

    /** GET /apps/{id}/social-login?app_key=&email=&check_and_return_user=1 (or POST …/social-login/check {email}). */
    private StubServer.Response socialLogin(String appId, StubServer.Request r) {
        Map<String, Object> body = r.bodyJson();
        String key = !r.query("app_key").isEmpty() ? r.query("app_key") : Commerce.str(body, "app_key");
        String email = !r.query("email").isEmpty() ? r.query("email") : Commerce.str(body, "email");
        if (!appKey(appId).equals(key)) return StubServer.Response.json(401, StubServer.error(401, "invalid app key"));
        Map<String, Object> account;
        synchronized (socialAccounts) {
            account = email == null ? null : socialAccounts.get(email.toLowerCase());
        }
        if (account == null) return StubServer.Response.json(200, StubServer.error(404, "no account for this e-mail"));
        Map<String, Object> reply = StubServer.ok();
        reply.put("data", exported(account, true));
        return StubServer.Response.json(200, reply);
    }

    /** The account with its password in base64; padded, the password is the second half of the text. */
    private static Map<String, Object> exported(Map<String, Object> account, boolean padded) {
        Map<String, Object> copy = new LinkedHashMap<>(account);
        String encoded = Base64.getEncoder().encodeToString(String.valueOf(account.get("password")).getBytes(StandardCharsets.UTF_8));
        copy.put("password", padded ? Commerce.token(encoded.length()).substring(0, encoded.length()) + encoded : encoded);
        return copy;
    }

    /**
     * POST /apps/{id}/hooks/{name}: a merchant hook. "login" and "register" refuse e-mails of the
     * blocked domains and otherwise open the app; "cart" tells how much more gets free shipping;
     * "delete_account" deletes the customer (customer_id) whose access token (customer_access_token)
     * it is given, and refuses any other (403).
     */
    @SuppressWarnings("unchecked")
    private StubServer.Response hook(String appId, StubServer.Request r) {
        String name = r.segment(6);
        Map<String, Object> body = r.bodyJson();
        commerce.data.record("hooks", body);
        List<Map<String, Object>> actions = new ArrayList<>();
        if ("login".equals(name) || "register".equals(name)) {
            String email = Commerce.str(body, "email");
            String domain = email == null || !email.contains("@") ? "" : email.substring(email.indexOf('@') + 1).toLowerCase();
            if (list("blocked_email_domains").contains(domain)) {
                actions.add(Map.of("error", "Accounts with " + domain + " addresses are not accepted"));
            } else {
                actions.add(Map.of("open_app", "home"));
            }
        } else if ("cart".equals(name)) {
            BigDecimal total = cartTotal(body.get("cart"));
            BigDecimal threshold = Commerce.dec(settings.get("free_shipping_threshold"));
            if (total.compareTo(threshold) < 0) {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("message", "Add " + Commerce.cents(threshold.subtract(total)).toPlainString() + " more for free shipping");
                params.put("position", "top");
                actions.add(Map.of("call", "setMessage", "params", params));
            }
        } else if ("delete_account".equals(name)) {
            if (!commerce.customers.delete(Commerce.str(body, "customer_access_token"), Commerce.str(body, "customer_id"))) {
                return StubServer.Response.json(403, StubServer.error(403, "Access denied"));
            }
        } else {
            return StubServer.Response.json(404, StubServer.error(404, "no hook " + name));
        }
        Map<String, Object> reply = StubServer.ok();
        reply.put("actions", actions);
        return StubServer.Response.json(200, reply);
    }

    /** The cart's total from its JSON: a total field, else the sum of its items' price × quantity. */
    @SuppressWarnings("unchecked")
    private static BigDecimal cartTotal(Object cart) {
        if (!(cart instanceof Map)) return BigDecimal.ZERO;
        Map<String, Object> map = (Map<String, Object>) cart;
        for (String key : new String[]{"total_price", "total", "subtotal", "sub_total"}) {
            if (map.get(key) != null) return Commerce.dec(map.get(key));
        }
        BigDecimal total = BigDecimal.ZERO;
        for (String key : new String[]{"items", "line_items", "products"}) {
            for (Object item : map.get(key) instanceof List ? (List<Object>) map.get(key) : new ArrayList<>()) {
                Map<String, Object> line = (Map<String, Object>) item;
                Object quantity = line.getOrDefault("quantity", 1);
                total = total.add(Commerce.dec(line.get("price")).multiply(Commerce.dec(quantity)));
            }
        }
        return total;
    }

    // ---- the shop's scripts

    /** POST /api/customer-search {query} and /api/customer-update {customer_id, tags}. */
    private StubServer.Response script(StubServer.Request r) {
        Map<String, Object> body = r.bodyJson();
        if ("customer-search".equals(r.segment(2))) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Customers.Customer c : commerce.customers.search(Commerce.str(body, "query"))) found.add(scriptCustomer(c));
            Map<String, Object> reply = StubServer.ok();
            reply.put("customers", found);
            return StubServer.Response.json(200, reply);
        }
        if ("customer-update".equals(r.segment(2))) {
            Customers.Customer c = commerce.customers.byId(Commerce.str(body, "customer_id"));
            if (c == null) return StubServer.Response.json(404, StubServer.error(404, "no such customer"));
            synchronized (commerce.customers) {
                c.tags.clear();
                for (String tag : String.valueOf(body.getOrDefault("tags", "")).split(",")) {
                    if (!tag.trim().isEmpty() && !c.tags.contains(tag.trim())) c.tags.add(tag.trim());
                }
                c.updatedAt = Commerce.now();
            }
            Map<String, Object> reply = StubServer.ok();
            reply.put("customer", scriptCustomer(c));
            return StubServer.Response.json(200, reply);
        }
        return StubServer.Response.json(404, StubServer.error(404, "no such script"));
    }

    private static Map<String, Object> scriptCustomer(Customers.Customer c) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", c.id);
        map.put("email", c.email);
        map.put("first_name", c.firstName);
        map.put("last_name", c.lastName);
        map.put("tags", String.join(", ", c.tags));
        return map;
    }

    /** POST /scripts/referral?store={domain} {data, path, query: [referrals]}. */
    @SuppressWarnings("unchecked")
    private StubServer.Response referral(StubServer.Request r) {
        if (!"referral".equals(r.segment(2)) || !commerce.data.shop.get("myshopifyDomain").equals(r.query("store"))) {
            return StubServer.Response.json(404, StubServer.error(404, "unknown store or script"));
        }
        Map<String, Object> body = r.bodyJson();
        List<Object> referrals = body.get("query") instanceof List ? (List<Object>) body.get("query") : new ArrayList<>();
        commerce.data.record("referrals", body);
        Map<String, Object> reply = StubServer.ok();
        reply.put("received", referrals.size());
        reply.put("total", commerce.data.recorded.get("referrals").size());
        return StubServer.Response.json(200, reply);
    }

    // ---- helpers

    @SuppressWarnings("unchecked")
    private String appKey(String appId) {
        Map<String, Object> details = (Map<String, Object>) commerce.data.json("apps/" + appId + "/details.json");
        Map<String, Object> app = details == null ? null : (Map<String, Object>) details.get("app");
        return app == null ? "" : String.valueOf(app.get("app_key"));
    }

    private List<?> list(String key) {
        Object value = settings.get(key);
        return value instanceof List ? (List<?>) value : new ArrayList<>();
    }

    private static int intOf(Object value) {
        try {
            return value == null ? -1 : (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String brand(String number) {
        if (number.startsWith("4")) return "VISA";
        if (number.matches("5[1-5].*") || number.matches("2[2-7].*")) return "MASTERCARD";
        if (number.matches("3[47].*")) return "AMERICAN_EXPRESS";
        if (number.matches("6(011|5).*")) return "DISCOVER";
        if (number.matches("35.*")) return "JCB";
        if (number.matches("3(0|6|8).*")) return "DINERS_CLUB";
        return null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
