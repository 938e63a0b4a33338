/*
 * Keeps customer accounts, their addresses and their access tokens in memory, seeded once from the
 * customer data file when constructed. The token-bearing update, renew and address mutations look
 * their token up through byToken, which drops an expired token when it is read and refuses
 * disabled accounts. Create, update and the address mutations gather user errors first and change
 * nothing while any were found. Passwords are kept as SHA-256 of a random salt followed by the
 * password, and issued tokens are random hex valid for thirty days. A Multipass token whose HMAC
 * and age check out signs in, or creates, the account named by its e-mail.
 */
package stubserver;

import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's customers: accounts with salted password hashes, access tokens (by password or
 * Multipass), details, addresses, and the orders they placed. Seeded from
 * stubs/data/shop/customers.json; the Multipass secret and token lifetime come from accounts.json.
 */
public class Customers {
    private static final long TOKEN_DAYS = 30;
    private static final long MULTIPASS_MAX_AGE_SECONDS = 15 * 60;

    /** One customer account. */
    static class Customer {
        String id;
        String email;
        String salt;
        String passwordHash;
        String firstName;
        String lastName;
        String phone;
        boolean acceptsMarketing;
        boolean disabled;
        List<String> tags = new ArrayList<>();
        final Map<String, Map<String, Object>> addresses = new LinkedHashMap<>();
        String defaultAddressId;
        final List<String> orderIds = new ArrayList<>();
        final List<String> usedDiscountCodes = new ArrayList<>();
        String createdAt;
        String updatedAt;
    }

    /** An access token and whose it is. */
    static class Token {
        String customerId;
        String expiresAt;
    }

    private final Commerce commerce;
    private final Map<String, Customer> byId = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> addressById = new LinkedHashMap<>();
    private final List<Map<String, Object>> recoveries = new ArrayList<>();
    private int nextCustomer = 9000;
    private int nextAddress = 7000;
    final String multipassSecret;

    @SuppressWarnings("unchecked")
    Customers(Commerce commerce) {
        this.commerce = commerce;
        Map<String, Object> accounts = (Map<String, Object>) commerce.file("accounts");
        multipassSecret = accounts == null ? "" : String.valueOf(accounts.get("multipass_secret"));
        List<Map<String, Object>> seeds = ShopData.maps(commerce.file("customers"));
        for (Map<String, Object> seed : seeds) {
            Customer c = new Customer();
            c.id = (String) seed.get("id");
            c.email = ((String) seed.get("email")).toLowerCase();
            c.salt = (String) seed.get("password_salt");
            c.passwordHash = (String) seed.get("password_sha256");
            c.firstName = (String) seed.get("firstName");
            c.lastName = (String) seed.get("lastName");
            c.phone = (String) seed.get("phone");
            c.acceptsMarketing = Boolean.TRUE.equals(seed.get("acceptsMarketing"));
            c.disabled = Boolean.TRUE.equals(seed.get("disabled"));
            c.tags = new ArrayList<>((List<String>) seed.getOrDefault("tags", new ArrayList<>()));
            c.createdAt = (String) seed.get("createdAt");
            c.updatedAt = c.createdAt;
            for (Map<String, Object> address : ShopData.list(seed, "addresses")) {
                String id = addAddress(c, address);
                if (Boolean.TRUE.equals(address.get("default")) || c.defaultAddressId == null) c.defaultAddressId = id;
            }
            byId.put(c.id, c);
        }
    }

    // ---- lookups

