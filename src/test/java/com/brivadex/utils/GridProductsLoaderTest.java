/*
 * Runs GridProductsLoader against a StubServer that serves Storefront data, with Backend.PROPERTY
 * pointing at it and the shop app details cached in shared preferences. One test fetches a single
 * product by id and checks its options, variants, prices and computed discount, and also expects
 * null for an unknown handle. The other fills a list of product summaries in place.
 */
package com.brivadex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivadex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.network.Backend;
import stubserver.StubServer;

/** Product details come from the shop's Storefront API (the stand-in server over stubs/data). */
@RunWith(RobolectricTestRunner.class)
public class GridProductsLoaderTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        server.start(0);
        System.setProperty(Backend.PROPERTY, server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // Caches the same details file the way AppHelperTest.cacheAppDetails does; that method is
        // package-visible in another package, so it is not reachable from here.
        String details = new String(Files.readAllBytes(Paths.get("stubs/data/apps/brivadex-demo/details.json")), StandardCharsets.UTF_8);
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.review_client_details), details).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty(Backend.PROPERTY);
        server.stop();
    }

    @Test
    public void aProductComesWithItsOptionsVariantsPricesAndDiscount() throws Exception {
        // The product is looked up by id here, with the handle null; the last assertion does the
        // reverse.
        ProductModel product = GridProductsLoader.fetchProduct(context, "gid://shopify/Product/1001", null);
        assertEquals("Linen Shirt", product.getTitle());
        assertEquals(2, product.getOptionList().size());
        assertEquals("Size", product.getOptionList().get(0).getName());
        assertTrue(product.isAllDetailsAvailable());
        Variant first = product.getVariantList().get(0);
        assertEquals("gid://shopify/ProductVariant/100101", first.getVariants_Id());
        assertEquals(49f, first.getPrice(), 0.001f);
        assertEquals(65f, first.getOriginal_price(), 0.001f);
        // The discount is a percentage: (65 - 49) / 65 is about 24.615 percent, checked to within
        // 0.1.
        assertEquals(24.6f, first.getTotal_discount(), 0.1f);
        assertEquals("S", first.getOptionList().get(0).getValues().get(0));

        // An unknown handle yields null rather than an exception.
        assertNull(GridProductsLoader.fetchProduct(context, null, "no-such-handle"));
    }

    @Test
    public void listedProductsAreFilledInPlace() throws Exception {
        ProductModel summary = new ProductModel();
        summary.setProduct_id("gid://shopify/Product/1001");
        ArrayList<ProductModel> list = new ArrayList<>();
        list.add(summary);
        // fetchProducts returns how many entries it filled, and writes the details into the same
        // ProductModel objects.
        assertEquals(1, GridProductsLoader.fetchProducts(context, list));
        assertEquals("Linen Shirt", list.get(0).getTitle());
        // More than one variant shows that the full details replaced the bare summary.
        assertTrue(list.get(0).getVariantList().size() > 1);
    }
}
