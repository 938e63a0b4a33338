/*
 * Opens ProductDetailsActivity with a two-variant ProductModel under the "TAG" extra and checks
 * which variant it shows. It also checks the static bookkeeping of the open page. launch puts "ID"
 * either as an Integer or as a String, so the same key is tested with both types. isActive and
 * getInstance are static, so the second test runs the full lifecycle to destruction and expects
 * getInstance to be null afterwards.
 */
package com.brivadex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brivadex.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

    /**
     * Variants carry an id, a title and a price; the page is expected to show the title, for
     * example "Large" for v2.
     */
    private static Variant variant(String id, String title, float price) {
        Variant variant = new Variant();
        variant.setVariants_Id(id);
        variant.setTitle(title);
        variant.setPrice(price);
        return variant;
    }

    private static ProductModel product() {
        ProductModel product = new ProductModel();
        product.setProduct_id("p1");
        product.setTitle("Canvas Tote");
        ArrayList<Variant> variants = new ArrayList<>();
        variants.add(variant("v1", "Small", 20f));
        variants.add(variant("v2", "Large", 25f));
        product.setVariantList(variants);
        product.setIsAllDetailsAvailable(true);
        return product;
    }

    private static ActivityController<ProductDetailsActivity> launch(Object id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("TAG", product());
        // Any other non-Integer value is cast to String, so passing another type throws
        // ClassCastException.
        if (id instanceof Integer) {
            intent.putExtra("ID", (Integer) id);
        } else {
            intent.putExtra("ID", (String) id);
        }
        return Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup();
    }

    @Test
    public void thePageShowsTheProductWithTheVariantTheCallerNamed() {
        // The String "v2" selects the variant with that id, whose title is "Large".
        ProductDetailsActivity activity = launch("v2").get();
        assertEquals("Canvas Tote", ((TextView) activity.findViewById(R.id.product_details_title_textView)).getText().toString());
        assertEquals("Large", ((TextView) activity.findViewById(R.id.product_details_variant_textView)).getText().toString());

        // With the Integer 0, the page shows "Small", the first of the two variants.
        ProductDetailsActivity other = launch(0).get();
        assertEquals("Small", ((TextView) other.findViewById(R.id.product_details_variant_textView)).getText().toString());
    }

    @Test
    public void thePageOnScreenIsKnownUntilItCloses() {
        ActivityController<ProductDetailsActivity> controller = launch("v1");
        assertTrue(ProductDetailsActivity.isActive);
        assertSame(controller.get(), ProductDetailsActivity.getInstance());
        // Pause, stop and destroy in lifecycle order; getInstance is null only after the page is
        // destroyed.
        controller.pause().stop().destroy();
        assertNull(ProductDetailsActivity.getInstance());
    }
}