    synchronized Customer byToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null) return null;
        if (Instant.parse(t.expiresAt).isBefore(Instant.now())) {
            tokens.remove(token);
            return null;
        }
        Customer c = byId.get(t.customerId);
        return c == null || c.disabled ? null : c;
    }

    synchronized Customer byId(String id) {
        return byId.get(id);
    }

    synchronized Customer byEmail(String email) {
        if (email == null) return null;
        for (Customer c : byId.values()) if (c.email.equalsIgnoreCase(email.trim())) return c;
        return null;
    }

    /** Customers whose e-mail or name holds the text (the customer-search script). */
    synchronized List<Customer> search(String text) {
        List<Customer> found = new ArrayList<>();
        String q = text == null ? "" : text.trim().toLowerCase();
        for (Customer c : byId.values()) {
            String name = ((c.firstName == null ? "" : c.firstName) + " " + (c.lastName == null ? "" : c.lastName)).toLowerCase();
            if (!q.isEmpty() && (c.email.contains(q) || name.contains(q))) found.add(c);
        }
        return found;
    }

    synchronized Map<String, Object> address(String id) {
        return addressById.get(id);
    }

    // ---- the schema

    void wire(RuntimeWiring.Builder w) {
        w.type("QueryRoot", t -> t.dataFetcher("customer", env -> view(byToken(env.getArgument("customerAccessToken")))));
        w.type("Customer", t -> t
                .dataFetcher("addresses", env -> Storefront.connection(addresses(customerOf(env)), env, null))
                .dataFetcher("defaultAddress", env -> {
                    Customer c = customerOf(env);
                    return c.defaultAddressId == null ? null : addressById.get(c.defaultAddressId);
                })
                .dataFetcher("orders", env -> {
                    Map<String, Object> connection = Storefront.connection(commerce.checkouts.orders(customerOf(env),
                            Storefront.arg(env, "sortKey"), Boolean.TRUE.equals(env.getArgument("reverse"))), env, null);
                    connection.put("totalCount", String.valueOf(customerOf(env).orderIds.size()));
                    return connection;
                })
                .dataFetcher("numberOfOrders", env -> String.valueOf(customerOf(env).orderIds.size()))
                .dataFetcher("lastIncompleteCheckout", env -> commerce.checkouts.lastIncompleteCheckout(customerOf(env))));
        w.type("MailingAddress", t -> t.dataFetcher("formatted", env -> formatted(Storefront.source(env),
                !Boolean.FALSE.equals(env.getArgument("withName")) && Boolean.TRUE.equals(env.getArgument("withName")),
                !Boolean.FALSE.equals(env.getArgument("withCompany")))));
        w.type("Mutation", t -> t
                .dataFetcher("customerCreate", env -> create(Commerce.arg(env, "input")))
                .dataFetcher("customerAccessTokenCreate", env -> tokenCreate(Commerce.arg(env, "input")))
                .dataFetcher("customerAccessTokenCreateWithMultipass", env -> tokenCreateWithMultipass(env.getArgument("multipassToken")))
                .dataFetcher("customerAccessTokenDelete", env -> tokenDelete(env.getArgument("customerAccessToken")))
                .dataFetcher("customerAccessTokenRenew", env -> tokenRenew(env.getArgument("customerAccessToken")))
                .dataFetcher("customerUpdate", env -> update(env.getArgument("customerAccessToken"), Commerce.arg(env, "customer")))
                .dataFetcher("customerRecover", env -> recover(env.getArgument("email")))
                .dataFetcher("customerAddressCreate", env -> addressCreate(env.getArgument("customerAccessToken"), Commerce.arg(env, "address")))
                .dataFetcher("customerAddressUpdate", env -> addressUpdate(env.getArgument("customerAccessToken"), env.getArgument("id"), Commerce.arg(env, "address")))
                .dataFetcher("customerAddressDelete", env -> addressDelete(env.getArgument("customerAccessToken"), env.getArgument("id")))
                .dataFetcher("customerDefaultAddressUpdate", env -> defaultAddressUpdate(env.getArgument("customerAccessToken"), env.getArgument("addressId"))));
    }

    private Customer customerOf(DataFetchingEnvironment env) {
        return byId((String) Storefront.source(env).get("id"));
    }

    /** The Customer object of the schema (its lists come from the fetchers). */
    synchronized Map<String, Object> view(Customer c) {
        if (c == null) return null;
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", c.id);
        view.put("firstName", c.firstName);
        view.put("lastName", c.lastName);
        String name = ((c.firstName == null ? "" : c.firstName) + " " + (c.lastName == null ? "" : c.lastName)).trim();
        view.put("displayName", name.isEmpty() ? c.email : name);
        view.put("email", c.email);
        view.put("phone", c.phone);
        view.put("acceptsMarketing", c.acceptsMarketing);
        view.put("tags", new ArrayList<>(c.tags));
        view.put("createdAt", c.createdAt);
        view.put("updatedAt", c.updatedAt);
        return view;
    }

    private synchronized List<Map<String, Object>> addresses(Customer c) {
        return new ArrayList<>(c.addresses.values());
    }

    // ---- accounts and tokens

    synchronized Map<String, Object> create(Map<String, Object> input) {
        String email = Commerce.str(input, "email");
        String password = Commerce.str(input, "password");
        String phone = Commerce.str(input, "phone");
        List<Map<String, Object>> errors = new ArrayList<>();
        if (Commerce.blank(email)) {
            errors.add(Commerce.userError("BLANK", "Email can't be blank", "input", "email"));
        } else if (!Commerce.validEmail(email.trim())) {
            errors.add(Commerce.userError("INVALID", "Email is invalid", "input", "email"));
        } else if (byEmail(email) != null) {
            errors.add(Commerce.userError("TAKEN", "Email has already been taken", "input", "email"));
        }
        errors.addAll(passwordErrors(password, "input"));
        if (!Commerce.blank(phone)) {
            if (!phone.replaceAll("[\\s()-]", "").matches("\\+?[0-9]{7,15}")) {
                errors.add(Commerce.userError("INVALID", "Phone is invalid", "input", "phone"));
            } else if (byPhone(phone) != null) {
                errors.add(Commerce.userError("TAKEN", "Phone has already been taken", "input", "phone"));
            }
        }
        for (String key : new String[]{"firstName", "lastName"}) {
            String value = Commerce.str(input, key);
            if (value != null && value.length() > 255) errors.add(Commerce.userError("TOO_LONG", key + " is too long", "input", key));
            if (value != null && value.matches(".*<[^>]+>.*")) errors.add(Commerce.userError("CONTAINS_HTML_TAGS", key + " cannot contain HTML tags", "input", key));
        }
        if (!errors.isEmpty()) return Commerce.payload("customerUserErrors", errors, "customer", null);
        Customer c = new Customer();
        c.id = "gid://shopify/Customer/" + (nextCustomer++);
        c.email = email.trim().toLowerCase();
        setPassword(c, password);
        c.firstName = Commerce.str(input, "firstName");
        c.lastName = Commerce.str(input, "lastName");
        c.phone = Commerce.blank(phone) ? null : phone.trim();
        c.acceptsMarketing = Boolean.TRUE.equals(input.get("acceptsMarketing"));
        c.createdAt = Commerce.now();
        c.updatedAt = c.createdAt;
        byId.put(c.id, c);
        commerce.data.record("customers", view(c));
        return Commerce.payload("customerUserErrors", new ArrayList<>(), "customer", view(c));
    }

    /** A new customer (Multipass, social sign-in) with a random password. */
    synchronized Customer createQuietly(String email, String firstName, String lastName, String phone) {
        Customer c = new Customer();
        c.id = "gid://shopify/Customer/" + (nextCustomer++);
        c.email = email.trim().toLowerCase();
        setPassword(c, Commerce.token(16));
        c.firstName = firstName;
        c.lastName = lastName;
        c.phone = phone;
        c.createdAt = Commerce.now();
        c.updatedAt = c.createdAt;
        byId.put(c.id, c);
        return c;
    }

    synchronized Map<String, Object> tokenCreate(Map<String, Object> input) {
        Customer c = byEmail(Commerce.str(input, "email"));
        String password = Commerce.str(input, "password");
        if (c == null || password == null || !c.passwordHash.equals(hash(c.salt, password))) {
            return Commerce.payload("customerUserErrors",
                    Commerce.errors(Commerce.userError("UNIDENTIFIED_CUSTOMER", "Unidentified customer", "input")),
                    "customerAccessToken", null);
        }
        if (c.disabled) {
            return Commerce.payload("customerUserErrors",
                    Commerce.errors(Commerce.userError("CUSTOMER_DISABLED", "Customer is disabled", "input")),
                    "customerAccessToken", null);
        }
        return Commerce.payload("customerUserErrors", new ArrayList<>(), "customerAccessToken", issue(c));
    }

    /**
     * Multipass: base64url(iv + AES-128-CBC(json) + HMAC-SHA256(iv + ciphertext)), the AES key the first
     * and the HMAC key the last 16 bytes of SHA-256(secret). The JSON needs "email" and a "created_at"
     * of the last 15 minutes; an unknown e-mail gets a new account.
     */
    synchronized Map<String, Object> tokenCreateWithMultipass(String multipassToken) {
        Map<String, Object> json = multipass(multipassToken);
        if (json == null) {
            return Commerce.payload("customerUserErrors",
                    Commerce.errors(Commerce.userError("INVALID_MULTIPASS_REQUEST", "Invalid multipass request", "multipassToken")),
                    "customerAccessToken", null);
        }
        String email = String.valueOf(json.get("email"));
        Customer c = byEmail(email);
        if (c == null) {
            c = createQuietly(email, Commerce.str(json, "first_name"), Commerce.str(json, "last_name"), Commerce.str(json, "phone_number"));
            for (Map<String, Object> address : ShopData.list(json, "addresses")) {
                String id = addAddress(c, address);
                if (c.defaultAddressId == null) c.defaultAddressId = id;
            }
        }
        if (json.get("tag_string") != null) {
            for (String tag : String.valueOf(json.get("tag_string")).split(",")) {
                if (!tag.trim().isEmpty() && !c.tags.contains(tag.trim())) c.tags.add(tag.trim());
            }
        }
        return Commerce.payload("customerUserErrors", new ArrayList<>(), "customerAccessToken", issue(c));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> multipass(String token) {
        try {
            if (Commerce.blank(multipassSecret) || token == null) return null;
            byte[] raw = Base64.getUrlDecoder().decode(token.trim().replace('+', '-').replace('/', '_').replace("=", ""));
            if (raw.length < 16 + 16 + 32) return null;
            byte[] keys = MessageDigest.getInstance("SHA-256").digest(multipassSecret.getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOfRange(raw, 0, raw.length - 32);
            byte[] signature = Arrays.copyOfRange(raw, raw.length - 32, raw.length);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Arrays.copyOfRange(keys, 16, 32), "HmacSHA256"));
            if (!MessageDigest.isEqual(mac.doFinal(data), signature)) return null;
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(keys, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(data, 0, 16)));
            String text = new String(cipher.doFinal(Arrays.copyOfRange(data, 16, data.length)), StandardCharsets.UTF_8);
            Map<String, Object> json = StubServer.GSON.fromJson(text, Map.class);
            if (json == null || !Commerce.validEmail(Commerce.str(json, "email"))) return null;
            Instant created = createdAt(Commerce.str(json, "created_at"));
            if (created == null) return null;
            long age = Instant.now().getEpochSecond() - created.getEpochSecond();
            return age > MULTIPASS_MAX_AGE_SECONDS || age < -300 ? null : json;
        } catch (Exception e) {
            return null;
        }
    }

    private static Instant createdAt(String text) {
        if (text == null) return null;
        for (DateTimeFormatter format : new DateTimeFormatter[]{DateTimeFormatter.ISO_OFFSET_DATE_TIME,
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")}) {
            try {
                return OffsetDateTime.parse(text, format).toInstant();
            } catch (Exception ignored) {
            }
        }
        try {
            return Instant.parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    synchronized Map<String, Object> tokenDelete(String token) {
        if (token == null || tokens.remove(token) == null) {
            return Commerce.payload("userErrors",
                    Commerce.errors(Commerce.userError(null, "Access token does not exist", "customerAccessToken")),
                    "deletedAccessToken", null, "deletedCustomerAccessTokenId", null);
        }
        return Commerce.payload("userErrors", new ArrayList<>(), "deletedAccessToken", token,
                "deletedCustomerAccessTokenId", "gid://shopify/CustomerAccessToken/" + Math.abs(token.hashCode()));
    }

    /** Deletes the account whose access token this is (its tokens end with it); false for a bad token or another id. */
    synchronized boolean delete(String token, String id) {
        Customer c = byToken(token);
        if (c == null || !c.id.equals(id)) return false;
        byId.remove(c.id);
        tokens.values().removeIf(t -> c.id.equals(t.customerId));
        return true;
    }

    synchronized Map<String, Object> tokenRenew(String token) {
        Customer c = byToken(token);
        if (c == null) {
            return Commerce.payload("userErrors",
                    Commerce.errors(Commerce.userError(null, "Access token does not exist", "customerAccessToken")),
                    "customerAccessToken", null);
        }
        Token t = tokens.get(token);
        t.expiresAt = Instant.now().plus(TOKEN_DAYS, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        Map<String, Object> renewed = new LinkedHashMap<>();
        renewed.put("accessToken", token);
        renewed.put("expiresAt", t.expiresAt);
        return Commerce.payload("userErrors", new ArrayList<>(), "customerAccessToken", renewed);
    }

    /** Changes the customer; a new password ends every token of the customer and gives a new one. */
    synchronized Map<String, Object> update(String token, Map<String, Object> input) {
        Customer c = byToken(token);
        if (c == null) {
            return Commerce.payload("customerUserErrors",
                    Commerce.errors(Commerce.userError("TOKEN_INVALID", "Customer access token is invalid", "customerAccessToken")),
                    "customer", null, "customerAccessToken", null);
        }
        List<Map<String, Object>> errors = new ArrayList<>();
        String email = Commerce.str(input, "email");
        if (email != null) {
            if (!Commerce.validEmail(email.trim())) errors.add(Commerce.userError("INVALID", "Email is invalid", "customer", "email"));
            else if (byEmail(email) != null && byEmail(email) != c) errors.add(Commerce.userError("TAKEN", "Email has already been taken", "customer", "email"));
        }
        String password = Commerce.str(input, "password");
        if (password != null) errors.addAll(passwordErrors(password, "customer"));
        String phone = Commerce.str(input, "phone");
        if (phone != null && !phone.isEmpty() && !phone.replaceAll("[\\s()-]", "").matches("\\+?[0-9]{7,15}")) {
            errors.add(Commerce.userError("INVALID", "Phone is invalid", "customer", "phone"));
        }
        if (!errors.isEmpty()) return Commerce.payload("customerUserErrors", errors, "customer", null, "customerAccessToken", null);
        if (input.containsKey("firstName")) c.firstName = Commerce.str(input, "firstName");
        if (input.containsKey("lastName")) c.lastName = Commerce.str(input, "lastName");
        if (email != null) c.email = email.trim().toLowerCase();
        if (input.containsKey("phone")) c.phone = Commerce.blank(phone) ? null : phone.trim();
        if (input.containsKey("acceptsMarketing")) c.acceptsMarketing = Boolean.TRUE.equals(input.get("acceptsMarketing"));
        Map<String, Object> newToken = null;
        if (password != null) {
            setPassword(c, password);
            tokens.values().removeIf(t -> t.customerId.equals(c.id));
            newToken = issue(c);
        }
        c.updatedAt = Commerce.now();
        return Commerce.payload("customerUserErrors", new ArrayList<>(), "customer", view(c), "customerAccessToken", newToken);
    }

    synchronized Map<String, Object> recover(String email) {
        Customer c = byEmail(email);
        if (c == null) {
            return Commerce.payload("customerUserErrors",
                    Commerce.errors(Commerce.userError("UNIDENTIFIED_CUSTOMER", "Could not find customer", "email")));
        }
        Map<String, Object> mail = new LinkedHashMap<>();
        mail.put("email", c.email);
        // The public service e-mails the customer a reset link. Here nothing is sent: the fresh
        // reset token is only kept in recoveries and passed to data.record.
        mail.put("reset_token", Commerce.token(16));
        recoveries.add(mail);
        commerce.data.record("customer-recover", mail);
        return Commerce.payload("customerUserErrors", new ArrayList<>());
    }

    // ---- addresses

    synchronized Map<String, Object> addressCreate(String token, Map<String, Object> input) {
        Customer c = byToken(token);
        if (c == null) return tokenInvalid("customerAddress");
        List<Map<String, Object>> errors = addressErrors(input, "address");
        if (!errors.isEmpty()) return Commerce.payload("customerUserErrors", errors, "customerAddress", null);
        String id = addAddress(c, input);
        if (c.defaultAddressId == null) c.defaultAddressId = id;
        return Commerce.payload("customerUserErrors", new ArrayList<>(), "customerAddress", addressById.get(id));
    }

    synchronized Map<String, Object> addressUpdate(String token, String id, Map<String, Object> input) {
        Customer c = byToken(token);
        if (c == null) return tokenInvalid("customerAddress");
        if (!c.addresses.containsKey(id)) {
            return Commerce.payload("customerUserErrors",
                    Commerce.errors(Commerce.userError("NOT_FOUND", "Address does not exist", "id")), "customerAddress", null);
        }
        List<Map<String, Object>> errors = addressErrors(input, "address");
        if (!errors.isEmpty()) return Commerce.payload("customerUserErrors", errors, "customerAddress", null);
        Map<String, Object> address = c.addresses.get(id);
        address.putAll(Checkouts.mailingAddress(id, input, commerce.checkouts));
        return Commerce.payload("customerUserErrors", new ArrayList<>(), "customerAddress", address);
    }

    synchronized Map<String, Object> addressDelete(String token, String id) {
        Customer c = byToken(token);
        if (c == null) return tokenInvalid("deletedCustomerAddressId");
        if (c.addresses.remove(id) == null) {
            return Commerce.payload("customerUserErrors",
                    Commerce.errors(Commerce.userError("NOT_FOUND", "Address does not exist", "id")), "deletedCustomerAddressId", null);
        }
        addressById.remove(id);
        if (id.equals(c.defaultAddressId)) c.defaultAddressId = c.addresses.isEmpty() ? null : c.addresses.keySet().iterator().next();
        return Commerce.payload("customerUserErrors", new ArrayList<>(), "deletedCustomerAddressId", id);
    }

    synchronized Map<String, Object> defaultAddressUpdate(String token, String id) {
        Customer c = byToken(token);
        if (c == null) return tokenInvalid("customer");
        if (!c.addresses.containsKey(id)) {
            return Commerce.payload("customerUserErrors",
                    Commerce.errors(Commerce.userError("NOT_FOUND", "Address does not exist", "addressId")), "customer", null);
        }
        c.defaultAddressId = id;
        return Commerce.payload("customerUserErrors", new ArrayList<>(), "customer", view(c));
    }

    private String addAddress(Customer c, Map<String, Object> input) {
        String id = "gid://shopify/MailingAddress/" + (nextAddress++) + "?model_name=CustomerAddress";
        Map<String, Object> address = Checkouts.mailingAddress(id, input, commerce.checkouts);
        c.addresses.put(id, address);
        addressById.put(id, address);
        return id;
    }

    private List<Map<String, Object>> addressErrors(Map<String, Object> input, String field) {
        List<Map<String, Object>> errors = new ArrayList<>();
        for (String key : new String[]{"address1", "city", "country"}) {
            if (Commerce.blank(Commerce.str(input, key))) errors.add(Commerce.userError("BLANK", key + " can't be blank", field, key));
        }
        if (!Commerce.blank(Commerce.str(input, "country")) && commerce.checkouts.countryCode(Commerce.str(input, "country")) == null) {
            errors.add(Commerce.userError("INVALID", "Country is not supported", field, "country"));
        }
        return errors;
    }

    private static Map<String, Object> tokenInvalid(String key) {
        return Commerce.payload("customerUserErrors",
                Commerce.errors(Commerce.userError("TOKEN_INVALID", "Customer access token is invalid", "customerAccessToken")), key, null);
    }

    static List<String> formatted(Map<String, Object> a, boolean withName, boolean withCompany) {
        List<String> lines = new ArrayList<>();
        if (withName) lines.add(((a.get("firstName") == null ? "" : a.get("firstName")) + " " + (a.get("lastName") == null ? "" : a.get("lastName"))).trim());
        if (withCompany && a.get("company") != null) lines.add(String.valueOf(a.get("company")));
        if (a.get("address1") != null) lines.add(String.valueOf(a.get("address1")));
        if (a.get("address2") != null) lines.add(String.valueOf(a.get("address2")));
        lines.add(((a.get("city") == null ? "" : a.get("city")) + " " + (a.get("provinceCode") == null ? "" : a.get("provinceCode"))
                + " " + (a.get("zip") == null ? "" : a.get("zip"))).trim().replaceAll("\\s+", " "));
        if (a.get("country") != null) lines.add(String.valueOf(a.get("country")));
        lines.removeIf(String::isEmpty);
        return lines;
    }

    // ---- passwords and tokens

    private Customer byPhone(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        for (Customer c : byId.values()) if (c.phone != null && c.phone.replaceAll("[^0-9]", "").equals(digits)) return c;
        return null;
    }

    private static List<Map<String, Object>> passwordErrors(String password, String field) {
        List<Map<String, Object>> errors = new ArrayList<>();
        if (Commerce.blank(password)) {
            errors.add(Commerce.userError("BLANK", "Password can't be blank", field, "password"));
        } else if (password.length() < 5) {
            errors.add(Commerce.userError("TOO_SHORT", "Password is too short (minimum is 5 characters)", field, "password"));
        } else if (password.length() > 40) {
            errors.add(Commerce.userError("TOO_LONG", "Password is too long (maximum is 40 characters)", field, "password"));
        } else if (!password.equals(password.trim())) {
            errors.add(Commerce.userError("PASSWORD_STARTS_OR_ENDS_WITH_WHITESPACE", "Password starts or ends with whitespace", field, "password"));
        }
        return errors;
    }

    private static void setPassword(Customer c, String password) {
        c.salt = Commerce.token(8);
        c.passwordHash = hash(c.salt, password);
    }

    static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> issue(Customer c) {
        Token t = new Token();
        t.customerId = c.id;
        t.expiresAt = Instant.now().plus(TOKEN_DAYS, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        String token = Commerce.token(16);
        tokens.put(token, t);
        Map<String, Object> accessToken = new LinkedHashMap<>();
        accessToken.put("accessToken", token);
        accessToken.put("expiresAt", t.expiresAt);
        return accessToken;
    }
}
