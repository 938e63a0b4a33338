/*
 * Drives RequestService the way screens do. Each test builds a request Bundle, sends it as a
 * Message whose what is a request code, and reads the reply Bundle that comes back with the same
 * code. ServiceClient handles that exchange: the stub server is started once for the class, and a
 * new client with cleared local stores is made before each test and destroyed after it. Replies
 * are checked for their REQUEST_STATUS flag and the echoed TAG. Their effects are also checked
 * against AppDataHandler's cart and wish list, and against the product JSON under stubs/data that
 * the tests read themselves.
 */
package plobalapps.android.baselib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import plobalapps.android.baselib.model.FormModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The request service through its Messenger, as the screens send their requests, against the
 * backend stand-in: the cart and its order details, the wish list, e-mail login, a collection's
 * products, the stock validation and an unknown code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestServiceTest {
    private Context context;
    /**
     * A new client for each test, so the service, the cart, the wish list and the signed-in state
     * start empty.
     */
    private ServiceClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class; ServiceClient points the Backend property at the server's
        // base URL, so every service bound below talks to that server.
        ServiceClient.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Also clears the Backend property, so the server's URL does not stay set after this
        // class.
        ServiceClient.stopServer();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Constructing the client clears AppBackend, StoreConfig, AppDataHandler and ShopSession
        // before binding, so nothing carries over from the previous test.
        client = new ServiceClient(context);
    }

    @After
    public void tearDown() {
        // Destroys the service created for this test.
        client.close();
    }

    private String k(String name) {
        // TAG values and most bundle keys are looked up through Texts.key rather than written as
        // literals; the replies are read back with the same lookups.
        return Texts.key(context, name);
    }

    /** A product of stubs/data (its variants with their price), as the screens hold it. */
    private static ProductModel product(String handle) throws Exception {
        // Re-reads the products file on each call; the match is by handle, and an AssertionError
        // is thrown if no product matches.
        JSONArray products = new JSONArray(read("shop/products.json"));
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("handle").equals(handle)) {
                JSONArray variants = new JSONArray();
                JSONArray list = p.getJSONArray("variants");
                for (int j = 0; j < list.length(); j++) {
                    JSONObject v = list.getJSONObject(j);
                    // Each variant keeps only its id and its price, with the price string parsed
                    // to a double.
                    variants.put(new JSONObject().put("variants_Id", v.getString("id"))
                            .put("price", Double.parseDouble(v.getString("price"))));
                }
                // Builds JSON with the model's own field names and lets Gson fill the
                // ProductModel, as the screens' models are filled.
                return new Gson().fromJson(new JSONObject().put("product_id", p.getString("id")).put("title", p.getString("title"))
                        .put("variantList", variants).toString(), ProductModel.class);
            }
        }
        throw new AssertionError("no product " + handle);
    }

    private static String read(String path) throws Exception {
        // The path is relative to the working directory, so the tests must run from the folder
        // that holds stubs.
        return new String(Files.readAllBytes(new File("stubs/data/" + path).toPath()), StandardCharsets.UTF_8);
    }

    private static ShoppingCartItem line(ProductModel product, int quantity) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        // The line always uses the product's first variant.
        item.setVariantIndex(0);
        item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
        item.setQuantity(quantity);
        // An empty selling plan id, the same as the cart tests set for lines without a plan.
        item.setSelling_plan_id("");
        return item;
    }

    private Bundle cartRequest(String tag, ShoppingCartItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", k(tag));
        if (item != null) {
            // A null item leaves the key out, as the list request below does.
            bundle.putParcelable(k("cart_item"), item);
        }
        // The add reply is expected to echo this position back.
        bundle.putInt("product_position", 2);
        return bundle;
    }

    /** The sub-total row of a 27 reply. */
    private float subtotal() throws Exception {
        Bundle request = new Bundle();
        request.putString("TAG", k("list"));
        // Code 27 returns order-detail rows; the first row must be the sub-total and be marked as
        // added.
        Bundle reply = client.request(27, request);
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals(k("list"), reply.getString("TAG"));
        ArrayList<OrderDetailsItemModel> rows = reply.getParcelableArrayList(k("list"));
        assertEquals(k("sub_total_text"), rows.get(0).getName());
        assertTrue(rows.get(0).isAdd());
        return rows.get(0).getAmount();
    }

    @Test
    public void cartLinesAreAddedUpdatedDeletedAndListedWithTheirOrderTotals() throws Exception {
        ProductModel shirt = product("linen-shirt");
        ProductModel belt = product("leather-belt");
        // Prices are floats, so the totals below are compared with a tolerance of 0.001.
        float shirtPrice = shirt.getVariantList().get(0).getPrice();
        float beltPrice = belt.getVariantList().get(0).getPrice();
        AppDataHandler store = AppDataHandler.getInstance(context);

        // Code 9 carries the cart actions, chosen by TAG: add, tag_update, delete and list in this
        // test.
        Bundle added = client.request(9, cartRequest("add", line(shirt, 1)));
        assertTrue(added.getBoolean("REQUEST_STATUS"));
        assertEquals(k("add"), added.getString("TAG"));
        assertEquals(2, added.getInt("product_position"));
        assertNotNull(added.getString(k("add")));
        assertEquals(1, store.getCartItems().size());

        Bundle update = cartRequest("tag_update", line(shirt, 1));
        // The new quantity comes from ID, not from the item's own quantity of 1, so the line
        // becomes 3.
        update.putInt("ID", 3);
        Bundle updated = client.request(9, update);
        assertTrue(updated.getBoolean("REQUEST_STATUS"));
        assertTrue(updated.containsKey(k("tag_update")));
        assertEquals(3, store.getCartItems().get(0).getQuantity());

        client.request(9, cartRequest("add", line(belt, 1)));
        // The shirt line is at 3 and the belt line at 1; for example, prices of 20 and 15 would
        // give 3 × 20 + 15 = 75.
        assertEquals(3 * shirtPrice + beltPrice, subtotal(), 0.001);

        // Deleting the shirt line leaves only the belt line, so the sub-total drops to the belt's
        // price.
        Bundle deleted = client.request(9, cartRequest("delete", line(shirt, 3)));
        assertTrue(deleted.getBoolean("REQUEST_STATUS"));
        assertEquals(k("delete"), deleted.getString("TAG"));
        assertFalse(deleted.containsKey("ID"));
        assertEquals(1, store.getCartItems().size());

        // A list request carries no cart item.
        Bundle listed = client.request(9, cartRequest("list", null));
        assertTrue(listed.getBoolean("REQUEST_STATUS"));
        assertEquals(k("list"), listed.getString("TAG"));
        assertEquals(beltPrice, subtotal(), 0.001);
    }

    @Test
    public void theWishListTogglesAProduct() throws Exception {
        ProductModel shirt = product("linen-shirt");
        Bundle request = new Bundle();
        request.putString("TAG", k("add"));
        request.putParcelable(k("wish_list"), shirt);
        request.putString("VARIANT", shirt.getVariantList().get(0).getVariants_Id());
        request.putInt("adapter_position", 1);

        // The first send adds the product: ID comes back as -1, there is no deleted flag, and the
        // adapter position is echoed.
        Bundle added = client.request(10, request);
        assertTrue(added.getBoolean("REQUEST_STATUS"));
        assertEquals(-1, added.getInt("ID"));
        assertFalse(added.containsKey("deleted"));
        assertEquals(1, added.getInt("adapter_position"));
        assertEquals(1, AppDataHandler.getInstance(context).getWishList().size());

        // The identical bundle sent again removes the product: ID 0, deleted true, and an empty
        // wish list.
        Bundle removed = client.request(10, request);
        assertTrue(removed.getBoolean("REQUEST_STATUS"));
        assertEquals(0, removed.getInt("ID"));
        assertTrue(removed.getBoolean("deleted"));
        assertEquals(0, AppDataHandler.getInstance(context).getWishList().size());
    }

    private static FormModel field(String id, String value) {
        FormModel field = new FormModel();
        field.setId(id);
        field.setValue(value);
        return field;
    }

    @Test
    public void anEmailLoginIsAcceptedWithTheAccountsPasswordAndRefusedWithAnother() throws Exception {
        // nanoTime makes each run register an address it has not used before.
        String email = "service." + System.nanoTime() + "@brivadex.example";
        ArrayList<FormModel> form = new ArrayList<>();
        form.add(field("first_name", "Grace"));
        form.add(field("last_name", "Hopper"));
        form.add(field("email", email));
        form.add(field("password", "cobol-1959"));
        Bundle register = new Bundle();
        register.putSerializable("TAG", k("register"));
        register.putSerializable(k("list"), form);
        Bundle registered = client.request(20, register);
        // The reply's message is used as the failure text, so a refused registration shows the
        // service's reason.
        assertTrue(registered.getString(k("message")), registered.getBoolean("REQUEST_STATUS"));
        // Code 23 reports the customer as still signed out right after registering.
        assertFalse(client.request(23, new Bundle()).getBoolean(k("is_user_loged_in")));

        Bundle wrong = new Bundle();
        wrong.putString("EMAIL", email);
        wrong.putString("PASSWORD", "fortran-1957");
        // Code 8 with EMAIL and PASSWORD logs in; a wrong password gives a false status, a
        // non-empty message and no signed-in flag.
        Bundle refused = client.request(8, wrong);
        assertFalse(refused.getBoolean("REQUEST_STATUS"));
        assertFalse(refused.getString(k("message")).isEmpty());
        assertFalse(refused.getBoolean(k("is_user_loged_in")));

        Bundle right = new Bundle();
        right.putString("EMAIL", email);
        right.putString("PASSWORD", "cobol-1959");
        assertTrue(client.request(8, right).getBoolean("REQUEST_STATUS"));
        Bundle state = new Bundle();
        // Code 8 with only a TAG of is_user_loged_in asks for the sign-in state instead of logging
        // in.
        state.putString("TAG", k("is_user_loged_in"));
        Bundle signedIn = client.request(8, state);
        assertEquals(k("is_user_loged_in"), signedIn.getString("TAG"));
        assertTrue(signedIn.getBoolean(k("is_user_loged_in")));
    }

    @Test
    public void aHomeSectionGetsTheFirstProductsOfItsCollection() throws Exception {
        JSONArray collections = new JSONArray(read("shop/collections.json"));
        // The first collection, whose product handles are listed in order.
        JSONObject newArrivals = collections.getJSONObject(0);
        JSONArray handles = newArrivals.getJSONArray("products");
        LayoutModel layout = new LayoutModel();
        layout.setId(newArrivals.getString("id"));
        layout.setType("productcollection");
        // With a limit of 4, the reply must hold the collection's first four products in the
        // collection's order.
        layout.setLimit(4);
        Bundle request = new Bundle();
        request.putString("TAG", "0");
        request.putParcelable("layout_model", layout);

        Bundle reply = client.request(55, request);
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        LayoutModel section = reply.getParcelable("layout_model");
        ArrayList<ProductModel> products = section.getProductModel();
        assertEquals(4, products.size());
        for (int i = 0; i < 4; i++) {
            // Each returned id is compared with the id that products.json gives for the handle at
            // the same index.
            assertEquals(product(handles.getString(i)).getProduct_id(), products.get(i).getProduct_id());
        }
    }

    @Test
    public void validationRefusesALineBeyondTheStockAndAcceptsOneWithin() throws Exception {
        ProductModel sneakers = product("canvas-sneakers");
        JSONArray products = new JSONArray(read("shop/products.json"));
        // Stays 0 if no product has the handle; otherwise it holds the first variant's
        // quantityAvailable.
        int stock = 0;
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("handle").equals("canvas-sneakers")) {
                stock = products.getJSONObject(i).getJSONArray("variants").getJSONObject(0).getInt("quantityAvailable");
            }
        }
        AppDataHandler store = AppDataHandler.getInstance(context);
        // Put straight into the local cart, not through the service, two over the stock: for
        // example 7 when the stock is 5.
        store.addToCart(line(sneakers, stock + 2));
        Bundle request = new Bundle();
        request.putString("TAG", k("validate"));

        Bundle refused = client.request(31, request);
        // A refusal still has a true status; the verdict is the string "false" under cartValid,
        // the message names the stock, and the line's avail quantity is set to that stock.
        assertTrue(refused.getBoolean("REQUEST_STATUS"));
        assertEquals(k("validate"), refused.getString("TAG"));
        assertEquals("false", refused.getString(k("cartValid")));
        assertTrue(refused.getString(k("message")).contains(String.valueOf(stock)));
        assertEquals(stock, store.getCartItems().get(0).getAvailQuantity());

        // Lowering the line to exactly the stock turns the verdict into "true".
        store.updateCartItem(0, stock);
        assertEquals("true", client.request(31, request).getString(k("cartValid")));
    }

    @Test
    public void anUnknownCodeGetsNoReplyAndTheNextRequestIsAnswered() throws Exception {
        // Uses send rather than request, because request would throw on a missing reply; await
        // gives up after one second.
        client.send(999, new Bundle());
        assertNull(client.await(999, 1000));
        Bundle state = new Bundle();
        state.putString("TAG", k("is_user_loged_in"));
        // The service still answers after the unknown code, and the fresh client is signed out.
        assertFalse(client.request(8, state).getBoolean(k("is_user_loged_in")));
    }
}
