/*
 * Runs the collection queries against StubBackend and checks paging, sort order, filters and error
 * reporting for the product lists they return. The page helper calls fetchFilteredProducts and
 * waits until the callback has stored either its four values or an error, and it rethrows an error
 * as an AssertionError. Calls with the same arguments return one page after another, so the order
 * of page calls within a test decides which page each call receives. The backend is reset before
 * each test.
 */
package ecommerce.plobalapps.shopify;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.shopify.buy3.Storefront;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.shopify.api.callbacks.ShopifyCallbacks;
import ecommerce.plobalapps.shopify.api.config.StoreConfig;
import ecommerce.plobalapps.shopify.api.queries.CollectionLookupQuery;
import ecommerce.plobalapps.shopify.api.queries.CollectionProductsQuery;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.Variant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A collection's products through the Storefront queries, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollectionQueriesTest {
    private static final String ALL = "gid://shopify/Collection/304";
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        StubBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        StubBackend.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StubBackend.reset();
        SDKUtility.getInstance(context);
    }

    /** One page: {products, end cursor, has next page, collection}. */
    private Object[] page(List<Storefront.ProductFilter> filters, String collection, String sort) throws Exception {
        // One-element arrays let the anonymous callback store its values, because a captured local
        // variable cannot be reassigned.
        final Object[][] result = new Object[1][];
        final Throwable[] error = new Throwable[1];
        // A null filter list is passed on as null; any other list is copied into an ArrayList
        // first.
        new CollectionProductsQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), context, "plp", false)
                .fetchFilteredProducts(filters == null ? null : new ArrayList<>(filters), collection, new ConfigModel(), "", sort, "",
                        new ShopifyCallbacks.MultiResponseCallback() {
                            @Override
                            public void onResponse(Object products, Object cursor, Object hasNext, Object collectionModel) {
                                // Keeps the callback's order, so slot 0 holds the products, slot 1
                                // the cursor, slot 2 the has-next flag and slot 3 the collection.
                                result[0] = new Object[]{products, cursor, hasNext, collectionModel};
                            }

                            @Override
                            public void onError(Throwable e) {
                                error[0] = e;
                            }
                        });
        StubBackend.await(() -> result[0] != null || error[0] != null);
        if (error[0] != null) throw new AssertionError(error[0]);
        return result[0];
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ProductModel> products(Object[] page) {
        // This unchecked cast holds only while the query delivers its products as an ArrayList of
        // ProductModel.
        return (ArrayList<ProductModel>) page[0];
    }

    @Test
    public void pagesByCursorInPriceOrder() throws Exception {
        Object[] first = page(null, ALL, "price-asc");
        Object[] second = page(null, ALL, "price-asc");
        // The first page holds ten products with has-next set, and the second holds the other four
        // with it cleared, fourteen in all.
        assertEquals(10, products(first).size());
        assertTrue((Boolean) first[2]);
        assertEquals(4, products(second).size());
        assertFalse((Boolean) second[2]);
        List<ProductModel> all = new ArrayList<>(products(first));
        all.addAll(products(second));
        // Each neighbouring pair is compared by its cheapest variant, so two products of the same
        // price may stand next to each other.
        for (int i = 1; i < all.size(); i++) {
            assertTrue(minPrice(all.get(i - 1)) <= minPrice(all.get(i)));
        }
        assertEquals("Travel Mug", all.get(0).getTitle());
        // The ConfigModel in slot 3 must have "all" as its object4 for this collection.
        assertEquals("all", ((ConfigModel) first[3]).object4);
        // after its last page, the list starts over
        assertEquals(products(first).get(0).getTitle(), products(page(null, ALL, "price-asc")).get(0).getTitle());
    }

    @Test
    public void sortsByTitleDescending() throws Exception {
        ArrayList<ProductModel> products = products(page(null, "gid://shopify/Collection/303", "title-descending"));
        assertEquals("Wool Beanie", products.get(0).getTitle());
        assertEquals("Aviator Sunglasses", products.get(products.size() - 1).getTitle());
    }

    @Test
    public void filtersByOptionAndAvailability() throws Exception {
        List<Storefront.ProductFilter> filters = new ArrayList<>();
        // Asks for Size M and for available products, and the backend must return four products
        // that meet both conditions.
        filters.add(new Storefront.ProductFilter().setVariantOption(new Storefront.VariantOptionFilter("Size", "M")));
        filters.add(new Storefront.ProductFilter().setAvailable(true));
        ArrayList<ProductModel> products = products(page(filters, "gid://shopify/Collection/302", ""));
        assertEquals(4, products.size());
        for (ProductModel product : products) {
            assertFalse(product.isOutOfStock);
            boolean sizeM = false;
            for (Variant variant : product.getVariantList()) {
                // The |= keeps sizeM true once any option of any variant is named M, and the
                // product title serves as the failure message.
                for (ProductOptions option : variant.getOptionList()) sizeM |= option.getName().equals("M");
            }
            assertTrue(product.getTitle(), sizeM);
        }
    }

    @Test
    public void filtersByPriceRange() throws Exception {
        List<Storefront.ProductFilter> filters = new ArrayList<>();
        filters.add(new Storefront.ProductFilter().setPrice(new Storefront.PriceRangeFilter().setMin(30.0).setMax(60.0)));
        for (ProductModel product : products(page(filters, ALL, "price-asc"))) {
            // This checks for overlap: a product passes when any part of its price range lies
            // within 30 to 60, so variants at 25 and 40 pass because 25 <= 60 and 40 >= 30.
            assertTrue(product.getTitle(), minPrice(product) <= 60 && maxPrice(product) >= 30);
        }
    }

    @Test
    public void unknownCollectionAndServerDownAreErrors() throws Exception {
        assertNotNull(lookupError("gid://shopify/Collection/999"));
        // The base URL of the backend comes from this system property. Port 1 on the loopback
        // address makes the lookup fail, and the finally block puts the old value back so later
        // tests reach the backend again.
        String base = System.getProperty("brivadex.backend");
        System.setProperty("brivadex.backend", "http://127.0.0.1:1");
        try {
            StubBackend.reset();
            assertNotNull(lookupError("gid://shopify/Collection/301"));
        } finally {
            System.setProperty("brivadex.backend", base);
        }
    }

    private Throwable lookupError(String id) throws Exception {
        final Object[] result = new Object[1];
        new CollectionLookupQuery(StoreConfig.getInstance(), SDKUtility.graphClient(), context).fetchById(id, null,
                new ShopifyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        result[0] = response;
                    }

                    @Override
                    public void onError(Throwable error) {
                        result[0] = error;
                    }
                });
        StubBackend.await(() -> result[0] != null);
        // Returns null when the lookup succeeds, so the caller's assertNotNull fails if the
        // collection is found.
        return result[0] instanceof Throwable ? (Throwable) result[0] : null;
    }

    private static float minPrice(ProductModel product) {
        // Starts at Float.MAX_VALUE, so a product with no variants reports that value as its
        // lowest price.
        float min = Float.MAX_VALUE;
        for (Variant v : product.getVariantList()) min = Math.min(min, v.getPrice());
        return min;
    }

    private static float maxPrice(ProductModel product) {
        // Starts at 0, so a product with no variants reports a highest price of 0.
        float max = 0;
        for (Variant v : product.getVariantList()) max = Math.max(max, v.getPrice());
        return max;
    }
}
