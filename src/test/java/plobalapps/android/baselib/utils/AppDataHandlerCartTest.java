/*
 * Exercises AppDataHandler's local cart directly: adding and merging lines, quantity limits,
 * updates and removals by index or by item, lookups by item or by product and variant, and
 * persistence. Each test resets the singleton and takes a new instance from the application
 * context, building products and lines with the two static helpers. Persistence is checked by
 * resetting the singleton and getting it again, which must restore the cart and the buy-now item.
 * Clearing getStorage before a reset leaves both the cart and the wish list empty.
 */
package plobalapps.android.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

/** The local cart's rules: lines, quantities, lookups, the buy-now item and keeping them across restarts. */
@RunWith(RobolectricTestRunner.class)
public class AppDataHandlerCartTest {

    private Context context;
    private AppDataHandler store;

    /**
     * One variant per id, comma-joined into variantList; for example ("p1", "v1", "v2") gives two
     * variants and the title "P p1".
     */
    static ProductModel product(String id, String... variantIds) {
        StringBuilder variants = new StringBuilder();
        for (String variantId : variantIds) {
            variants.append(variants.length() == 0 ? "" : ",").append("{'variants_Id':'").append(variantId).append("'}");
        }
        return new Gson().fromJson("{'product_id':'" + id + "','title':'P " + id + "','variantList':[" + variants + "]}",
                ProductModel.class);
    }

