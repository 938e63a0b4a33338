/*
 * Exercises customer sign-up, login, multipass sign-in, addresses, password change, social sync
 * and the login hook. Each test runs the library's tasks against the StubBackend server and checks
 * what the tasks store locally. One server serves the whole class, and setUp resets the shop
 * configuration and wipes local data before every test, so each test starts logged out. Callback
 * tasks deliver into a TaskResult that is awaited by pumping the main looper, while Observable
 * tasks are read with TaskResult.first on an io thread. The server keeps accounts between tests,
 * so every test makes fresh emails with newEmail.
 */
package ecommerce.plobalapps.shopify;

import android.content.Context;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.LocalDataHandler;
import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.handlers.UpdateCustomerHandler;
import ecommerce.plobalapps.shopify.tasks.AddressTask;
import ecommerce.plobalapps.shopify.tasks.CustomerLoginTask;
import ecommerce.plobalapps.shopify.tasks.CustomerRegisterTask;
import ecommerce.plobalapps.shopify.tasks.CustomerSyncTask;
import ecommerce.plobalapps.shopify.tasks.LoginHookTask;
import ecommerce.plobalapps.shopify.tasks.MultipassLoginTask;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ResponseModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Customer accounts through the shop library's tasks, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomerAccountsTest {
    /**
     * The multipass test expects the server to accept tokens built from this secret and to refuse
     * those built from any other.
     */
    private static final String MULTIPASS_SECRET = "brivadex-demo-multipass-secret-0001";
    /**
     * Static and never reset, so the counter keeps rising across all tests of the class.
     */
    private static int serial;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class, so accounts created by one test are still on the server in the
        // next, which is why emails must not repeat.
        StubBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        StubBackend.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Drops the cached shop settings so they are read again for this test.
        StubBackend.reset();
        // The shared SDK instance is set up with this test's context before any task runs.
        SDKUtility.getInstance(context);
        // Wipes the stored customer and token, so IsUserLoggedIn starts out false.
        new LocalDataHandler(context).clearData();
    }

    private static String newEmail() {
        // The counter keeps names unique within one run and nanoTime separates runs, giving for
        // example shopper1-<nanos>@example.com; a repeated address would make register fail with
        // TAKEN.
        return "shopper" + (++serial) + "-" + System.nanoTime() + "@example.com";
    }

    private CustomerModel register(String email, String password) throws Exception {
        TaskResult result = new TaskResult();
        // await pumps the main looper until the callback fires, and fails the test if the task
        // reports an error instead of a customer.
        new CustomerRegisterTask(-1, null, context, null, result).register("Grace", "Hopper", email, password, "");
        return result.await();
    }

    private TaskResult login(String email, String password) {
        TaskResult result = new TaskResult();
        // Returned unawaited so the caller can choose await for a success or awaitFailure for an
        // expected refusal.
        new CustomerLoginTask(-1, null, context, email, password, result).execute();
        return result;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        String email = newEmail();
        CustomerModel registered = register(email, "cobol-1959");
        assertEquals(email, registered.email);
        assertEquals("Grace", SDKUtility.getCustomer().firstName);
        // A successful registration is expected to leave the customer logged in and cached in
        // SDKUtility, not only created on the server.
        assertTrue(Utility.getInstance(context).IsUserLoggedIn());

        // Clearing local data makes the next login go to the server instead of reusing the stored
        // session.
        new LocalDataHandler(context).clearData();
        assertFalse(Utility.getInstance(context).IsUserLoggedIn());
        assertNull(SDKUtility.getCustomer());

        CustomerModel customer = login(email, "cobol-1959").await();
        assertEquals(registered.id, customer.id);
        assertNotNull(SDKUtility.getCustomerAccessToken().accessToken);
        // Login is also expected to store the email under the EMAIL key.
        assertEquals(email, Utility.getInstance(context).getKeyValuePair("EMAIL"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        String email = newEmail();
        register(email, "right-password");
        new LocalDataHandler(context).clearData();

        // Local data was cleared after registering, so this attempt cannot succeed from a stored
        // session.
        ResponseModel refusal = login(email, "wrong-password").awaitFailure();
        assertEquals("UNIDENTIFIED_CUSTOMER", refusal.getResponseCodeString());
        assertFalse(Utility.getInstance(context).IsUserLoggedIn());

        // An unknown email is expected to give the very same code as a wrong password.
        ResponseModel unknown = login("nobody-" + System.nanoTime() + "@example.com", "whatever").awaitFailure();
        assertEquals("UNIDENTIFIED_CUSTOMER", unknown.getResponseCodeString());
    }

    @Test
    public void anEmailInUseCannotRegisterAgain() throws Exception {
        String email = newEmail();
        register(email, "first-password");
        TaskResult again = new TaskResult();
        // Same email as the first registration but a different name and password, so only the
        // email can cause the TAKEN refusal.
        new CustomerRegisterTask(-1, null, context, null, again).register("Other", "Person", email, "second-password", "");
        ResponseModel refusal = again.awaitFailure();
        assertEquals("TAKEN", refusal.getResponseCodeString());

        TaskResult shortPassword = new TaskResult();
        // A fresh email isolates the password rule: the three-character password is expected to be
        // refused with TOO_SHORT.
        new CustomerRegisterTask(-1, null, context, null, shortPassword).register("A", "B", newEmail(), "abc", "");
        assertEquals("TOO_SHORT", ((ResponseModel) shortPassword.awaitFailure()).getResponseCodeString());
    }

    @Test
    public void aMultipassTokenSignsInOnlyWhenItsSignatureIsRight() throws Exception {
        String email = newEmail();
        JSONObject payload = new JSONObject().put("email", email).put("first_name", "Katherine").put("last_name", "Johnson")
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH).format(new Date()));
        TaskResult result = new TaskResult();
        new MultipassLoginTask(context, multipass(payload, MULTIPASS_SECRET), result).execute();
        CustomerModel customer = result.await();
        assertEquals(email, customer.email);
        assertEquals("Katherine", customer.firstName);

        new LocalDataHandler(context).clearData();
        TaskResult forged = new TaskResult();
        // Same payload signed with another secret changes both the AES and the HMAC key, so the
        // token must be refused and no customer may be cached.
        new MultipassLoginTask(context, multipass(payload, "another-secret"), forged).execute();
        assertEquals("INVALID_MULTIPASS_REQUEST", ((ResponseModel) forged.awaitFailure()).getResponseCodeString());
        assertNull(SDKUtility.getCustomer());
    }

    @Test
    public void addressesBelongToTheirCustomer() throws Exception {
        register(newEmail(), "first-customer");
        TaskResult added = new TaskResult();
        // The first address added, with no province, must come back with an id assigned.
        new AddressTask(-1, null, context, address("221B Baker Street", "London", "United Kingdom", "NW1 6XE", null), "add", added).start();
        AddressModel saved = added.await();
        assertNotNull(saved.getId());
        TaskResult list = new TaskResult();
        // For the list action an empty model is passed; only the customer's saved addresses are
        // expected back.
        new AddressTask(-1, null, context, new AddressModel(), "list", list).start();
        ArrayList<AddressModel> mine = list.await();
        assertEquals(1, mine.size());
        assertEquals("221B Baker Street", mine.get(0).getAddress1());
        // The first address is expected to become the customer's default address.
        assertEquals(saved.getId(), SDKUtility.getCustomer().defaultAddress.getId());

        // A second customer registered in the same app must see an empty address list, not the
        // first customer's.
        new LocalDataHandler(context).clearData();
        register(newEmail(), "second-customer");
        TaskResult other = new TaskResult();
        new AddressTask(-1, null, context, new AddressModel(), "list", other).start();
        assertTrue(((ArrayList<?>) other.await()).isEmpty());
    }

    @Test
    public void aNewPasswordEndsTheOldOne() throws Exception {
        String email = newEmail();
        register(email, "old-password");
        String oldToken = SDKUtility.getCustomerAccessToken().accessToken;
        TaskResult changed = new TaskResult();
        // Only the password argument is filled; the empty strings stand for the other customer
        // fields.
        new UpdateCustomerHandler(-1, null, context, "", "", "", "", "new-password", changed).start();
        changed.await();
        // Changing the password is expected to issue a new access token in place of the one from
        // registration.
        assertNotEquals(oldToken, SDKUtility.getCustomerAccessToken().accessToken);

        new LocalDataHandler(context).clearData();
        // Local data is cleared so both logins reach the server: the old password must now be
        // refused and the new one accepted.
        assertEquals("UNIDENTIFIED_CUSTOMER", ((ResponseModel) login(email, "old-password").awaitFailure()).getResponseCodeString());
        assertEquals(email, ((CustomerModel) login(email, "new-password").await()).email);
    }

    @Test
    public void aSociallySignedInCustomerGetsTheSameCredentialsBack() throws Exception {
        // A customer with an id but no password, as a social sign-in provides it.
        CustomerModel social = new CustomerModel("g-1", null, "Hedy", "Lamarr", newEmail(), null, null, null, null);
        // If the sync fails, first returns the throwable and the cast on the next line fails the
        // test.
        Object first = TaskResult.first(new CustomerSyncTask(context, null, social, "GET").toObservable());
        CustomerModel synced = (CustomerModel) first;
        assertNotNull(synced.password);
        CustomerModel again = (CustomerModel) TaskResult.first(new CustomerSyncTask(context, null, social, "GET").toObservable());
        // A second sync for the same customer must hand back the same password, so it can be used
        // to log in later.
        assertEquals(synced.password, again.password);

        TaskResult created = new TaskResult();
        // Registering with the first synced password and then logging in with the second one
        // proves they are one usable credential.
        new CustomerRegisterTask(-1, null, context, null, created).register("Hedy", "Lamarr", social.email, synced.password, "");
        created.await();
        new LocalDataHandler(context).clearData();
        assertEquals(social.email, ((CustomerModel) login(social.email, again.password).await()).email);
    }

    @Test
    public void theLoginHookRefusesBlockedAddresses() throws Exception {
        // The hook URL is the app backend address with hooks/login appended.
        String hook = ecommerce.plobalapps.shopify.common.AppBackend.appUrl(context, "hooks/login");
        // The hook replies with a JSON string holding an actions array; for a blocked email domain
        // its first action must carry an error.
        JSONObject refused = new JSONObject((String) TaskResult.first(
                new LoginHookTask(context, new JSONObject().put("email", "someone@blocked.example"), hook).toObservable()));
        assertTrue(refused.getJSONArray("actions").getJSONObject(0).has("error"));
        JSONObject opened = new JSONObject((String) TaskResult.first(
                new LoginHookTask(context, new JSONObject().put("email", "someone@example.com"), hook).toObservable()));
        // Any other email gets a first action that opens the home screen.
        assertEquals("home", opened.getJSONArray("actions").getJSONObject(0).getString("open_app"));
    }

    /**
     * Builds a complete address with fixed names and phone number, so callers vary only street,
     * city, country, zip and province.
     */
    static AddressModel address(String line1, String city, String country, String zip, String province) {
        AddressModel address = new AddressModel();
        address.setFirst_name("Grace");
        address.setLast_name("Hopper");
        address.setAddress1(line1);
        address.setCity(city);
        address.setCountry(country);
        address.setPincode(zip);
        address.setState(province);
        address.setMobile("+15555550100");
        return address;
    }

    /** A Multipass token: base64url(iv + AES-128-CBC(json) + HMAC-SHA256), keys from SHA-256(secret). */
    static String multipass(JSONObject payload, String secret) throws Exception {
        // SHA-256 turns the secret into 32 bytes: the first 16 are the AES-128 key and the last 16
        // the HMAC key, so a different secret changes both.
        byte[] keys = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        // A fresh random IV makes two tokens for the same payload differ while both still decrypt.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(keys, 0, 16), "AES"), new IvParameterSpec(iv));
        // PKCS5 padding rounds the JSON up to a multiple of 16, so a 100-byte payload becomes 112
        // bytes of ciphertext.
        byte[] encrypted = cipher.doFinal(payload.toString().getBytes(StandardCharsets.UTF_8));
        byte[] data = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, data, 0, iv.length);
        System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Arrays.copyOfRange(keys, 16, 32), "HmacSHA256"));
        // The HMAC covers the IV and the ciphertext together, so altering either one breaks the
        // signature.
        byte[] signature = mac.doFinal(data);
        byte[] token = new byte[data.length + signature.length];
        System.arraycopy(data, 0, token, 0, data.length);
        System.arraycopy(signature, 0, token, data.length, signature.length);
        // For the 100-byte payload the token is 16 + 112 + 32 = 160 bytes, which URL-safe Base64
        // without padding writes as 214 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
    }
}
