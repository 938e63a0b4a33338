/*
 * Builds a product with three variants in which only the middle one has its quantity check set. It
 * then checks which variant indexes the picker offers with and without its show-out-of-stock flag.
 * It also checks the cart item the picker makes for a chosen index. The dialog gets a null
 * activity, so only its methods that need no window are called.
 */
package com.brivadex.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/** The variant picker offers the variants that can be bought (all with showOutOfStock) and gives a cart item of one. */
@RunWith(RobolectricTestRunner.class)
public class VariantPickerDialogTest {

    /**
     * Makes variants S, M and L with ids "v-S", "v-M" and "v-L"; only M gets
     * setQuantityCheck(true), and the picker treats that as not buyable.
     */
    private static ProductModel product() {
        ProductModel product = new ProductModel();
        product.setTitle("Linen Shirt");
        ArrayList<Variant> variants = new ArrayList<>();
        for (String title : new String[]{"S", "M", "L"}) {
            Variant variant = new Variant();
            variant.setVariants_Id("v-" + title);
            variant.setTitle(title);
            variant.setQuantityCheck("M".equals(title));
            variants.add(variant);
        }
        product.setVariantList(variants);
        return product;
    }

    @Test
    public void soldOutVariantsAreLeftOutUnlessShownAndTheChoiceBecomesOneItem() {
        ProductModel product = product();
        // With the third argument false, index 1 (M) is left out, leaving 0 and 2; with it true
        // all three are offered.
        VariantPickerDialog inStock = new VariantPickerDialog((Activity) null, "home", false, product, 0, 1, null);
        assertEquals(Arrays.asList(0, 2), inStock.offeredVariants());
        VariantPickerDialog all = new VariantPickerDialog((Activity) null, "home", true, product, 0, 1, null);
        assertEquals(Arrays.asList(0, 1, 2), all.offeredVariants());

        // Choosing index 1 gives an item for M even though it was not offered in stock. The item
        // holds the same product, the variant id "v-M", index 1 and quantity 1, and it is marked
        // as not available for sale.
        ShoppingCartItem item = inStock.cartItem(1);
        assertSame(product, item.getProduct());
        assertEquals("v-M", item.getVariant_id());
        assertEquals(1, item.getVariantIndex());
        assertEquals(1, item.getQuantity());
        assertFalse(item.isAvailableForSale());
    }
}
