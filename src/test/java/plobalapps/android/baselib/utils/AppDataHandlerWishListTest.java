/*
 * Tests the wish list that the AppDataHandler singleton keeps, under Robolectric. setUp resets the
 * singleton and clears the list before every test, so entries stored by an earlier test cannot
 * leak in. Products come from the product helper of the cart test. The tests cover the toggle,
 * adds that never list a product twice, index lookups by product and by variant, and how the list
 * survives a reset.
 */
package plobalapps.android.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plobalapps.android.baselib.utils.AppDataHandlerCartTest.product;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plobalapps.android.baselib.model.ProductModel;

/** The local wish list: one entry per product, the toggle, lookups and keeping it across restarts. */
@RunWith(RobolectricTestRunner.class)
public class AppDataHandlerWishListTest {

    private Context context;
    private AppDataHandler store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The singleton is dropped first so that getInstance builds a fresh instance from what is
        // stored.
        AppDataHandler.reset();
        store = AppDataHandler.getInstance(context);
        // Clearing is still needed after reset, because the list outlives a reset, as the last
        // test shows.
        store.clearWishList();
    }

    @Test
    public void theToggleAddsAnAbsentProductAndRemovesAPresentOne() {
        ProductModel shirt = product("p1", "v1");
        assertTrue(store.toggleWishList(shirt, "v1"));
        assertEquals(0, store.getWishListIndex(shirt));
        // A new ProductModel with the same ids, toggled with a null variant, still removes the
        // listed entry and returns false.
        assertFalse(store.toggleWishList(product("p1", "v1"), null));
        assertEquals(-1, store.getWishListIndex(shirt));
        assertTrue(store.getWishList().isEmpty());
    }

    @Test
    public void aProductIsListedOnce() {
        ProductModel shirt = product("p1", "v1");
        assertEquals(0, store.addToWishList(shirt, "v1"));
        assertEquals(1, store.addToWishList(product("p2", "w1"), null));
        // A repeat add returns the existing index 0 and adds no second entry.
        assertEquals(0, store.addToWishList(shirt, "v1"));
        assertEquals(2, store.getWishList().size());
    }

    @Test
    public void lookupsByProductAndByVariant() {
        ProductModel shirt = product("p1", "v1", "v2");
        ProductModel hat = product("p2", "h1");
        store.addToWishList(hat, null);
        store.addToWishList(shirt, "v2");

        // The hat was added first, so the shirt sits at index 1.
        assertEquals(1, store.getWishListIndex(shirt));
        assertEquals(1, store.getWishListIndex(shirt, "v2"));
        assertEquals(-1, store.getWishListIndex(shirt, "v1"));
        // The hat was added with a null variant, yet the lookup by its only variant h1 still finds
        // it at index 0.
        assertEquals(0, store.getWishListIndex(hat, "h1"));
        assertEquals(-1, store.getWishListIndex(product("p3", "z1")));
        // the callers send the add request when the product is not listed
        assertEquals(-1, store.addToFavorites(product("p3", "z1")));
        assertEquals("v2", store.getWishList().get(1).getVariant_id());
    }

    @Test
    public void theWishListOutlivesARestartUntilCleared() {
        store.addToWishList(product("p1", "v1"), "v1");
        store.addToWishList(product("p2", "w1"), null);

        AppDataHandler.reset();
        AppDataHandler restarted = AppDataHandler.getInstance(context);
        // The new instance still sees both entries, in the order they were added.
        assertEquals(2, restarted.getWishList().size());
        assertEquals("p2", restarted.getWishList().get(1).getProduct().getProduct_id());

        restarted.clearWishList();
        AppDataHandler.reset();
        // Clearing also reaches the stored copy, so a fresh instance starts empty.
        assertTrue(AppDataHandler.getInstance(context).getWishList().isEmpty());
    }
}