    static ShoppingCartItem item(ProductModel product, int variantIndex, int quantity) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariantIndex(variantIndex);
        // The variant id is read at variantIndex, so that index must exist on the product.
        item.setVariant_id(product.getVariantList().get(variantIndex).getVariants_Id());
        item.setQuantity(quantity);
        item.setSelling_plan_id("");
        return item;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A new handler for each test; the restart test below shows that getInstance after reset
        // reloads what was stored.
        AppDataHandler.reset();
        store = AppDataHandler.getInstance(context);
    }

    @Test
    public void addingTheSameVariantAddsToItsLineAndOtherVariantsGetTheirOwnLines() {
        ProductModel shirt = product("p1", "v1", "v2");
        assertEquals(0, store.addToCart(item(shirt, 0, 2)));
        assertEquals(0, store.addToCart(item(shirt, 0, 3)));
        assertEquals(1, store.addToCart(item(shirt, 1, 1)));

        assertEquals(2, store.getCartItems().size());
        assertEquals(5, store.getCartItems().get(0).getQuantity());
        // The count sums the quantities of all lines: 5 + 1 = 6.
        assertEquals(6, store.getCartCount());
        assertTrue(store.isCartUpdated());
        assertNotNull(store.getCartItems().get(0).getLine_item_unique_id());
    }

    @Test
    public void anotherSellingPlanOrOtherAttributesMakeAnotherLine() {
        ProductModel shirt = product("p1", "v1");
        // The same product and variant, but a different selling plan or different custom
        // attributes, each make a line of their own: three lines, with the engraved one at index
        // 2.
        store.addToCart(item(shirt, 0, 1));
        ShoppingCartItem subscription = item(shirt, 0, 1);
        subscription.setSelling_plan_id("plan-1");
        store.addToCart(subscription);
        ShoppingCartItem engraved = item(shirt, 0, 1);
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("Engraving", "AB");
        engraved.setCustomAttributes(attributes);
        store.addToCart(engraved);

        assertEquals(3, store.getCartItems().size());
        assertEquals(2, store.findCartItem(engraved));
    }

    @Test
    public void addingAddsAtLeastOneAndNoMoreThanTheKnownStock() {
        ProductModel shirt = product("p1", "v1");
        // A quantity of 0 is raised to 1.
        store.addToCart(item(shirt, 0, 0));
        assertEquals(1, store.getCartItems().get(0).getQuantity());

        ShoppingCartItem limited = item(product("p2", "w1"), 0, 5);
        // With an avail quantity of 3, asking for 5 adds only 3.
        limited.setAvailQuantity(3);
        store.addToCart(limited);
        assertEquals(3, store.getCartItems().get(1).getQuantity());
    }

    @Test
    public void updatingSetsTheQuantityAndZeroRemovesTheLine() {
        ProductModel shirt = product("p1", "v1", "v2");
        store.addToCart(item(shirt, 0, 1));
        store.addToCart(item(shirt, 1, 1));

        // By index the quantity is replaced, not added to: 1 becomes 4.
        assertTrue(store.updateCartItem(0, 4));
        assertEquals(4, store.getCartItems().get(0).getQuantity());
        // By item, a quantity of 0 removes the matching line.
        assertTrue(store.updateCartItem(item(shirt, 1, 0)));
        assertEquals(1, store.getCartItems().size());
        // An index past the end returns false.
        assertFalse(store.updateCartItem(5, 1));
    }

    @Test
    public void removingAndClearing() {
        ProductModel shirt = product("p1", "v1", "v2");
        store.addToCart(item(shirt, 0, 1));
        store.addToCart(item(shirt, 1, 1));

        // Removing index 0 shifts v2 down to index 0; index 3 is out of range and returns false.
        assertTrue(store.removeItem(0));
        assertFalse(store.removeItem(3));
        assertEquals("v2", store.getCartItems().get(0).getVariant_id());
        assertTrue(store.removeCartItem(item(shirt, 1, 1)));
        assertTrue(store.getCartItems().isEmpty());

        store.addToCart(item(shirt, 0, 1));
        store.clearCart();
        assertEquals(0, store.getCartCount());
    }

    @Test
    public void lookupsFindTheLineOfAProductVariant() {
        ProductModel shirt = product("p1", "v1", "v2");
        ProductModel hat = product("p2", "h1");
        store.addToCart(item(hat, 0, 2));
        store.addToCart(item(shirt, 1, 3));

        // Quantity plays no part in the match: asking with 9 still finds the shirt's v2 line at
        // index 1.
        assertEquals(1, store.findCartItem(item(shirt, 1, 9)));
        assertEquals(1, store.getCartItemIndex(item(shirt, 1, 1)));
        // The shirt's v1 was never added, so the lookup gives -1.
        assertEquals(-1, store.getItemIndex(item(shirt, 0, 1)));
        // Takes the product and a variant index; the variant-1 line happens to sit at cart index
        // 1.
        assertEquals(1, store.getCartItemId(shirt, 1));
        assertEquals(-1, store.getCartItemId(shirt, 0));
        assertEquals(3, store.getCartQuantity(shirt, 1));
        // A product variant with no line gives a quantity of 0 rather than -1.
        assertEquals(0, store.getCartQuantity(shirt, 0));
        assertEquals(2, store.getCartQuantity(hat, 0));
    }

    @Test
    public void theCartAndTheBuyNowItemOutliveARestart() {
        ProductModel shirt = product("p1", "v1", "v2");
        store.addToCart(item(shirt, 0, 2));
        store.addToCart(item(shirt, 1, 1));
        store.setBuyNowItem(item(product("p3", "x1"), 0, 1));
        // Kept to show that the line id is restored rather than made anew.
        String lineId = store.getCartItems().get(0).getLine_item_unique_id();

        // reset drops the in-memory handler, and getInstance then rebuilds it from storage.
        AppDataHandler.reset();
        AppDataHandler restarted = AppDataHandler.getInstance(context);

        assertEquals(2, restarted.getCartItems().size());
        assertEquals(2, restarted.getCartItems().get(0).getQuantity());
        assertEquals("P p1", restarted.getCartItems().get(0).getProduct().getTitle());
        assertEquals(lineId, restarted.getCartItems().get(0).getLine_item_unique_id());
        assertEquals("x1", restarted.getBuyNowItem().getVariant_id());
        // 2 + 1 = 3; the buy-now item is not counted.
        assertEquals(3, restarted.getCartCount());

        // Setting null also clears the stored buy-now item, so after another reset it comes back
        // null.
        restarted.setBuyNowItem(null);
        AppDataHandler.reset();
        assertNull(AppDataHandler.getInstance(context).getBuyNowItem());
    }

    @Test
    public void clearingTheStorageEmptiesCartAndWishListForGood() {
        store.addToCart(item(product("p1", "v1"), 0, 1));
        store.addToWishList(product("p2", "w1"), null);

        // Clears the storage behind the handler; the empty state shows only after a reset and a
        // new instance.
        AppDataHandler.getStorage(context).clearAll();
        AppDataHandler.reset();
        AppDataHandler restarted = AppDataHandler.getInstance(context);

        assertTrue(restarted.getCartItems().isEmpty());
        assertTrue(restarted.getWishList().isEmpty());
    }
}
